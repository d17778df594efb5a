// Stand-in for the SDK's VaBillValidateResp: small working replacement written from this module's callers.
package kd.sdk.wtc.wtabm.business.helper.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/** SDK validation result of one leave bill: the bill, success flag, errors. */
public class VaBillValidateResp {

    private final DynamicObject vaBillDy;
    private final boolean success;
    private List<VaBillValidateErrorInfo> vaBillValidateErrorInfos;

    public VaBillValidateResp(DynamicObject vaBillDy, boolean success, List<VaBillValidateErrorInfo> vaBillValidateErrorInfos) {
        this.vaBillDy = vaBillDy;
        this.success = success;
        setVaBillValidateErrorInfos(vaBillValidateErrorInfos);
    }

    public DynamicObject getVaBillDy() {
        return vaBillDy;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<VaBillValidateErrorInfo> getVaBillValidateErrorInfos() {
        return vaBillValidateErrorInfos;
    }

    public void setVaBillValidateErrorInfos(List<VaBillValidateErrorInfo> vaBillValidateErrorInfos) {
        this.vaBillValidateErrorInfos = vaBillValidateErrorInfos == null ? new ArrayList<>() : vaBillValidateErrorInfos;
    }
}
