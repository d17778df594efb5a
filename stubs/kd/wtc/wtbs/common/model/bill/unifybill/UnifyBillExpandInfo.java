// Stand-in for the time base services' UnifyBillExpandInfo: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.bill.unifybill;

/** Start and end range methods (WtcTimeRangeBtnTypeEnum codes) of an entry. */
public class UnifyBillExpandInfo {

    private final String startMethod;
    private final String endMethod;

    public UnifyBillExpandInfo(String startMethod, String endMethod) {
        this.startMethod = startMethod;
        this.endMethod = endMethod;
    }
}
