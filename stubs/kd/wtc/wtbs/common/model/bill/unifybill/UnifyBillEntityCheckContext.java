// Stand-in for the time base services' UnifyBillEntityCheckContext: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.bill.unifybill;

import kd.bos.dataentity.entity.DynamicObject;

/** The entry row currently checked: bill, row (may be null), row index, entry key. */
public class UnifyBillEntityCheckContext {

    private final DynamicObject billDy;
    private final DynamicObject entryDy;
    private final int rowIndex;
    private final String entryKey;

    public UnifyBillEntityCheckContext(DynamicObject billDy, DynamicObject entryDy, int rowIndex, String entryKey) {
        this.billDy = billDy;
        this.entryDy = entryDy;
        this.rowIndex = rowIndex;
        this.entryKey = entryKey;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public DynamicObject getEntryDy() {
        return entryDy;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public String getEntryKey() {
        return entryKey;
    }
}
