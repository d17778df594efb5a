// Stand-in for the time base services' BaseSetUnitTypeEnum: units of advance/late submission limits (aheadmaxunit, aheadperiod, repairperiod).
package kd.wtc.wtbs.common.enums.bill;

public enum BaseSetUnitTypeEnum {

    DAY("A"),
    MONTH("B"),
    PERIOD("C"),
    WEEKDAY("D");

    private final String code;

    BaseSetUnitTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

}
