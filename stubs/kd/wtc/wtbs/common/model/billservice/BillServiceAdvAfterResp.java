// Stand-in for the time base services' BillServiceAdvAfterResp: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.billservice;

/** Result of the advance/after apply limit check of one query item. */
public class BillServiceAdvAfterResp {

    private boolean passCheck = true;
    private Integer limitNum;
    private String limitUnit;
    private BillPeriodInfoResp billPeriodInfoResp;

    public boolean isPassCheck() {
        return passCheck;
    }

    public void setPassCheck(boolean passCheck) {
        this.passCheck = passCheck;
    }

    public Integer getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(Integer limitNum) {
        this.limitNum = limitNum;
    }

    /** BaseSetUnitTypeEnum code of the limit. */
    public String getLimitUnit() {
        return limitUnit;
    }

    public void setLimitUnit(String limitUnit) {
        this.limitUnit = limitUnit;
    }

    public BillPeriodInfoResp getBillPeriodInfoResp() {
        return billPeriodInfoResp;
    }

    public void setBillPeriodInfoResp(BillPeriodInfoResp billPeriodInfoResp) {
        this.billPeriodInfoResp = billPeriodInfoResp;
    }
}
