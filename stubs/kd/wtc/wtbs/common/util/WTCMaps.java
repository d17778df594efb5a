// Stand-in for the time base services' WTCMaps: map checks (commons-collections4).
package kd.wtc.wtbs.common.util;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public class WTCMaps {

    public static boolean isNotEmpty(Map<?, ?> map) {
        return MapUtils.isNotEmpty(map);
    }
}
