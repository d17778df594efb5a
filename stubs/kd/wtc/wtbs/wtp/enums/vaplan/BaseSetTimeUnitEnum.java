// Stand-in for the time base services' BaseSetTimeUnitEnum: time units of base sets and quotas (A day; names from ApplyBillTimeUnitEnum).
package kd.wtc.wtbs.wtp.enums.vaplan;

import org.apache.commons.lang3.StringUtils;

import kd.wtc.wtbs.common.enums.ApplyBillTimeUnitEnum;

public enum BaseSetTimeUnitEnum {

    DATE("A");

    public final String code;

    BaseSetTimeUnitEnum(String code) {
        this.code = code;
    }

    /** Localized name of a unit code (any case); "" for null or unknown codes. */
    public static String getLocalName(String code) {
        return ApplyBillTimeUnitEnum.getDesc(StringUtils.upperCase(code));
    }
}
