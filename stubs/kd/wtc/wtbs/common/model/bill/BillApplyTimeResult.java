// Stand-in for the time base services' BillApplyTimeResult: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import kd.wtc.wtbs.common.enums.ApplyBillTimeUnitEnum;

/** Applied duration of a leave entry: unit (A day / B hour), totals and the per-roster-day split. */
public class BillApplyTimeResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String unit;
    private BigDecimal valHour = BigDecimal.ZERO;
    private BigDecimal valDay = BigDecimal.ZERO;
    private BigDecimal valSec;
    private List<BillApplyDayTime> dayTimeDetails = new ArrayList<>();

    public BillApplyTimeResult() {
    }

    public BillApplyTimeResult(String unit, BigDecimal valHour, BigDecimal valDay) {
        this.unit = unit;
        setValHour(valHour);
        setValDay(valDay);
    }

    public void plus(BigDecimal hour, BigDecimal day) {
        valHour = valHour.add(ObjectUtils.defaultIfNull(hour, BigDecimal.ZERO));
        valDay = valDay.add(ObjectUtils.defaultIfNull(day, BigDecimal.ZERO));
    }

    public void plus(BillApplyTimeResult other) {
        if (other != null) {
            plus(other.getValHour(), other.getValDay());
        }
    }

    /** The day unit (A); any other unit counts in hours. */
    private boolean isDayUnit() {
        return StringUtils.equalsIgnoreCase(ApplyBillTimeUnitEnum.DAY.code, unit);
    }

    /** Days for the day unit, otherwise hours. */
    public BigDecimal getTimeByUnit() {
        return isDayUnit() ? valDay : valHour;
    }

    /** Display text, e.g. "1.5天" or "4小时". */
    public String getDesc() {
        String unitName = ApplyBillTimeUnitEnum.getDesc(isDayUnit() ? ApplyBillTimeUnitEnum.DAY.code : ApplyBillTimeUnitEnum.HOUR.code);
        BigDecimal time = getTimeByUnit();
        String num = time.signum() == 0 ? "0" : time.stripTrailingZeros().toPlainString();
        return num + unitName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getValHour() {
        return valHour;
    }

    public void setValHour(BigDecimal valHour) {
        this.valHour = ObjectUtils.defaultIfNull(valHour, BigDecimal.ZERO);
    }

    public BigDecimal getValDay() {
        return valDay;
    }

    public void setValDay(BigDecimal valDay) {
        this.valDay = ObjectUtils.defaultIfNull(valDay, BigDecimal.ZERO);
    }

    public BigDecimal getValSec() {
        return valSec;
    }

    public void setValSec(BigDecimal valSec) {
        this.valSec = valSec;
    }

    public List<BillApplyDayTime> getDayTimeDetails() {
        return dayTimeDetails;
    }

    public void setDayTimeDetails(List<BillApplyDayTime> dayTimeDetails) {
        this.dayTimeDetails = dayTimeDetails == null ? new ArrayList<>() : dayTimeDetails;
    }

    @Override
    public String toString() {
        return "BillApplyTimeResult{unit=" + unit + ", valHour=" + valHour + ", valDay=" + valDay + ", valSec=" + valSec
                + ", dayTimeDetails=" + dayTimeDetails + '}';
    }
}
