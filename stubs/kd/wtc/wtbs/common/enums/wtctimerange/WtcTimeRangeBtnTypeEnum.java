// Stand-in for the time base services' WtcTimeRangeBtnTypeEnum: start/end methods of a time range (stored values 0..3).
package kd.wtc.wtbs.common.enums.wtctimerange;

import kd.wtc.wtbs.common.enums.ApplicationTypeEnum;

public enum WtcTimeRangeBtnTypeEnum {

    HALF_UP("0", "halfup", ApplicationTypeEnum.HALF_DAY),
    HALF_DOWN("1", "halfdown", ApplicationTypeEnum.HALF_DAY),
    DAY("2", "day", ApplicationTypeEnum.DAY),
    CUSTOM("3", "custom", ApplicationTypeEnum.CUSTOM);

    /** value stored in the start/end method fields */
    public final String value;
    /** code of the button in the time-range control */
    public final String code;
    public final ApplicationTypeEnum applyTimeTypeEnum;

    WtcTimeRangeBtnTypeEnum(String value, String code, ApplicationTypeEnum applyTimeTypeEnum) {
        this.value = value;
        this.code = code;
        this.applyTimeTypeEnum = applyTimeTypeEnum;
    }

    public static WtcTimeRangeBtnTypeEnum getEnumByValue(String value) {
        for (WtcTimeRangeBtnTypeEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }

    public static String getCodeByValue(String value) {
        WtcTimeRangeBtnTypeEnum e = getEnumByValue(value);
        return e == null ? null : e.code;
    }

    /** Allowed pairs: day-day, half-half (either half), custom-custom. */
    public static boolean validBtnPair(String startValue, String endValue) {
        WtcTimeRangeBtnTypeEnum start = getEnumByValue(startValue);
        WtcTimeRangeBtnTypeEnum end = getEnumByValue(endValue);
        return start != null && end != null && start.applyTimeTypeEnum == end.applyTimeTypeEnum;
    }
}
