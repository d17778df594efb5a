// Stand-in for the time base services' BatchBillKDString: localized messages of batch bill checks.
package kd.wtc.wtbs.common.bill.batchbill;

import kd.bos.dataentity.resource.ResManager;

public class BatchBillKDString {

    private static final String PROJECT = "wtc-wtbs-common";

    /** MessageFormat pattern: {0} person name, {1} attendance file number, {2} the message. */
    public static String errorPrefix() {
        return ResManager.loadKDString("{0}（{1}）：{2}", "BatchBillKDString_0", PROJECT);
    }

    public static String maxPro(String limitInfo) {
        return ResManager.loadKDString("已超出提单日期范围限制，最多只能提交{0}内的申请。", "BatchBillKDString_1", PROJECT,
                limitInfo);
    }

    public static String notMatchAdvAfter(String advanceInfo, String afterInfo) {
        return ResManager.loadKDString("不满足需提前{0}提交或{1}内补提的要求。", "BatchBillKDString_2", PROJECT,
                advanceInfo, afterInfo);
    }
}
