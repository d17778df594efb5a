// Stand-in for the time base services' FrozenApplyReq: quota freeze / trial-freeze / unfreeze request, written from this module's callers.
package kd.wtc.wtbs.common.deduction.frozen;

import kd.wtc.wtbs.common.deduction.QTApplyReq;

/** The same request body as a quota use request; its operate type is FROZEN, TRYFROZEN or UNFROZEN. */
public class FrozenApplyReq extends QTApplyReq {
    private static final long serialVersionUID = 1L;
}
