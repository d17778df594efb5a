/*
 * Converts the module's internal models into the SDK types handed to extensions.
 */
package kd.wtc.wtabm.business.vaapply;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.shift.RefDateType;

/**
 * The only shown conversion takes a Shift to the ShiftDto seen by extensions.
 */
public class ConvertUtils {

    /**
     * The shift's standard time is in seconds; dividing by 3600 gives hours.
     */
    private static final BigDecimal SECONDS_OF_HOUR = BigDecimal.valueOf(3600);

    private ConvertUtils() {
    }

    /** The SDK view of a shift; null for null. */
    public static ShiftDto convertShift(Shift shift) {
        if (shift == null) {
            return null;
        }
        ShiftDto dto = new ShiftDto();
        dto.setId(shift.getId());
        dto.setNumber(shift.getNumber());
        dto.setName(shift.getName());
        dto.setOff(shift.isOff());
        dto.setOffNonPlan(shift.getOffNonPlan());
        dto.setShiftStart(shift.getLastShiftStartDate());
        dto.setShiftEnd(shift.getLastShiftEndDate());
        // True only when the last reference end day equals the NEXTDAY code; any other value, null
        // included, gives false.
        dto.setEndNextDay(RefDateType.NEXTDAY.code.equals(shift.getLastRefEndDay()));
        // A missing standard time becomes 0, so both standardTime and allDayHour come out as zero.
        int standardTime = shift.getStandardTime() == null ? 0 : shift.getStandardTime();
        dto.setStandardTime(standardTime);
        dto.setStandardTimeOfNoOt(shift.getStandardTimeOfNoOt());
        // The result is rounded to two places, half up: 28800 s gives 8.00, 27000 s gives 7.50 and
        // 1000 s gives 0.28.
        dto.setAllDayHour(BigDecimal.valueOf(standardTime).divide(SECONDS_OF_HOUR, 2, RoundingMode.HALF_UP));
        return dto;
    }
}
