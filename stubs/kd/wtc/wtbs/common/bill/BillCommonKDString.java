// Stand-in for the time base services' BillCommonKDString: localized messages of the shared bill checks.
package kd.wtc.wtbs.common.bill;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;

public class BillCommonKDString {

    private static final String PROJECT = "wtc-wtbs-common";

    public static String cancelAttFileBoIdNotMatch() {
        return ResManager.loadKDString("变更单的考勤档案与原单不一致。", "BillCommonKDString_0", PROJECT);
    }

    public static String notInAttFileWorkExp() {
        return ResManager.loadKDString("申请日期不在考勤档案的任职经历内，请确认。", "BillCommonKDString_1", PROJECT);
    }

    /** "{0} is the limit text, e.g. 3个自然日" */
    public static String advanceLimit(String limitInfo) {
        return ResManager.loadKDString("需提前{0}提交申请。", "BillCommonKDString_2", PROJECT, limitInfo);
    }

    public static String afterLimit(String limitInfo) {
        return ResManager.loadKDString("已超出补提期限，只能补提{0}内的申请。", "BillCommonKDString_3", PROJECT, limitInfo);
    }

    public static String periodLimit(String from, String to) {
        return ResManager.loadKDString("只能提交{0}至{1}考勤期间内的申请。", "BillCommonKDString_4", PROJECT, from, to);
    }

    public static String periodFrom(String from) {
        return ResManager.loadKDString("只能提交{0}及以后考勤期间的申请。", "BillCommonKDString_13", PROJECT, from);
    }

    public static String entryPrefix(int seq, String msg) {
        return ResManager.loadKDString("分录{0}：{1}", "BillCommonKDString_5", PROJECT, seq, msg);
    }

    public static String otherEntryFail() {
        return ResManager.loadKDString("同单据其他分录校验失败。", "BillCommonKDString_6", PROJECT);
    }

    public static String noBaseSet() {
        return ResManager.loadKDString("未找到匹配的基础配置。", "BillCommonKDString_7", PROJECT);
    }

    public static String applyTimeIllegal() {
        return ResManager.loadKDString("申请时长计算失败或小于0。", "BillCommonKDString_8", PROJECT);
    }

    /** Limit text: number + unit (natural days, months, attendance periods, working days); "" for other units. */
    public static String unitInfo(Integer num, String unitCode) {
        if (BaseSetUnitTypeEnum.DAY.getCode().equals(unitCode)) {
            return ResManager.loadKDString("{0}个自然日", "BillCommonKDString_9", PROJECT, num);
        } else if (BaseSetUnitTypeEnum.MONTH.getCode().equals(unitCode)) {
            return ResManager.loadKDString("{0}个月", "BillCommonKDString_10", PROJECT, num);
        } else if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(unitCode)) {
            return ResManager.loadKDString("{0}个考勤期间", "BillCommonKDString_11", PROJECT, num);
        } else if (BaseSetUnitTypeEnum.WEEKDAY.getCode().equals(unitCode)) {
            return ResManager.loadKDString("{0}个工作日", "BillCommonKDString_12", PROJECT, num);
        }
        return "";
    }
}
