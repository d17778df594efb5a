// Stand-in for the time base services' UsableQuotaQueryResult: usable quota of one deduction rule version, written from this module's callers.
package kd.wtc.wtbs.common.deduction.usable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class UsableQuotaQueryResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private long deductionRuleId;
    private BigDecimal usable = BigDecimal.ZERO;
    private BigDecimal srcBillUsed = BigDecimal.ZERO;
    private BigDecimal srcBillFrozen = BigDecimal.ZERO;
    private BigDecimal canBeOverdraft = BigDecimal.ZERO;
    /** Bill time unit code ("A" day, "B" hour). */
    private String unit;
    private List<UsableQuotaInfo> useableQuotaInfos = new ArrayList<>();

    public long getDeductionRuleId() {
        return deductionRuleId;
    }

    public void setDeductionRuleId(long deductionRuleId) {
        this.deductionRuleId = deductionRuleId;
    }

    public BigDecimal getUsable() {
        return usable;
    }

    public void setUsable(BigDecimal usable) {
        this.usable = usable;
    }

    public BigDecimal getSrcBillUsed() {
        return srcBillUsed;
    }

    public void setSrcBillUsed(BigDecimal srcBillUsed) {
        this.srcBillUsed = srcBillUsed;
    }

    public BigDecimal getSrcBillFrozen() {
        return srcBillFrozen;
    }

    public void setSrcBillFrozen(BigDecimal srcBillFrozen) {
        this.srcBillFrozen = srcBillFrozen;
    }

    public BigDecimal getCanBeOverdraft() {
        return canBeOverdraft;
    }

    public void setCanBeOverdraft(BigDecimal canBeOverdraft) {
        this.canBeOverdraft = canBeOverdraft;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public List<UsableQuotaInfo> getUseableQuotaInfos() {
        return useableQuotaInfos;
    }
}
