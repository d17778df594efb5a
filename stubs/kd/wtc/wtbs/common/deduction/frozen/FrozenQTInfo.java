// Stand-in for the time base services' FrozenQTInfo: one quota line drawn by a freeze, written from this module's callers.
package kd.wtc.wtbs.common.deduction.frozen;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class FrozenQTInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private long qtTypeId;
    private long quotaDetailId;
    private Date date;
    private BigDecimal applyFromPool = BigDecimal.ZERO;
    private BigDecimal applyFromOd = BigDecimal.ZERO;
    private String unit;

    public long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    /** Id of the wtp_quotadetail record drawn on. */
    public long getQuotaDetailId() {
        return quotaDetailId;
    }

    public void setQuotaDetailId(long quotaDetailId) {
        this.quotaDetailId = quotaDetailId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /** Amount taken from the granted balance. */
    public BigDecimal getApplyFromPool() {
        return applyFromPool;
    }

    public void setApplyFromPool(BigDecimal applyFromPool) {
        this.applyFromPool = applyFromPool;
    }

    /** Amount taken from the overdraft allowance. */
    public BigDecimal getApplyFromOd() {
        return applyFromOd;
    }

    public void setApplyFromOd(BigDecimal applyFromOd) {
        this.applyFromOd = applyFromOd;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
