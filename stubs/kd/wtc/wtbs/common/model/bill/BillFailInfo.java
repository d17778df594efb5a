// Stand-in for the time base services' BillFailInfo: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.bill;

import java.util.HashMap;
import java.util.Map;

/** Failure messages keyed by bill id; empty when nothing failed. */
public class BillFailInfo {

    private final Map<Long, String> errorInfos;

    public BillFailInfo(Map<Long, String> errorInfos) {
        this.errorInfos = errorInfos == null ? new HashMap<>() : errorInfos;
    }

    public Map<Long, String> getErrorInfos() {
        return errorInfos;
    }
}
