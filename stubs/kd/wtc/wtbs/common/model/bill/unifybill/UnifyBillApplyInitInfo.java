// Stand-in for the time base services' UnifyBillApplyInitInfo: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

import kd.bos.dataentity.entity.DynamicObject;

/** One bill handed to the operator: bill id (0 = unsaved), attendance file boid, its entries and the bill itself. */
public class UnifyBillApplyInitInfo {

    private final long billId;
    private final long attFileBoId;
    private final List<UnifyBillApplyServiceEntryInitInfo> entryInitInfos;
    private DynamicObject billDy;

    public UnifyBillApplyInitInfo(Object billId, long attFileBoId, List<UnifyBillApplyServiceEntryInitInfo> entryInitInfos) {
        this.billId = billId instanceof Number ? ((Number) billId).longValue() : NumberUtils.toLong(String.valueOf(billId));
        this.attFileBoId = attFileBoId;
        this.entryInitInfos = entryInitInfos == null ? new ArrayList<>() : entryInitInfos;
    }

    public long getBillId() {
        return billId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public List<UnifyBillApplyServiceEntryInitInfo> getEntryInitInfos() {
        return entryInitInfos;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }
}
