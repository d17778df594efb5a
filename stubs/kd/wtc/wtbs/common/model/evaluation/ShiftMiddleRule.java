// Stand-in for the time base services' ShiftMiddleRule: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.wtc.wtbs.common.model.shift.RefDateType;

/** Half-day and full-day rule of a shift: hours and days of a full day, the half-day split point. */
public class ShiftMiddleRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private BigDecimal allday = BigDecimal.ONE;
    private BigDecimal alldayhour;
    private int middlepoint;
    private RefDateType middleRefDate = RefDateType.TODAY;

    /** Days credited for a whole (off-non-plan) day. */
    public BigDecimal getAllday() {
        return allday;
    }

    public void setAllday(BigDecimal allday) {
        this.allday = allday;
    }

    /** Hours of one full day (divisor from hours to days). */
    public BigDecimal getAlldayhour() {
        return alldayhour;
    }

    public void setAlldayhour(BigDecimal alldayhour) {
        this.alldayhour = alldayhour;
    }

    /** Half-day split point, seconds of day on the day named by middleRefDate. */
    public int getMiddlepoint() {
        return middlepoint;
    }

    public void setMiddlepoint(int middlepoint) {
        this.middlepoint = middlepoint;
    }

    public RefDateType getMiddleRefDate() {
        return middleRefDate;
    }

    public void setMiddleRefDate(RefDateType middleRefDate) {
        this.middleRefDate = middleRefDate;
    }
}
