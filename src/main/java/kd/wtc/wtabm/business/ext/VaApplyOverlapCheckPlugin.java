/*
 * Extension point of the leave overlap check: implementations (registered as services of this
 * interface) add the leave types whose entries are not checked for overlaps.
 */
package kd.wtc.wtabm.business.ext;

import kd.sdk.wtc.wtabm.business.va.OnCheckVaApplyOverlapEvent;

public interface VaApplyOverlapCheckPlugin {

    void onCheckVaApplyOverlap(OnCheckVaApplyOverlapEvent event);
}
