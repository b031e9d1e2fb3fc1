/*
 * Stand-in for the platform's HRPluginProxy: plugins of the type found with java.util.ServiceLoader
 * replace the default; with none, the call runs on the default.
 */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Function;

import kd.bos.extplugin.PluginFilter;

public class HRPluginProxy<T> {

    private final T defaultPlugin;
    private final Class<T> type;

    public HRPluginProxy(T defaultPlugin, Class<T> type, String extPointName, PluginFilter filter) {
        this.defaultPlugin = defaultPlugin;
        this.type = type;
    }

    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        for (T plugin : ServiceLoader.load(type)) {
            results.add(call.apply(plugin));
        }
        if (results.isEmpty()) {
            results.add(call.apply(defaultPlugin));
        }
        return results;
    }
}
