/*
 * Supplies the localized messages for vacation bills: checks on start and end modes and date
 * formats, limits on changes, status checks for submit, modify and delete, overlap errors, and a
 * lactation description. Each method loads one resource key from the project named by WTC through
 * ResManager, with its Chinese text as the default. The methods hold no state and do not depend on
 * each other, so they can be called in any order. Parameterized methods fill the numbered
 * placeholders in the order of the argument array.
 */
package kd.wtc.wtabm.business.vaapply;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;

public class VaKDStringHelper {

    /**
     * Only lactationDesc uses this logger, to record a date parse failure without throwing.
     */
    private static final Log LOG = LogFactory.getLog(VaKDStringHelper.class);

    /**
     * Every loadKDString call passes this project key, so changing it moves every lookup to
     * another resource project.
     */
    private static final String WTC = "wtc-wtabm-business";

    /**
     * All members are static, so an instance carries no state and is never needed to get a
     * message.
     */
    public VaKDStringHelper() {
    }

    /**
     * 查询人员失败
     */
    public static String queryPersonFail() {
        return ResManager.loadKDString("未查询到人员，请联系管理员。","VaKDStringHelper_1",WTC,new Object[0]);
    }

    /**
     * 获取假期类型异常
     */
    public static String queryVaTypeFail() {
        return ResManager.loadKDString("获取休假类型异常，请联系管理员。","VaKDStringHelper_2",WTC,new Object[0]);
    }

    public static String startMethodDayCheck() {
        // The messages from here through endMethodNoCustomDatePattern describe the allowed pairs
        // of start and end vacation modes and the date format each mode needs. The quoted field
        // names use escaped curly quotes.
        return ResManager.loadKDString("\u201c休假方式（开始）\u201d等于全天时，\u201c休假方式（结束）\u201d只可等于全天。","VaKDStringHelper_3",WTC,new Object[0]);
    }

    public static String startMethodHalfUpCheck() {
        return ResManager.loadKDString("\u201c休假方式（开始）\u201d等于上半天时，\u201c休假方式（结束）\u201d只可等于上半天/下半天。","VaKDStringHelper_4",WTC,new Object[0]);
    }

    public static String startMethodHalfDownNoCrossDayCheck() {
        return ResManager.loadKDString("\u201c休假方式（开始）\u201d等于下半天时，若休假不跨天，则\u201c休假方式（结束）\u201d只可等于下半天。","VaKDStringHelper_5",WTC,new Object[0]);
    }

    public static String startMethodHalfDownCheck() {
        return ResManager.loadKDString("\u201c休假方式（开始）\u201d等于下半天时，若休假跨天，则\u201c休假方式（结束）\u201d只可等于上半天/下半天。","VaKDStringHelper_6",WTC,new Object[0]);
    }

    public static String startMethodCustomCheck() {
        return ResManager.loadKDString("\u201c休假方式（开始）\u201d等于时分，\u201c休假方式（结束）\u201d只可等于时分。","VaKDStringHelper_7",WTC,new Object[0]);
    }

    public static String startMethodCustomDatePattern() {
        return ResManager.loadKDString("\u201c休假方式（开始）\u201d等于时分，\u201c休假开始时间\u201d格式仅能为长日期（如：2023-03-01 09:00）。","VaKDStringHelper_8",WTC,new Object[0]);
    }

    public static String startMethodNoCustomDatePattern() {
        return ResManager.loadKDString("\u201c休假方式（开始）\u201d等于全天/上半天/下半天时，\u201c休假开始时间\u201d格式仅能为短日期（如：2023-03-01）。","VaKDStringHelper_9",WTC,new Object[0]);
    }

    public static String endMethodCustomDatePattern() {
        return ResManager.loadKDString("\u201c休假方式（结束）\u201d等于时分，\u201c休假结束时间\u201d格式仅能为长日期（如：2023-03-01 09:00）。","VaKDStringHelper_10",WTC,new Object[0]);
    }

    public static String endMethodNoCustomDatePattern() {
        return ResManager.loadKDString("\u201c休假方式（结束）\u201d等于全天/上半天/下半天时，“休假结束时间\u201d格式仅能为短日期（如：2023-03-01）。","VaKDStringHelper_11",WTC,new Object[0]);
    }

    public static String startTimeAfterEndTime() {
        return ResManager.loadKDString("结束时间不能早于开始时间，请核对。","VaKDStringHelper_12",WTC,new Object[0]);
    }

    public static String changedOverTimePeriod(String billName) {
        // billName fills {0}. The caller decides which bill name appears in the text.
        return ResManager.loadKDString("{0}时间只能在原单范围内变更，请修改。","VaKDStringHelper_13",WTC,new Object[]{billName});
    }

    public static String changedTimePeriod(String billName) {
        return ResManager.loadKDString("该{0}类型不允许变更时间，请修改。","VaKDStringHelper_14",WTC,new Object[]{billName});
    }

    public static String changedVaType(String billName, String newTypeName) {
        return ResManager.loadKDString("{0}类型不允许变更为{1}，请修改。","VaKDStringHelper_15",WTC,new Object[]{billName, newTypeName});
    }

    public static String canNotChange(String billName) {
        // The template uses {0} twice, and both take the single billName argument.
        return ResManager.loadKDString("未找到{0}变更配置，不允许{0}变更。","VaKDStringHelper_16",WTC,new Object[]{billName});
    }

    public static String checkCalcTypeFail(String vaTypeName) {
        return ResManager.loadKDString("{0}按日历天计算休假时长，不支持按时分申请，请修改。","VaKDStringHelper_17",WTC,new Object[]{vaTypeName});
    }

    public static String dataNotExistFail() {
        return ResManager.loadKDString("数据已不存在，请刷新页面。","VaKDStringHelper_18",WTC,new Object[0]);
    }

    public static String statusCheckForSubmit() {
        return ResManager.loadKDString("只有暂存或待重新提交的单据才允许提交。","VaKDStringHelper_19",WTC,new Object[0]);
    }

    public static String statusCheckForModify() {
        return ResManager.loadKDString("只有暂存或待重新提交的单据才允许修改。","VaKDStringHelper_20",WTC,new Object[0]);
    }

    public static String statusCheckForDelete() {
        return ResManager.loadKDString("只允许删除暂存的数据。","VaKDStringHelper_21",WTC,new Object[0]);
    }

    public static String unSubmitTips() {
        // Both placeholders take the same VACATIONBILL name, so one bill-type name appears in both
        // the application and change parts. submitTips below fills its placeholders the same way.
        return ResManager.loadKDString("不允许同时撤销{0}申请和{1}变更申请。","VaKDStringHelper_22",WTC,new Object[]{BillTypeEnum.VACATIONBILL.getBillName(),BillTypeEnum.VACATIONBILL.getBillName()});
    }

    public static String submitTips() {
        return ResManager.loadKDString("不允许同时提交{0}申请和{1}变更申请。","VaKDStringHelper_23",WTC,new Object[]{BillTypeEnum.VACATIONBILL.getBillName(),BillTypeEnum.VACATIONBILL.getBillName()});
    }

    public static String vaReasonMustInput() {
        return ResManager.loadKDString("请按要求填写“休假原因”。","VaKDStringHelper_24",WTC, new Object[0]);
    }

    public static String vaTimePeriodMustInput() {
        // Some keys here use a prefix other than VaKDStringHelper. The key, not the method name,
        // selects the translated text, so keep it unchanged when editing.
        return ResManager.loadKDString("请按要求填写“休假开始时间~结束时间”。","VaInfoService_4",WTC, new Object[0]);
    }

    public static String repeatWithAddedEntry() {
        return ResManager.loadKDString("与已添加时段重叠，请重新输入。","VaKDStringHelper_25",WTC, new Object[0]);
    }

    public static String repeatWithAddedBill() {
        return ResManager.loadKDString("与本次批量创建的其他单据时段重叠，无法申请该时段{0}。","VaKDStringHelper_26",WTC, new Object[]{BillTypeEnum.VACATIONBILL.getBillName()});
    }

    public static String repeatWithHisBill(String billNo) {
        // There are three arguments in placeholder order: the bill-type name, the existing bill
        // number that overlaps, and the bill-type name again.
        return ResManager.loadKDString("与现有{0}单{1}时段重叠，无法申请该时段{2}。","VaKDStringHelper_27",WTC, new Object[]{BillTypeEnum.VACATIONBILL.getBillName(),billNo,BillTypeEnum.VACATIONBILL.getBillName()});
    }

    public static String entityNumber(int index) {
        // The int index is boxed into the argument array. Its key comes from the
        // BustripBillPeriodService namespace.
        return ResManager.loadKDString("分录{0}","BustripBillPeriodService_3",WTC, new Object[]{index});
    }

    public static String fialByOtherEntity() {
        return ResManager.loadKDString("因其他分录导入失败。","BustripBillPeriodService_4",WTC, new Object[0]);
    }

    public static String singlePageClosedErr() {
        return ResManager.loadKDString("子页面异常关闭，请联系管理员。","VaKDStringHelper_28",WTC,new Object[0]);
    }

    public static String split() {
        // The separator is loaded as a resource rather than written as a literal, so each locale
        // can supply its own punctuation when messages are joined.
        return ResManager.loadKDString("，","VaKDStringHelper_29",WTC,new Object[0]);
    }

    public static String changeSetDesc() {
        return ResManager.loadKDString("单据头变动字段：","VaKDStringHelper_30",WTC,new Object[0]);
    }

    public static String omit() {
        // Like split, the ellipsis comes from resources, so translations can replace it.
        return ResManager.loadKDString("...","VaKDStringHelper_31",WTC,new Object[0]);
    }

    public static String checkedChange() {
        return ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？","VaKDStringHelper_32",WTC,new Object[0]);
    }

    public static String lostChange() {
        return ResManager.loadKDString("若不保存，将丢失这些更改。","VaKDStringHelper_33",WTC,new Object[0]);
    }

    public static String notSatisfyDateRange(String vaTypeName) {
        return ResManager.loadKDString("休假日期不在{0}的日期范围内，不可以申请休假。","VaKDStringHelper_34",WTC,new Object[]{vaTypeName});
    }

    public static String tryLockErr() {
        return ResManager.loadKDString("定额冻结失败，请联系管理员。","VaKDStringHelper_35",WTC,new Object[0]);
    }

    /**
     * Builds a one-line summary from the child count, birth date, validity end date and daily
     * hours. Both dates must be yyyy-MM-dd strings. A parse failure is only logged, and the
     * message is still returned.
     */
    public static String lactationDesc(int childNum, String bornDate, String toDate, BigDecimal offTimePerDay) {
        // The pattern accepts only four-digit year, two-digit month and two-digit day. Any other
        // shape throws during parse and is handled by the catch below.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // Stays zero if either date fails to parse, so the message then shows 0 months rather than
        // failing.
        int monthNumber = 0;
        try {
            LocalDate born = LocalDate.parse(bornDate, formatter);
            LocalDate endDate = LocalDate.parse(toDate, formatter);
            // Period.between counts whole years, months and days. Birth 2023-03-15 to end
            // 2024-04-10 gives 1 year, 0 months, 26 days. If the end is before the birth date, the
            // parts are negative.
            Period between = Period.between(born, endDate);
            // Leftover days are dropped. Continuing the example, 1*12+0 gives 12 months, even
            // though the span is almost thirteen.
            monthNumber = between.getYears() * 12 + between.getMonths();
            // The birth date is reformatted with the system time zone and the user's date format
            // only after both parses succeed. On failure the caller's raw string is shown instead.
            bornDate = WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(born));
        } catch (Exception e) {
            // The exception is swallowed after logging. Callers cannot tell a bad date from a real
            // zero-month period.
            LOG.warn("lactationDesc 异常，异常信息：", e);
        }

        // Uses positional %1$s to %4$s placeholders, unlike the {0} style elsewhere. The array
        // order must stay: child count, birth date, months, hours. A null offTimePerDay becomes
        // the text "null" through String.valueOf.
        return ResManager.loadKDString("胞胎数：%1$s，小孩出生日期：%2$s，有效期月数：%3$s，每日可休假时数：%4$s。",
                "VaKDStringHelper_36", WTC, new Object[]{childNum, bornDate, monthNumber, String.valueOf(offTimePerDay)});
    }

    public static String vacationTypeCheckErr() {
        // Reports that lactation leave and other vacation types cannot be requested together in
        // one application.
        return ResManager.loadKDString("哺乳假和其他休假类型不能同时申请。","VaKDStringHelper_37",WTC,new Object[0]);
    }

    public static String chooseAdminOrg() {
        return ResManager.loadKDString("请选择“行政组织”。","VaKDStringHelper_39",WTC,new Object[0]);
    }

    public static String vaTimePeriodValid() {
        // Allows equal start and end, unlike the wording of startTimeAfterEndTime, which only
        // forbids an earlier end.
        return ResManager.loadKDString("结束时间应晚于或等于开始时间。","VaKDStringHelper_40",WTC,new Object[0]);
    }

    public static String vaTypeMustInput() {
        return ResManager.loadKDString("请按要求填写“休假类型”。","VaKDStringHelper_38",WTC,new Object[0]);
    }


    public static String parentPageViewErr() {
        return ResManager.loadKDString("页面加载异常，请重新打开页面。","VaInfoService_3",WTC, new Object[0]);
    }

    public static String canNotApplyDiffBills() {
        return ResManager.loadKDString("无法同时申请不同类型的休假单据。","VaKDStringHelper_41",WTC, new Object[0]);
    }
    public static String entryMust() {
        // entryMust and detailMust are separate keys, one for vacation entries and one for detail
        // rows. Both require at least one row to remain.
        return ResManager.loadKDString("最少需要保留1条休假信息。","VaKDStringHelper_42",WTC, new Object[0]);
    }

    public static String detailMust() {
        return ResManager.loadKDString("最少需要保留1条休假明细信息。","VaKDStringHelper_49",WTC, new Object[0]);
    }

    public static String handPerson() {
        return ResManager.loadKDString("请按要求填写“交接人”。","VaKDStringHelper_43",WTC, new Object[0]);
    }

    public static String handReason() {
        return ResManager.loadKDString("请按要求填写“工作交接说明”。","VaKDStringHelper_44",WTC, new Object[0]);
    }

    public static String mustInput(String desc) {
        // desc fills %1$s, placed inside the curly quotes, so the caller passes only the field
        // label.
        return ResManager.loadKDString("请填写“%1$s”。","VaKDStringHelper_45",WTC, new Object[]{desc});
    }

    public static String mustDefaultInput() {
        return ResManager.loadKDString("请完整填写信息。","VaKDStringHelper_47",WTC, new Object[0]);
    }

    public static String unKnownDynamicObjectType() {
        return ResManager.loadKDString("未识别的休假单据的元数据类型。","VaKDStringHelper_46",WTC, new Object[0]);
    }

    public static String dayUpTrim() {
        // Returns a bare label with no placeholders, unlike the sentence-style messages.
        // dayDownTrim below follows the same form.
        return ResManager.loadKDString("上半天","VaApplyService_05",WTC, new Object[]{});
    }

    public static String tryFrozenDefault() {
        // Used when the trial freeze returns nothing. An empty result is treated as a failed
        // check, not as a pass.
        return ResManager.loadKDString("试冻结返回信息为空，校验不通过。","VaApplyService_10",WTC, new Object[]{});
    }

    public static String dayDownTrim() {
        return ResManager.loadKDString("下半天","VaApplyService_06",WTC, new Object[]{});
    }

    public static String notExists(String text) {
        // This overload puts text inside quotes in the message. The no-argument version below
        // gives the generic wording.
        return ResManager.loadKDString("“{0}”不存在，请检查后重试。","VaApplyService_11",WTC, new Object[]{text});
    }

    public static String notExists() {
        return ResManager.loadKDString("数据不存在，请检查后重试。","VaApplyService_12",WTC, new Object[]{});
    }

    public static String notFindRuleCantChange(String billName) {
        // As in canNotChange, {0} appears twice and takes the one billName argument both times.
        // The key is different, and so is the text, which says the rule was not found.
        return ResManager.loadKDString("未找到{0}规则，不允许{0}变更。","VaApplyService_15",WTC,new Object[]{billName});
    }


}
