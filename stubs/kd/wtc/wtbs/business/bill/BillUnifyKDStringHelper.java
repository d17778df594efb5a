// Stand-in for the time base services' BillUnifyKDStringHelper: localized messages of the unified bill services.
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.resource.ResManager;

public class BillUnifyKDStringHelper {

    private static final String PROJECT = "wtc-wtbs-business";

    public static String changeRepeat(String billName) {
        return ResManager.loadKDString("该{0}已发生变更，不能再次变更。", "BillUnifyKDStringHelper_0", PROJECT, billName);
    }

    public static String notEffAttFile(String billName, String attFileNumber) {
        return ResManager.loadKDString("考勤档案{1}已失效或已弃用，不能提交{0}。", "BillUnifyKDStringHelper_1", PROJECT,
                billName, attFileNumber);
    }
}
