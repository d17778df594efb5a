// Stand-in for the time base services' ValidateErrorInfo: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model;

import java.util.List;

import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;

/** One validation failure: entry row index (-1 = whole bill), failure kind, messages. */
public class ValidateErrorInfo {

    private final long entryIndex;
    private final BillValidFailEnum failCode;
    private final List<String> failReasonList;

    public ValidateErrorInfo(long entryIndex, BillValidFailEnum failCode, List<String> failReasonList) {
        this.entryIndex = entryIndex;
        this.failCode = failCode;
        this.failReasonList = failReasonList;
    }

    public long getEntryIndex() {
        return entryIndex;
    }

    public BillValidFailEnum getFailCode() {
        return failCode;
    }

    public List<String> getFailReasonList() {
        return failReasonList;
    }

    @Override
    public String toString() {
        return "ValidateErrorInfo{entryIndex=" + entryIndex + ", failCode=" + failCode + ", failReasonList=" + failReasonList + '}';
    }
}
