// Stand-in for the SDK's BillUnifyResult: small working replacement written from this module's callers.
package kd.sdk.wtc.wtbs.business.bill;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;

/** Per-bill result of the unified bill SDK: success, the bill, errors by entry index. */
public class BillUnifyResult {

    private boolean success;
    private DynamicObject billDyn;
    private Map<Integer, List<BillValidateErrorInfo>> billValidateErrorInfo = new TreeMap<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public DynamicObject getBillDyn() {
        return billDyn;
    }

    public void setBillDyn(DynamicObject billDyn) {
        this.billDyn = billDyn;
    }

    public Map<Integer, List<BillValidateErrorInfo>> getBillValidateErrorInfo() {
        return billValidateErrorInfo;
    }

    public void setBillValidateErrorInfo(Map<Integer, List<BillValidateErrorInfo>> billValidateErrorInfo) {
        this.billValidateErrorInfo = billValidateErrorInfo == null ? new TreeMap<>() : billValidateErrorInfo;
    }

    @Override
    public String toString() {
        return "BillUnifyResult{success=" + success + ", errors=" + billValidateErrorInfo + '}';
    }
}
