// Stand-in for the SDK's DayTimeDetail: small working replacement written from this module's callers.
package kd.sdk.wtc.wtabm.business.va;

import java.math.BigDecimal;
import java.util.Date;

/** A plugin's duration of one roster day. */
public class DayTimeDetail {

    private Date rosterDate;
    private BigDecimal valDay = BigDecimal.ZERO;
    private BigDecimal valHour = BigDecimal.ZERO;

    public DayTimeDetail(Date rosterDate, BigDecimal valHour, BigDecimal valDay) {
        this.rosterDate = rosterDate;
        this.valHour = valHour;
        this.valDay = valDay;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    public BigDecimal getValDay() {
        return valDay;
    }

    public void setValDay(BigDecimal valDay) {
        this.valDay = valDay;
    }

    public BigDecimal getValHour() {
        return valHour;
    }

    public void setValHour(BigDecimal valHour) {
        this.valHour = valHour;
    }
}
