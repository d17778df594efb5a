// Stand-in for the time base services' BillPeriodInfoResp: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.billservice;

/** Period details of an advance/after limit counted in attendance periods. */
public class BillPeriodInfoResp {

    private String tipInfo;

    public String getTipInfo() {
        return tipInfo;
    }

    public void setTipInfo(String tipInfo) {
        this.tipInfo = tipInfo;
    }
}
