// Stand-in for the time base services' FrozenResult: freeze outcome of one bill, written from this module's callers.
package kd.wtc.wtbs.common.deduction.frozen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class FrozenResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    /** Status code: "A" success, "B" failure; it also sets success. */
    private String frozenResult;
    private boolean success;
    private String errCode;
    private Map<String, Object> errEntryRetData;
    private List<BillApplyEntryFrozenResult> billFrozenResultList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFrozenResult() {
        return frozenResult;
    }

    public void setFrozenResult(String frozenResult) {
        this.frozenResult = frozenResult;
        this.success = "A".equals(frozenResult);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public Map<String, Object> getErrEntryRetData() {
        return errEntryRetData;
    }

    public void setErrEntryRetData(Map<String, Object> errEntryRetData) {
        this.errEntryRetData = errEntryRetData;
    }

    public List<BillApplyEntryFrozenResult> getBillFrozenResultList() {
        return billFrozenResultList;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
