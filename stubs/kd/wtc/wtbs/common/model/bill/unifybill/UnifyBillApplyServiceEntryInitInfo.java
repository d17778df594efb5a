// Stand-in for the time base services' UnifyBillApplyServiceEntryInitInfo: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/** One entry of a bill handed to the operator: date range, business type id (leave type), row data. */
public class UnifyBillApplyServiceEntryInitInfo {

    private final Date startDate;
    private final Date endDate;
    private final long typeId;
    private long entryId;
    private int entryIndex;
    private String entryKey;
    private DynamicObject billEntryDy;
    private UnifyBillExpandInfo expandInfo;

    public UnifyBillApplyServiceEntryInitInfo(Date startDate, Date endDate, long typeId) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.typeId = typeId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public long getTypeId() {
        return typeId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public void setEntryIndex(int entryIndex) {
        this.entryIndex = entryIndex;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public void setBillEntryDy(DynamicObject billEntryDy) {
        this.billEntryDy = billEntryDy;
    }

    public void setExpandInfo(UnifyBillExpandInfo expandInfo) {
        this.expandInfo = expandInfo;
    }
}
