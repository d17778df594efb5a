// Stand-in for the time base services' BusinessTypeEnum: business types of time bills.
package kd.wtc.wtbs.common.enums;

public enum BusinessTypeEnum {

    VACATION("VA");

    private final String code;

    BusinessTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
