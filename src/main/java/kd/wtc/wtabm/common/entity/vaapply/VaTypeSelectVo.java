/*
 * A leave type the person may select: type, attendance policy, base set, apply unit, minimum apply
 * time and, for quota types, the remaining quota.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The six-argument constructor fills the type data and the setters add the quota part later; unit
 * and minApplyTime can be set only through that constructor.
 */
public class VaTypeSelectVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long vaTypeId;
    private String vaTypeNumber;
    private long attpolicyId;
    private long baseSetId;
    private String unit;
    private BigDecimal minApplyTime;
    /**
     * Primitive field, so getIsDeduction autoboxes it and never returns null.
     */
    private boolean deduction;
    /**
     * Null until setRemainTime is called; remainUnit likewise stays null until it is set.
     */
    private BigDecimal remainTime;
    private String remainUnit;

    /**
     * Leaves the ids at 0, the strings and amounts null and deduction false; unit and minApplyTime
     * then stay null, because they have no setters.
     */
    public VaTypeSelectVo() {
    }

    /**
     * Does not touch deduction, remainTime or remainUnit, which keep false and null until their
     * setters run.
     */
    public VaTypeSelectVo(long vaTypeId, String vaTypeNumber, long attpolicyId, long baseSetId, String unit,
                          BigDecimal minApplyTime) {
        this.vaTypeId = vaTypeId;
        this.vaTypeNumber = vaTypeNumber;
        this.attpolicyId = attpolicyId;
        this.baseSetId = baseSetId;
        this.unit = unit;
        this.minApplyTime = minApplyTime;
    }

    public long getVaTypeId() {
        return vaTypeId;
    }

    public void setVaTypeId(long vaTypeId) {
        this.vaTypeId = vaTypeId;
    }

    public String getVaTypeNumber() {
        return vaTypeNumber;
    }

    public void setVaTypeNumber(String vaTypeNumber) {
        this.vaTypeNumber = vaTypeNumber;
    }

    /** Attendance policy id; 0 when none. */
    public long getAttpolicyId() {
        return attpolicyId;
    }

    public void setAttpolicyId(long attpolicyId) {
        this.attpolicyId = attpolicyId;
    }

    public String getUnit() {
        return unit;
    }

    public BigDecimal getMinApplyTime() {
        return minApplyTime;
    }

    /**
     * The getter name carries the "Is" prefix, so bean-based tools read this property as
     * isDeduction, while the setter is named setDeduction.
     */
    public Boolean getIsDeduction() {
        return deduction;
    }

    public void setDeduction(boolean deduction) {
        this.deduction = deduction;
    }

    public BigDecimal getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(BigDecimal remainTime) {
        this.remainTime = remainTime;
    }

    public String getRemainUnit() {
        return remainUnit;
    }

    public void setRemainUnit(String remainUnit) {
        this.remainUnit = remainUnit;
    }
}
