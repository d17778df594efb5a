// Stand-in for the time base services' BillApplyTypeEnum: apply types stored in applytyperadio.
package kd.wtc.wtbs.common.enums.bill;

public enum BillApplyTypeEnum {

    BATCH("2");

    private final String code;

    BillApplyTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
