// Stand-in for the time base services' OutWorkType: kinds of shift periods (ShiftDetail.getOutWorkType()).
package kd.wtc.wtbs.wtte.common.enums;

public enum OutWorkType {

    BREAK("B"),
    OT("C");

    public final String code;

    OutWorkType(String code) {
        this.code = code;
    }
}
