// Stand-in for the SDK's VaBillValidateErrorInfo: small working replacement written from this module's callers.
package kd.sdk.wtc.wtabm.business.helper.validate;

/** One validation error of a leave bill sent through the SDK: entry index (-1 = whole bill), fail code, message. */
public class VaBillValidateErrorInfo {

    private long entryIndex;
    private String failCode;
    private String failMsg;

    public VaBillValidateErrorInfo() {
    }

    public VaBillValidateErrorInfo(long entryIndex, String failCode, String failMsg) {
        this.entryIndex = entryIndex;
        this.failCode = failCode;
        this.failMsg = failMsg;
    }

    public long getEntryIndex() {
        return entryIndex;
    }

    public void setEntryIndex(long entryIndex) {
        this.entryIndex = entryIndex;
    }

    public String getFailCode() {
        return failCode;
    }

    public void setFailCode(String failCode) {
        this.failCode = failCode;
    }

    public String getFailMsg() {
        return failMsg;
    }

    public void setFailMsg(String failMsg) {
        this.failMsg = failMsg;
    }

    @Override
    public String toString() {
        return "VaBillValidateErrorInfo{entryIndex=" + entryIndex + ", failCode=" + failCode + ", failMsg=" + failMsg + '}';
    }
}
