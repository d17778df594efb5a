// Stand-in for the time base services' WTCMaps: map checks.
package kd.wtc.wtbs.common.util;

import java.util.Map;

public class WTCMaps {

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
