// Stand-in for the time base services' QTApplyReq: quota request (USE here; FrozenApplyReq carries the freeze operations), written from this module's callers.
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.util.List;

import com.alibaba.fastjson.JSON;

public class QTApplyReq implements Serializable {
    private static final long serialVersionUID = 1L;
    private String billType;
    private String operateType;
    private List<BillApply> billApplyList;

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public List<BillApply> getBillApplyList() {
        return billApplyList;
    }

    public void setBillApplyList(List<BillApply> billApplyList) {
        this.billApplyList = billApplyList;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
