// Stand-in for the time base services' UsableQuotaInfo: one usable quota balance (fastjson bean), written from this module's callers.
package kd.wtc.wtbs.common.deduction.usable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class UsableQuotaInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private long qtTypeId;
    private String qtTypeName;
    private long quotaDetailId;
    private Date periodStart;
    private Date periodEnd;
    private BigDecimal granted = BigDecimal.ZERO;
    private BigDecimal used = BigDecimal.ZERO;
    private BigDecimal frozen = BigDecimal.ZERO;
    /** Bill time unit code ("A" day, "B" hour). */
    private String unit;

    public long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public String getQtTypeName() {
        return qtTypeName;
    }

    public void setQtTypeName(String qtTypeName) {
        this.qtTypeName = qtTypeName;
    }

    public long getQuotaDetailId() {
        return quotaDetailId;
    }

    public void setQuotaDetailId(long quotaDetailId) {
        this.quotaDetailId = quotaDetailId;
    }

    public Date getPeriodStart() {
        return periodStart;
    }

    public void setPeriodStart(Date periodStart) {
        this.periodStart = periodStart;
    }

    public Date getPeriodEnd() {
        return periodEnd;
    }

    public void setPeriodEnd(Date periodEnd) {
        this.periodEnd = periodEnd;
    }

    public BigDecimal getGranted() {
        return granted;
    }

    public void setGranted(BigDecimal granted) {
        this.granted = granted;
    }

    public BigDecimal getUsed() {
        return used;
    }

    public void setUsed(BigDecimal used) {
        this.used = used;
    }

    public BigDecimal getFrozen() {
        return frozen;
    }

    public void setFrozen(BigDecimal frozen) {
        this.frozen = frozen;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
