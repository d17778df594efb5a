// Stand-in for the time base services' WTCPluginProxyFactory: extension plugins are found with java.util.ServiceLoader.
package kd.wtc.wtbs.business.extplugin;

import java.util.ServiceLoader;

import org.apache.commons.collections4.IteratorUtils;

public class WTCPluginProxyFactory {

    /** Proxy over the implementations of the interface registered (META-INF/services) for the extension point. */
    public static <T> WTCPluginProxy<T> create(Class<T> pluginType, String extensionPoint) {
        return new WTCPluginProxy<>(extensionPoint, IteratorUtils.toList(ServiceLoader.load(pluginType).iterator()));
    }
}
