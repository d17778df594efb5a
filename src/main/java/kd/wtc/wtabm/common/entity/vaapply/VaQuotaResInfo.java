/*
 * Usable quota of one leave type for display: amount as text, unit code, localized unit name and
 * the formatted quota text.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;

public class VaQuotaResInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String remainTime;
    private final String unit;
    private final String unitName;
    private final String quotaStr;

    public VaQuotaResInfo(String remainTime, String unit, String unitName, String quotaStr) {
        this.remainTime = remainTime;
        this.unit = unit;
        this.unitName = unitName;
        this.quotaStr = quotaStr;
    }

    public String getRemainTime() {
        return remainTime;
    }

    public String getUnit() {
        return unit;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getQuotaStr() {
        return quotaStr;
    }
}
