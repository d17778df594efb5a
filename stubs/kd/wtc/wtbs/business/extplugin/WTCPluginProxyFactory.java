// Stand-in for the time base services' WTCPluginProxyFactory: extension plugins are found with java.util.ServiceLoader.
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class WTCPluginProxyFactory {

    /** Proxy over the implementations of the interface registered (META-INF/services) for the extension point. */
    public static <T> WTCPluginProxy<T> create(Class<T> pluginType, String extensionPoint) {
        List<T> plugins = new ArrayList<>();
        for (T plugin : ServiceLoader.load(pluginType)) {
            plugins.add(plugin);
        }
        return new WTCPluginProxy<>(extensionPoint, plugins);
    }
}
