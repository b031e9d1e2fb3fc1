/*
 * Stand-in for the platform's PluginFilter: narrows the plugins of an extension point.
 */
package kd.bos.extplugin;

public interface PluginFilter {
}
