/*
 * Stand-in for the platform's local service invocation: calls a method by reflection on the
 * service registered for a cloud, app and name. The epa app's activity service is registered.
 */
package kd.opmc.pbs.business.localinvoke;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.opmc.epa.business.service.EPAAssessActivityService;

public class LocalServiceInvokeHelper {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("opmc/epa/IEPAAssessActivityService", new EPAAssessActivityService());
    }

    public static Object getServiceInstanceMethod(String cloud, String app, String service, String method, Object[] args) {
        Object instance = SERVICES.get(cloud + "/" + app + "/" + service);
        if (instance == null) {
            throw new IllegalArgumentException("no service " + cloud + "/" + app + "/" + service);
        }
        try {
            for (Method candidate : instance.getClass().getMethods()) {
                if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                    return candidate.invoke(instance, args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no method " + method + " on " + service);
    }
}
