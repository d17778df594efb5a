/*
 * One leave row's contribution to the per-leave-type total shown on the bill: type name, unit and
 * the applied days and hours.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;
import java.math.BigDecimal;

public class SummaryVaTypeVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String vaTypeName;
    private String unit;
    private BigDecimal day = BigDecimal.ZERO;
    private BigDecimal hour = BigDecimal.ZERO;

    public String getVaTypeName() {
        return vaTypeName;
    }

    public void setVaTypeName(String vaTypeName) {
        this.vaTypeName = vaTypeName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getDay() {
        return day;
    }

    public void setDay(BigDecimal day) {
        this.day = day;
    }

    public BigDecimal getHour() {
        return hour;
    }

    public void setHour(BigDecimal hour) {
        this.hour = hour;
    }
}
