// Stand-in for the SDK's BillValidateErrorInfo: small working replacement written from this module's callers.
package kd.sdk.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.List;

/** Errors of one fail code for one entry: the code and all its messages. */
public class BillValidateErrorInfo {

    private String failCode;
    private List<String> failReasonList = new ArrayList<>();

    public String getFailCode() {
        return failCode;
    }

    public void setFailCode(String failCode) {
        this.failCode = failCode;
    }

    public List<String> getFailReasonList() {
        return failReasonList;
    }

    public void setFailReasonList(List<String> failReasonList) {
        this.failReasonList = failReasonList == null ? new ArrayList<>() : failReasonList;
    }

    @Override
    public String toString() {
        return "BillValidateErrorInfo{failCode=" + failCode + ", failReasonList=" + failReasonList + '}';
    }
}
