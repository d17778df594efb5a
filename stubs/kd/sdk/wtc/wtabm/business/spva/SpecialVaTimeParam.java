// Stand-in for the SDK's SpecialVaTimeParam: small working replacement written from this module's callers.
package kd.sdk.wtc.wtabm.business.spva;

import java.math.BigDecimal;
import java.time.LocalDate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;

/** Request of SpecialVaExpService.createSubEntry: person, day, daily allowance, leave method, the day's shift. */
public class SpecialVaTimeParam {

    private long attFileBoId;
    private LocalDate shiftDate;
    private BigDecimal maxVaTimeInHour;
    private DynamicObject specialVaTypeDyn;
    private Long shiftVid;
    private ShiftDto shiftDto;

    public SpecialVaTimeParam setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
        return this;
    }

    public SpecialVaTimeParam setShiftDate(LocalDate shiftDate) {
        this.shiftDate = shiftDate;
        return this;
    }

    public SpecialVaTimeParam setMaxVaTimeInHour(BigDecimal maxVaTimeInHour) {
        this.maxVaTimeInHour = maxVaTimeInHour;
        return this;
    }

    public SpecialVaTimeParam setSpecialVaTypeDyn(DynamicObject specialVaTypeDyn) {
        this.specialVaTypeDyn = specialVaTypeDyn;
        return this;
    }

    public SpecialVaTimeParam setShiftVid(Long shiftVid) {
        this.shiftVid = shiftVid;
        return this;
    }

    public SpecialVaTimeParam setShiftDto(ShiftDto shiftDto) {
        this.shiftDto = shiftDto;
        return this;
    }
}
