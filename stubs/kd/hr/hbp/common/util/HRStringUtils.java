// Stand-in for the HR base layer's HRStringUtils (kd.hr.hbp): null-safe string checks, handed on to commons-lang3.
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class HRStringUtils {

    public static boolean equals(String a, String b) {
        return Strings.CS.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return Strings.CI.equals(a, b);
    }

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return StringUtils.isNotEmpty(s);
    }
}
