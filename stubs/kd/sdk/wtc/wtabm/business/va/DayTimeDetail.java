// Stand-in for the SDK's DayTimeDetail: small working replacement written from this module's callers.
package kd.sdk.wtc.wtabm.business.va;

import java.math.BigDecimal;
import java.util.Date;

/** A plugin's duration of one roster day. */
public class DayTimeDetail {

    private final Date rosterDate;
    private final BigDecimal valDay;
    private final BigDecimal valHour;

    public DayTimeDetail(Date rosterDate, BigDecimal valHour, BigDecimal valDay) {
        this.rosterDate = rosterDate;
        this.valHour = valHour;
        this.valDay = valDay;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public BigDecimal getValDay() {
        return valDay;
    }

    public BigDecimal getValHour() {
        return valHour;
    }
}
