// Stand-in for the time base services' WTCBaseKDString: shared localized texts.
package kd.wtc.wtbs.common.constants;

import kd.bos.dataentity.resource.ResManager;

public class WTCBaseKDString {

    /** MessageFormat pattern of a usable quota; {0} = amount followed by the unit name. */
    public static String getQuotaFmt() {
        return ResManager.loadKDString("可用{0}", "WTCBaseKDString_0", "wtc-wtbs-common");
    }
}
