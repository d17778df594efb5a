// Stand-in for the time plan module's QTOuterParamUtils: quota unit to bill unit mapping, written from this module's callers.
package kd.wtc.wtp.business.cumulate.trading;

import org.apache.commons.lang3.StringUtils;

public class QTOuterParamUtils {
    /** Quota unit "D" (days) gives bill unit "A", "H" (hours) gives "B"; other codes pass through. */
    public static String convert2OuterBillUnit(String qtUnit) {
        if ("D".equals(qtUnit)) {
            return "A";
        }
        if ("H".equals(qtUnit)) {
            return "B";
        }
        return StringUtils.defaultString(qtUnit);
    }
}
