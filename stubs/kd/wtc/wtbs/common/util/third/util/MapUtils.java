// Stand-in for the time base services' third-party MapUtils: delegates to commons-collections4.
package kd.wtc.wtbs.common.util.third.util;

import java.util.Map;

public class MapUtils {

    public static boolean isEmpty(Map<?, ?> m) {
        return org.apache.commons.collections4.MapUtils.isEmpty(m);
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return org.apache.commons.collections4.MapUtils.isNotEmpty(m);
    }
}
