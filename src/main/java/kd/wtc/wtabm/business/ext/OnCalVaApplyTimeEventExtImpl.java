/*
 * The module's duration-calculation extension event: carries the inputs of VaInfoService's
 * calculation to the plugin and holds what the plugin sets (result, cancel flag).
 */
package kd.wtc.wtabm.business.ext;

import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtabm.business.spva.SpecialVaTimeDto;
import kd.sdk.wtc.wtabm.business.va.OnCalVaApplyTimeEvent;
import kd.sdk.wtc.wtabm.business.va.VaTimeResult;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

/**
 * Inputs are fixed at construction in final fields. Only the time result and the cancel flag
 * change, through the setters a plugin calls.
 */
public class OnCalVaApplyTimeEventExtImpl implements OnCalVaApplyTimeEvent {

    private final long attFileBoId;
    private final DynamicObject vaEntryDy;
    private final DynamicObject baseSetDy;
    private final List<Tuple<DutyShift, Shift>> dutyShiftsRange;
    private final SpecialVaTimeDto specialVaTimeDto;
    private final BillApplyTimeResult standardTimeResult;
    /**
     * Null until a plugin sets a result; cancel starts as false.
     */
    private VaTimeResult vaTimeResult;
    private boolean cancel;

    /**
     * The arguments are stored as given without copying, so a plugin that changes the entry or
     * base set object changes the caller's object too.
     */
    public OnCalVaApplyTimeEventExtImpl(long attFileBoId, DynamicObject vaEntryDy, DynamicObject baseSetDy,
                                        List<Tuple<DutyShift, Shift>> dutyShiftsRange, SpecialVaTimeDto specialVaTimeDto,
                                        BillApplyTimeResult standardTimeResult) {
        this.attFileBoId = attFileBoId;
        this.vaEntryDy = vaEntryDy;
        this.baseSetDy = baseSetDy;
        this.dutyShiftsRange = dutyShiftsRange;
        this.specialVaTimeDto = specialVaTimeDto;
        this.standardTimeResult = standardTimeResult;
    }

    @Override
    public long getAttFileBoId() {
        return attFileBoId;
    }

    @Override
    public DynamicObject getVaEntryDy() {
        return vaEntryDy;
    }

    @Override
    public DynamicObject getBaseSetDy() {
        return baseSetDy;
    }

    @Override
    public SpecialVaTimeDto getSpecialVaTimeDto() {
        return specialVaTimeDto;
    }

    @Override
    public VaTimeResult getVaTimeResult() {
        return vaTimeResult;
    }

    @Override
    public void setVaTimeResult(VaTimeResult vaTimeResult) {
        this.vaTimeResult = vaTimeResult;
    }

    @Override
    public boolean isCancel() {
        return cancel;
    }

    @Override
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
