// Stand-in for the time base services' AffluentUsableQuotaInfo: usable balance with overdraft room, written from this module's callers.
package kd.wtc.wtbs.common.deduction.usable;

import java.math.BigDecimal;

public class AffluentUsableQuotaInfo extends UsableQuotaInfo {
    private static final long serialVersionUID = 1L;
    private BigDecimal actualCanBeUseValue = BigDecimal.ZERO;
    private BigDecimal canBeOdValue = BigDecimal.ZERO;

    public BigDecimal getActualCanBeUseValue() {
        return actualCanBeUseValue;
    }

    public void setActualCanBeUseValue(BigDecimal value) {
        this.actualCanBeUseValue = value;
    }

    public BigDecimal getCanBeOdValue() {
        return canBeOdValue;
    }

    public void setCanBeOdValue(BigDecimal canBeOdValue) {
        this.canBeOdValue = canBeOdValue;
    }
}
