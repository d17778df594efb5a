// Stand-in for the time base services' BillApplyEntryFrozenResult: freeze outcome of one bill entry, written from this module's callers.
package kd.wtc.wtbs.common.deduction.frozen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.deduction.QTWarnEvent;
import kd.wtc.wtbs.common.deduction.usable.AffluentUsableQuotaInfo;

public class BillApplyEntryFrozenResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private long entryId;
    private boolean success = true;
    private String errCode;
    private Map<String, Object> errEntryRetData;
    private List<FrozenQTInfo> frozenQTInfoList = new ArrayList<>();
    private List<AffluentUsableQuotaInfo> quotaInfoList = new ArrayList<>();
    private List<AffluentUsableQuotaInfo> entryBeforeQuotaInfoList = new ArrayList<>();
    private List<QTWarnEvent> warnEventList = new ArrayList<>();

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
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

    /** Quota lines drawn (or, for UNFROZEN, released) for the entry. */
    public List<FrozenQTInfo> getFrozenQTInfoList() {
        return frozenQTInfoList;
    }

    /** Balances still available after the entry (for non-quota entries: the person's covering quotas). */
    public List<AffluentUsableQuotaInfo> getQuotaInfoList() {
        return quotaInfoList;
    }

    public List<AffluentUsableQuotaInfo> getEntryBeforeQuotaInfoList() {
        return entryBeforeQuotaInfoList;
    }

    public List<QTWarnEvent> getWarnEventList() {
        return warnEventList;
    }
}
