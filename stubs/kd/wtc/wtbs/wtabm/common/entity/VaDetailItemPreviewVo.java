// Stand-in for the time base services' VaDetailItemPreviewVo: small working replacement written from this module's callers.
package kd.wtc.wtbs.wtabm.common.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;

import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;

/** One time period of a day's leave detail (fastjson bean with fluent setters; Java-serialized inside VaInfoVo). */
public class VaDetailItemPreviewVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date date;
    private long dateTypeId;
    private Date startTime;
    private Date endTime;
    private BigDecimal applyTimeHour = BigDecimal.ZERO;
    private BigDecimal applyTimeDay = BigDecimal.ZERO;
    private BigDecimal applyTimeSec;
    private String unit;
    private int rowSeq;
    private ShiftMiddleRule shiftMiddleRule;

    public Date getDate() {
        return date;
    }

    public VaDetailItemPreviewVo setDate(Date date) {
        this.date = date;
        return this;
    }

    public long getDateTypeId() {
        return dateTypeId;
    }

    public VaDetailItemPreviewVo setDateTypeId(long dateTypeId) {
        this.dateTypeId = dateTypeId;
        return this;
    }

    public Date getStartTime() {
        return startTime;
    }

    public VaDetailItemPreviewVo setStartTime(Date startTime) {
        this.startTime = startTime;
        return this;
    }

    public Date getEndTime() {
        return endTime;
    }

    public VaDetailItemPreviewVo setEndTime(Date endTime) {
        this.endTime = endTime;
        return this;
    }

    public BigDecimal getApplyTimeHour() {
        return applyTimeHour;
    }

    public VaDetailItemPreviewVo setApplyTimeHour(BigDecimal applyTimeHour) {
        this.applyTimeHour = ObjectUtils.defaultIfNull(applyTimeHour, BigDecimal.ZERO);
        return this;
    }

    public BigDecimal getApplyTimeDay() {
        return applyTimeDay;
    }

    public VaDetailItemPreviewVo setApplyTimeDay(BigDecimal applyTimeDay) {
        this.applyTimeDay = ObjectUtils.defaultIfNull(applyTimeDay, BigDecimal.ZERO);
        return this;
    }

    public BigDecimal getApplyTimeSec() {
        return applyTimeSec;
    }

    public VaDetailItemPreviewVo setApplyTimeSec(BigDecimal applyTimeSec) {
        this.applyTimeSec = applyTimeSec;
        return this;
    }

    public String getUnit() {
        return unit;
    }

    public VaDetailItemPreviewVo setUnit(String unit) {
        this.unit = unit;
        return this;
    }

    /** Slot number of the period within its day (1..5). */
    public int getRowSeq() {
        return rowSeq;
    }

    public VaDetailItemPreviewVo setRowSeq(int rowSeq) {
        this.rowSeq = rowSeq;
        return this;
    }

    public ShiftMiddleRule getShiftMiddleRule() {
        return shiftMiddleRule;
    }

    public VaDetailItemPreviewVo setShiftMiddleRule(ShiftMiddleRule shiftMiddleRule) {
        this.shiftMiddleRule = shiftMiddleRule;
        return this;
    }

    @Override
    public String toString() {
        return "VaDetailItemPreviewVo{date=" + date + ", startTime=" + startTime + ", endTime=" + endTime
                + ", hour=" + applyTimeHour + ", day=" + applyTimeDay + ", sec=" + applyTimeSec + ", rowSeq=" + rowSeq + '}';
    }
}
