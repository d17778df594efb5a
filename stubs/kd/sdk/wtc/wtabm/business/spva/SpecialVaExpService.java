// Stand-in for the SDK's SpecialVaExpService extension point (interface only; customers implement it).
package kd.sdk.wtc.wtabm.business.spva;

import java.util.List;

public interface SpecialVaExpService {

    /** Leave periods of one shift day for a special leave method that is not built in. */
    List<SpecialVaTimeDto> createSubEntry(SpecialVaTimeParam param);
}
