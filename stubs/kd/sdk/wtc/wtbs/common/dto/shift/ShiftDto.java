// Stand-in for the SDK's ShiftDto: small working replacement written from this module's callers.
package kd.sdk.wtc.wtbs.common.dto.shift;

import java.math.BigDecimal;

/**
 * SDK view of a roster day's shift handed to extensions. Times are seconds of day; shiftEnd lies on the
 * next day when endNextDay is set. Standard times are seconds.
 */
public class ShiftDto {

    private Long id;
    private String number;
    private String name;
    private boolean off;
    private boolean offNonPlan;
    private int shiftStart;
    private int shiftEnd;
    private boolean endNextDay;
    private int standardTime;
    private int standardTimeOfNoOt;
    private BigDecimal allDayHour;

    public void setId(Long id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    public void setOffNonPlan(boolean offNonPlan) {
        this.offNonPlan = offNonPlan;
    }

    public void setShiftStart(int shiftStart) {
        this.shiftStart = shiftStart;
    }

    public void setShiftEnd(int shiftEnd) {
        this.shiftEnd = shiftEnd;
    }

    public void setEndNextDay(boolean endNextDay) {
        this.endNextDay = endNextDay;
    }

    public void setStandardTime(int standardTime) {
        this.standardTime = standardTime;
    }

    public void setStandardTimeOfNoOt(int standardTimeOfNoOt) {
        this.standardTimeOfNoOt = standardTimeOfNoOt;
    }

    public void setAllDayHour(BigDecimal allDayHour) {
        this.allDayHour = allDayHour;
    }
}
