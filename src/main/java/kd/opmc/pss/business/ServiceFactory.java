/*
 * Resolves a service by a short name to a fully qualified class name from a fixed map, then
 * returns the instance that TypesContainer.getOrRegisterSingletonInstance gives for that class
 * name. Only the four names put in the static block resolve; any other name throws a
 * RuntimeException carrying a localized message with the requested name.
 */
package kd.opmc.pss.business;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {

    private static final Map<String, String> SERVICE_MAP = new HashMap<>();

    static {
        SERVICE_MAP.put("TodoListDomainService",
                "kd.opmc.pss.business.domain.tasks.service.TodoListDomainService");
        
        SERVICE_MAP.put("TodoMsgApplicationService", 
        		"kd.opmc.pss.business.application.service.TodoMsgApplicationService");
        
        SERVICE_MAP.put("TodoMsgDomainService", 
        		"kd.opmc.pss.business.domain.service.TodoMsgDomainService");
        
        SERVICE_MAP.put("TodoMsgEntityService", 
        		"kd.opmc.pss.business.domain.entityservice.TodoMsgEntityService");
        
    }


    /**
     * The key is the class's simple name, so the package of clazz is ignored, and the cast to T is
     * unchecked.
     */
    public static <T> T getService(Class<T> clazz) {
        return (T) getService(clazz.getSimpleName());
    }

    public static Object getService(String serviceName) {
        String className = SERVICE_MAP.get(serviceName);

        if (className == null) {
            throw new RuntimeException(String
                    .format(ResManager.loadKDString("未找到“%s”对应的服务实现。",
                         "ServiceFactory_0", "opmc-pss-business", new Object[0]), serviceName));
        }

        return TypesContainer.getOrRegisterSingletonInstance(className);
    }
}
