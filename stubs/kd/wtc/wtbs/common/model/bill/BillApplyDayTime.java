// Stand-in for the time base services' BillApplyDayTime: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;

/** One roster day's share of an applied duration; satisfyDateRange = the day lies in the type's allowed range. */
public class BillApplyDayTime implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date rosterDate;
    private String unit;
    private BigDecimal valHour = BigDecimal.ZERO;
    private BigDecimal valDay = BigDecimal.ZERO;
    private BigDecimal valSec;
    private boolean satisfyDateRange;

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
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

    public void setValSec(BigDecimal valSec) {
        this.valSec = valSec;
    }

    public boolean getSatisfyDateRange() {
        return satisfyDateRange;
    }

    public void setSatisfyDateRange(boolean satisfyDateRange) {
        this.satisfyDateRange = satisfyDateRange;
    }

    @Override
    public String toString() {
        return "BillApplyDayTime{rosterDate=" + rosterDate + ", unit=" + unit + ", valHour=" + valHour + ", valDay=" + valDay
                + ", valSec=" + valSec + ", satisfyDateRange=" + satisfyDateRange + '}';
    }
}
