// Stand-in for the HR base layer's HRPluginProxy (kd.hr.hbp): calls the registered extension plugins of an interface.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final List<T> plugins;

    public HRPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    /** Runs the function on each plugin and returns the results in order; empty when none is registered. */
    public <R> List<R> callReplace(Function<T, R> function) {
        List<R> results = new ArrayList<>();
        for (T plugin : plugins) {
            results.add(function.apply(plugin));
        }
        return results;
    }
}
