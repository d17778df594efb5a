// Stand-in for the HR base layer's HRPlugInProxyFactory (kd.hr.hbp): extension plugins are found with java.util.ServiceLoader
// (META-INF/services/<interface name>); with none registered, the given default (if any) is used.
package kd.hr.hbp.business.service.diff;

import java.util.List;
import java.util.ServiceLoader;

import org.apache.commons.collections4.IteratorUtils;

public class HRPlugInProxyFactory {

    public static <T> HRPluginProxy<T> create(Object defaultImpl, Class<T> type, String extPointName, Object filter) {
        List<T> plugins = IteratorUtils.toList(ServiceLoader.load(type).iterator());
        if (plugins.isEmpty() && type.isInstance(defaultImpl)) {
            plugins.add(type.cast(defaultImpl));
        }
        return new HRPluginProxy<>(plugins);
    }
}
