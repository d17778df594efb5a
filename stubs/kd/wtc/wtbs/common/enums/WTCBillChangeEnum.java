// Stand-in for the time base services' WTCBillChangeEnum: field keys of change/cancellation bills.
package kd.wtc.wtbs.common.enums;

public enum WTCBillChangeEnum {

    VACATION("parentid", "isnotleave");

    private final String parent;
    private final String cancelKey;

    WTCBillChangeEnum(String parent, String cancelKey) {
        this.parent = parent;
        this.cancelKey = cancelKey;
    }

    /** head field holding the original bill of a change bill */
    public String getPARENT() {
        return parent;
    }

    /** boolean head field marking a cancellation bill */
    public String getCancelKey() {
        return cancelKey;
    }
}
