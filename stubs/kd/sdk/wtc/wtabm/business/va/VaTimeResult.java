// Stand-in for the SDK's VaTimeResult: small working replacement written from this module's callers.
package kd.sdk.wtc.wtabm.business.va;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** A plugin's duration of a leave entry: totals (null = keep the standard value) and the per-day split, whose sums must equal the totals. */
public class VaTimeResult {

    private BigDecimal valDay;
    private BigDecimal valHour;
    private BigDecimal valSec;
    private List<DayTimeDetail> dayTimeDetails = new ArrayList<>();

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

    public BigDecimal getValSec() {
        return valSec;
    }

    public void setValSec(BigDecimal valSec) {
        this.valSec = valSec;
    }

    public List<DayTimeDetail> getDayTimeDetails() {
        return dayTimeDetails;
    }

    public void setDayTimeDetails(List<DayTimeDetail> dayTimeDetails) {
        this.dayTimeDetails = dayTimeDetails == null ? new ArrayList<>() : dayTimeDetails;
    }
}
