// Stand-in for the time base services' WTCPluginProxy: runs the extension plugins registered for one extension point.
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class WTCPluginProxy<T> {

    private final String extensionPoint;
    private final List<T> plugins;

    public WTCPluginProxy(String extensionPoint, List<T> plugins) {
        this.extensionPoint = extensionPoint;
        this.plugins = plugins == null ? new ArrayList<>() : plugins;
    }

    public boolean hasPlugin() {
        return !plugins.isEmpty();
    }

    /** Runs the action on every registered plugin, in registration order; nothing when none. */
    public void invokeReplace(Consumer<T> action) {
        for (T plugin : plugins) {
            action.accept(plugin);
        }
    }
}
