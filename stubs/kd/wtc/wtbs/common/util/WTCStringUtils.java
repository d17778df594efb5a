// Stand-in for the time base services' WTCStringUtils: null-safe string helpers (commons-lang3).
package kd.wtc.wtbs.common.util;

import org.apache.commons.lang3.StringUtils;

public class WTCStringUtils {

    public static String joinOnComma(String... parts) {
        return StringUtils.join(parts, ',');
    }

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return StringUtils.isNotEmpty(s);
    }
}
