// Stand-in for the time base services' WtcTimeRangeTypeEnum: edit/view mode of the time-range control.
package kd.wtc.wtbs.common.enums.wtctimerange;

public enum WtcTimeRangeTypeEnum {

    EDIT("edit"),
    VIEW("view");

    public final String value;

    WtcTimeRangeTypeEnum(String value) {
        this.value = value;
    }
}
