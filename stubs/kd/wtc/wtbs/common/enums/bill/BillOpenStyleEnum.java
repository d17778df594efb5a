// Stand-in for the time base services' BillOpenStyleEnum: how a bill page edits its entries (billstyle).
package kd.wtc.wtbs.common.enums.bill;

public enum BillOpenStyleEnum {

    /** one entry edited on the bill page itself */
    SINGLE("1");

    private final String code;

    BillOpenStyleEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
