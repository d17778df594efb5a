// Stand-in for the time base services' UnifyBillApplyAttr: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;

/** Attributes of one apply call: permission app id and entity, bill source, bills, current entry context. */
public class UnifyBillApplyAttr {

    private String appId;
    private String authEntity;
    private BillSourceTypeEnum sourceType;
    private List<DynamicObject> billDys;
    private String attachmentCache;
    private UnifyBillEntityCheckContext billEntityCheckContext;
    private boolean checkWarning;
    private long orgId;
    private long adminOrgId;

    public UnifyBillApplyAttr() {
    }

    public UnifyBillApplyAttr(String appId, String authEntity) {
        this.appId = appId;
        this.authEntity = authEntity;
    }

    public BillSourceTypeEnum getSourceType() {
        return sourceType;
    }

    public void setSourceType(BillSourceTypeEnum sourceType) {
        this.sourceType = sourceType;
    }

    public List<DynamicObject> getBillDys() {
        return billDys;
    }

    public void setBillDys(List<DynamicObject> billDys) {
        this.billDys = billDys;
    }

    public String getAttachmentCache() {
        return attachmentCache;
    }

    public void setAttachmentCache(String attachmentCache) {
        this.attachmentCache = attachmentCache;
    }

    public UnifyBillEntityCheckContext getBillEntityCheckContext() {
        return billEntityCheckContext;
    }

    public void setBillEntityCheckContext(UnifyBillEntityCheckContext billEntityCheckContext) {
        this.billEntityCheckContext = billEntityCheckContext;
    }

    public void setCheckWarning(boolean checkWarning) {
        this.checkWarning = checkWarning;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    /** Admin org limit of a batch apply; 0 = none. */
    public void setAdminOrgId(long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }
}
