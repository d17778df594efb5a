// Stand-in for the time base services' VaDetailPreviewVo: small working replacement written from this module's callers.
package kd.wtc.wtbs.wtabm.common.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

/** One day's leave detail with its periods (fastjson bean with fluent setters; Java-serialized inside VaInfoVo). */
public class VaDetailPreviewVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date date;
    private long dateType;
    private String unit;
    private BigDecimal applyTimeHour = BigDecimal.ZERO;
    private BigDecimal applyTimeDay = BigDecimal.ZERO;
    private List<VaDetailItemPreviewVo> itemVos = new ArrayList<>();

    /** Sets the day totals to the sums over the items. */
    public void adjustApplyTime() {
        BigDecimal hour = BigDecimal.ZERO;
        BigDecimal day = BigDecimal.ZERO;
        for (VaDetailItemPreviewVo item : itemVos) {
            hour = hour.add(ObjectUtils.defaultIfNull(item.getApplyTimeHour(), BigDecimal.ZERO));
            day = day.add(ObjectUtils.defaultIfNull(item.getApplyTimeDay(), BigDecimal.ZERO));
        }
        applyTimeHour = hour;
        applyTimeDay = day;
    }

    public Date getDate() {
        return date;
    }

    public VaDetailPreviewVo setDate(Date date) {
        this.date = date;
        return this;
    }

    /** Date type id (wtbd_datetype) of the day. */
    public long getDateType() {
        return dateType;
    }

    public VaDetailPreviewVo setDateType(long dateType) {
        this.dateType = dateType;
        return this;
    }

    public String getUnit() {
        return unit;
    }

    public VaDetailPreviewVo setUnit(String unit) {
        this.unit = unit;
        return this;
    }

    public BigDecimal getApplyTimeHour() {
        return applyTimeHour;
    }

    public VaDetailPreviewVo setApplyTimeHour(BigDecimal applyTimeHour) {
        this.applyTimeHour = ObjectUtils.defaultIfNull(applyTimeHour, BigDecimal.ZERO);
        return this;
    }

    public BigDecimal getApplyTimeDay() {
        return applyTimeDay;
    }

    public VaDetailPreviewVo setApplyTimeDay(BigDecimal applyTimeDay) {
        this.applyTimeDay = ObjectUtils.defaultIfNull(applyTimeDay, BigDecimal.ZERO);
        return this;
    }

    public List<VaDetailItemPreviewVo> getItemVos() {
        return itemVos;
    }

    public VaDetailPreviewVo setItemVos(List<VaDetailItemPreviewVo> itemVos) {
        this.itemVos = itemVos == null ? new ArrayList<>() : itemVos;
        return this;
    }

    @Override
    public String toString() {
        return "VaDetailPreviewVo{date=" + date + ", hour=" + applyTimeHour + ", day=" + applyTimeDay + ", items=" + itemVos + '}';
    }
}
