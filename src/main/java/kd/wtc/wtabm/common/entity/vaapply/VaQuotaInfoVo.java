/*
 * Parameters of a usable-quota query for the leave bill pages (fluent setters).
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.util.Date;

import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

/**
 * Not Serializable, unlike the other vaapply beans, so it is meant to be built and used within one
 * call; every setter returns this, which lets a query be built in one chained expression.
 */
public class VaQuotaInfoVo {

    /**
     * Long ids left unset stay 0.
     */
    private long billId;
    private long parentBillId;
    private Date useDate;
    private long attPersonId;
    private long vacationType;
    /**
     * The version id and the boid of the attendance file are separate fields; setting one does not
     * fill in the other.
     */
    private long attFileVid;
    private long attFileBoid;
    private Date startDate;
    private Date endDate;
    /**
     * Null unless setApplyAttr is called.
     */
    private UnifyBillApplyAttr applyAttr;

    public long getBillId() {
        return billId;
    }

    /**
     * Returns the same instance rather than a copy, so a chain changes the object it started from.
     */
    public VaQuotaInfoVo setBillId(long billId) {
        this.billId = billId;
        return this;
    }

    public long getParentBillId() {
        return parentBillId;
    }

    public VaQuotaInfoVo setParentBillId(long parentBillId) {
        this.parentBillId = parentBillId;
        return this;
    }

    public Date getUseDate() {
        return useDate;
    }

    /**
     * The Date is kept by reference, as are the start and end dates, so changing the passed object
     * later changes this query as well.
     */
    public VaQuotaInfoVo setUseDate(Date useDate) {
        this.useDate = useDate;
        return this;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public VaQuotaInfoVo setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
        return this;
    }

    /** Leave type id; 0 = all quota types. */
    public long getVacationType() {
        return vacationType;
    }

    public VaQuotaInfoVo setVacationType(long vacationType) {
        this.vacationType = vacationType;
        return this;
    }

    public long getAttFileVid() {
        return attFileVid;
    }

    public VaQuotaInfoVo setAttFileVid(long attFileVid) {
        this.attFileVid = attFileVid;
        return this;
    }

    public long getAttFileBoid() {
        return attFileBoid;
    }

    public VaQuotaInfoVo setAttFileBoid(long attFileBoid) {
        this.attFileBoid = attFileBoid;
        return this;
    }

    public Date getStartDate() {
        return startDate;
    }

    public VaQuotaInfoVo setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public VaQuotaInfoVo setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public UnifyBillApplyAttr getApplyAttr() {
        return applyAttr;
    }

    public VaQuotaInfoVo setApplyAttr(UnifyBillApplyAttr applyAttr) {
        this.applyAttr = applyAttr;
        return this;
    }
}
