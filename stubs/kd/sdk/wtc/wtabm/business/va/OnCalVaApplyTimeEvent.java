// Stand-in for the SDK's OnCalVaApplyTimeEvent: small working replacement written from this module's callers.
package kd.sdk.wtc.wtabm.business.va;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtabm.business.spva.SpecialVaTimeDto;

/**
 * Event handed to VaApplyTimeCalExtPlugin: the inputs of one duration calculation; the plugin sets a
 * VaTimeResult or cancels (then the standard result is used).
 */
public interface OnCalVaApplyTimeEvent {

    /** Attendance file (business id) of the person. */
    long getAttFileBoId();

    /** The leave entry (or entry form data) being calculated. */
    DynamicObject getVaEntryDy();

    /** The matched leave base configuration. */
    DynamicObject getBaseSetDy();

    /** The single period being costed; null when the whole entry range is calculated. */
    SpecialVaTimeDto getSpecialVaTimeDto();

    VaTimeResult getVaTimeResult();

    void setVaTimeResult(VaTimeResult vaTimeResult);

    boolean isCancel();

    void setCancel(boolean cancel);
}
