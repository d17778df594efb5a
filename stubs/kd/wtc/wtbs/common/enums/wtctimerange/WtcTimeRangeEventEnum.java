// Stand-in for the time base services' WtcTimeRangeEventEnum: events sent to the time-range control.
package kd.wtc.wtbs.common.enums.wtctimerange;

public enum WtcTimeRangeEventEnum {

    INIT("init"),
    GET_DATA("getdata");

    public final String value;

    WtcTimeRangeEventEnum(String value) {
        this.value = value;
    }
}
