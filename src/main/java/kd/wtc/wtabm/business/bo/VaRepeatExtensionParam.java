/*
 * Parameters of the leave overlap check: the bills to check, the apply attributes, the leave types
 * left out of the check and, for batch bills, the other rows of the batch and the batch bill id.
 */
package kd.wtc.wtabm.business.bo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

public class VaRepeatExtensionParam {

    private final List<DynamicObject> billDys;
    // Apply attributes, source, operator and use-start-or-end are carried as the callers set them;
    // the overlap check reads only the bills, the excluded types, the expand bills and the batch id.
    private final UnifyBillApplyAttr applyAttr;
    private final Set<Long> needNotCheckedVaTypes;
    private List<DynamicObject> expandBillDys = new ArrayList<>();
    private BillSourceTypeEnum billSourceType;
    private VaAutoOperator vaAutoOperator;
    private long batchParentId;
    private boolean useStartOrEnd;

    public VaRepeatExtensionParam(List<DynamicObject> billDys, UnifyBillApplyAttr applyAttr,
                                  Collection<Long> needNotCheckedVaTypes) {
        this.billDys = billDys == null ? new ArrayList<>() : billDys;
        this.applyAttr = applyAttr;
        this.needNotCheckedVaTypes = needNotCheckedVaTypes == null ? new HashSet<>() : new HashSet<>(needNotCheckedVaTypes);
    }

    public List<DynamicObject> getBillDys() {
        return billDys;
    }

    /** Leave type ids whose entries are not checked for overlap. */
    public Set<Long> getNeedNotCheckedVaTypes() {
        return needNotCheckedVaTypes;
    }

    /** Other unsaved bills (rows of the same batch) the bills are also checked against. */
    public List<DynamicObject> getExpandBillDys() {
        return expandBillDys;
    }

    public void setExpandBillDys(List<DynamicObject> expandBillDys) {
        this.expandBillDys = expandBillDys == null ? new ArrayList<>() : expandBillDys;
    }

    public void setBillSourceType(BillSourceTypeEnum billSourceType) {
        this.billSourceType = billSourceType;
    }

    public void setVaAutoOperator(VaAutoOperator vaAutoOperator) {
        this.vaAutoOperator = vaAutoOperator;
    }

    /** Id of the batch bill the bills belong to; 0 if none. */
    public long getBatchParentId() {
        return batchParentId;
    }

    public void setBatchParentId(long batchParentId) {
        this.batchParentId = batchParentId;
    }

    public void setUseStartOrEnd(boolean useStartOrEnd) {
        this.useStartOrEnd = useStartOrEnd;
    }
}
