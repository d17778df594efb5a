// Stand-in for the SDK's OnCheckVaApplyOverlapEvent: small working replacement written from this module's callers.
package kd.sdk.wtc.wtabm.business.va;

import java.util.HashSet;
import java.util.Set;

/** Overlap-check extension event: plugins add the leave-type ids that are not checked for overlaps. */
public class OnCheckVaApplyOverlapEvent {

    private final Set<Long> needNotCheckedOverlapVaTypes = new HashSet<>();

    public Set<Long> getNeedNotCheckedOverlapVaTypes() {
        return needNotCheckedOverlapVaTypes;
    }
}
