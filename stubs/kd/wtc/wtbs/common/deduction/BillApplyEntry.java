// Stand-in for the time base services' BillApplyEntry: one leave entry of a quota request, written from this module's callers.
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSON;

public class BillApplyEntry implements Serializable {
    private static final long serialVersionUID = 1L;
    private long entryId;
    private long deductionRuleId;
    private Date startDate;
    private Date endDate;
    private BigDecimal vaTimeDay;
    private BigDecimal vaTimeHour;
    private String vacationType;
    private boolean disposable;
    private boolean nonQuota;
    private boolean split;
    private List<BillEntryDateSplit> splitList;

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    /** Deduction rule version id (wtp_qtdeducrule.id); 0 if none. */
    public long getDeductionRuleId() {
        return deductionRuleId;
    }

    public void setDeductionRuleId(long deductionRuleId) {
        this.deductionRuleId = deductionRuleId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public BigDecimal getVaTimeDay() {
        return vaTimeDay;
    }

    public void setVaTimeDay(BigDecimal vaTimeDay) {
        this.vaTimeDay = vaTimeDay;
    }

    public BigDecimal getVaTimeHour() {
        return vaTimeHour;
    }

    public void setVaTimeHour(BigDecimal vaTimeHour) {
        this.vaTimeHour = vaTimeHour;
    }

    public String getVacationType() {
        return vacationType;
    }

    public void setVacationType(String vacationType) {
        this.vacationType = vacationType;
    }

    public boolean isDisposable() {
        return disposable;
    }

    public void setDisposable(boolean disposable) {
        this.disposable = disposable;
    }

    public boolean isNonQuota() {
        return nonQuota;
    }

    public void setNonQuota(boolean nonQuota) {
        this.nonQuota = nonQuota;
    }

    public boolean isSplit() {
        return split;
    }

    public void setSplit(boolean split) {
        this.split = split;
    }

    public List<BillEntryDateSplit> getSplitList() {
        return splitList;
    }

    public void setSplitList(List<BillEntryDateSplit> splitList) {
        this.splitList = splitList;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
