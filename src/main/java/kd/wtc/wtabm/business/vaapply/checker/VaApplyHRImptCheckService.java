/*
 * Validates a leave import payload held as JSON before it is turned into a leave bill.
 * checkBillByHRImp first limits the entry count to 1–100. It then copies
 * "vaentrystartdate"/"vaentryenddate" into "entrystartdate"/"entryenddate" on each entry and runs
 * four checks in a fixed order: start format, end format, date order, method pairing. At the first
 * failing entry it returns only that message. If every entry passes, checkMustInput adds a message
 * for every missing required field. An empty returned list means the payload passed.
 */
package kd.wtc.wtabm.business.vaapply.checker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtabm.business.vaapply.VaCommonService;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * Description: 用于人力云休假导入校验
 */
public class VaApplyHRImptCheckService {
    private static final Log LOG = LogFactory.getLog(VaApplyHRImptCheckService.class);

    /**
     * The singleton holds no state besides the logger, so it can be shared by all callers.
     */
    private static final VaApplyHRImptCheckService INSTANCE = new VaApplyHRImptCheckService();

    public static VaApplyHRImptCheckService getInstance() {
        return INSTANCE;
    }

    public List<String> checkBillByHRImp(JSONObject billDyJson) {
        // 校验导入的文件
        // 分录为空校验，分录不超过100条
        List<String> errMsgList = new ArrayList<>(16);
        // One VaCommonService is shared by all checks. It builds row messages from the entry count
        // and the 1-based row position.
        VaCommonService vaCommonService = new VaCommonService();
        JSONArray entryJsonArray = billDyJson.getJSONArray("entryentity");
        int entryCount = entryJsonArray.size();
        // Count limits return a single message at once. For example, 0 entries or 101 entries stop
        // before any row check runs.
        if (entryCount < 1) {
            return Collections.singletonList(ResManager.loadKDString("至少填写一条休假信息。", "VaApplyImportEdit_21", "wtc-wtabm-formplugin"));
        }
        if (entryCount > 100) {
            return Collections.singletonList(ResManager.loadKDString("至多导入100条休假信息。", "VaApplyImportEdit_22", "wtc-wtabm-formplugin"));
        }

        for (int i = 0; i < entryJsonArray.size(); i++) {
            JSONObject entry = entryJsonArray.getJSONObject(i);

            // 给休假时间赋值
            entry.put("entrystartdate", entry.get("vaentrystartdate"));
            // The copy must happen before the checks, because they and checkMustInput read only
            // "entrystartdate"/"entryenddate". This changes the caller's JSON in place; a missing
            // source key puts null.
            entry.put("entryenddate", entry.get("vaentryenddate"));

            // The || chain stops at the first failing check. Example: if row 3 has its start after
            // its end, the two format checks pass and the date-range check adds one message. Rows
            // 4 onward and the required-field check are then never run.
            if (isIllegalStart(entryCount, i + 1, entry, errMsgList, vaCommonService)
                        || isIllegalEnd(entryCount, i + 1, entry, errMsgList, vaCommonService)
                        || isIllegalDateRange(entryCount, i + 1, entry, errMsgList, vaCommonService)
                        || isIllegalMethod(entryCount, i + 1, entry, errMsgList, vaCommonService)) {
                // 因为页面只会提示1条提示信息，所以这里直接返回
                return errMsgList;
            }
        }

        // Its boolean result is not needed here, because the messages it adds to errMsgList are
        // what reaches the caller.
        checkMustInput(billDyJson,errMsgList);
        return errMsgList;
    }

    /**
     * 校验必填信息，true表示有错误
     * @param billDyJSON
     * @param errMsgList
     * @return
     */
    private boolean checkMustInput(JSONObject billDyJSON,List<String> errMsgList){
        // Unlike the row checks, this collects every missing field instead of stopping at the
        // first. Example: missing "org" plus a row without a start date gives two messages.
        boolean fail = false;
        if (billDyJSON.get("org") == null){
            errMsgList.add(ResManager.loadKDString("考勤管理组织为必填项。",
                    "VaApplyImportEdit_13", "wtc-wtabm-formplugin"));
            fail = true;
        }
        if (billDyJSON.get("attfilebasef7") == null){
            errMsgList.add(ResManager.loadKDString("休假员工为必填项。",
                    "VaApplyImportEdit_14", "wtc-wtabm-formplugin"));
            fail = true;
        }

        JSONArray entries = billDyJSON.getJSONArray("entryentity");
        // Row messages carry no row number, so two rows missing a vacation type add the same text
        // twice.
        for (int i = 0; i < entries.size(); i++) {
            JSONObject row = entries.getJSONObject(i);
            if (row.get("entryvacationtype") == null){
                errMsgList.add(ResManager.loadKDString("休假类型为必填项。",
                        "VaApplyImportEdit_15", "wtc-wtabm-formplugin"));
                fail = true;
            }
            if (row.get("entrystartmethod") == null){
                errMsgList.add(ResManager.loadKDString("休假方式（开始）为必填项。",
                        "VaApplyImportEdit_16", "wtc-wtabm-formplugin"));
                fail = true;
            }
            if (row.get("entrystartdate") == null){
                errMsgList.add(ResManager.loadKDString("休假开始日期为必填项。",
                        "VaApplyImportEdit_17", "wtc-wtabm-formplugin"));
                fail = true;
            }
            if (row.get("entryendmethod") == null){
                errMsgList.add(ResManager.loadKDString("休假方式（结束）为必填项。",
                        "VaApplyImportEdit_18", "wtc-wtabm-formplugin"));
                fail = true;
            }
            if (row.get("entryenddate") == null){
                errMsgList.add(ResManager.loadKDString("休假结束日期为必填项。",
                        "VaApplyImportEdit_19", "wtc-wtabm-formplugin"));
                fail = true;
            }
        }
        return fail;
    }

    /**
     * Only the upper-half, lower-half and full-day start methods are checked; custom and other
     * methods pass. For those three, the start must fall exactly at midnight, so 2023-03-01 08:00
     * fails. Any exception, such as a value getDate cannot convert, adds the template-format
     * message instead.
     */
    private boolean isIllegalStart(int entryCount, int index, JSONObject entry, List<String> errMsgList, VaCommonService validateService) {
        try {
            String startMethod = entry.getString("entrystartmethod");
            Date start = entry.getDate("entrystartdate");
            if (StringUtils.equalsAny(startMethod, VaKDStringHelper.dayUpTrim(),
                    VaKDStringHelper.dayDownTrim(), WtcTimeRangeBtnTypeEnum.DAY.applyTimeTypeEnum.getDescription())) {
                Date startZero = WTCDateUtils.getZeroDate(start);
                if (startZero.getTime() != start.getTime()) {
                    errMsgList.add(dealImport(validateService.getMsg(entryCount, index,
                            ResManager.loadKDString("“休假方式（开始）”等于全天/上半天/下半天时，“休假开始时间”格式只能填写年月日部分（如：2023-03-01 00:00:00）。", "VaApplyImportEdit_5", "wtc-wtabm-formplugin"))));
                    return true;
                }
            }
        } catch (Exception exp) {
            LOG.warn("不合法的休假开始时间：", exp);
            errMsgList.add(validateService.getMsg(entryCount, index, getDefaultMsg()));
            return true;
        }
        return false;
    }

    private boolean isIllegalEnd(int entryCount, int index, JSONObject entry, List<String> errMsgList, VaCommonService validateService) {
        try {
            String endMethod = entry.getString("entryendmethod");
            Date end = entry.getDate("entryenddate");
            // Mirrors isIllegalStart for the end. Any end method other than the three day-based
            // ones passes at once.
            if (!StringUtils.equalsAny(endMethod, VaKDStringHelper.dayUpTrim(),
                    VaKDStringHelper.dayDownTrim(), WtcTimeRangeBtnTypeEnum.DAY.applyTimeTypeEnum.getDescription())) {
                return false;
            }
            Date endZero = WTCDateUtils.getZeroDate(end);
            if (endZero.getTime() != end.getTime()) {
                errMsgList.add(dealImport(validateService.getMsg(entryCount, index,
                                ResManager.loadKDString("“休假方式（结束）”等于全天/上半天/下半天时，“休假结束时间”格式只能填写年月日部分（如：2023-03-01 00:00:00）。", "VaApplyImportEdit_6", "wtc-wtabm-formplugin"))));
                return true;
            }
        } catch (Exception exp) {
            LOG.warn("不合法的休假结束时间：", exp);
            errMsgList.add(validateService.getMsg(entryCount, index, getDefaultMsg()));
            return true;
        }
        return false;
    }

    /**
     * Checks that the start and end methods form an allowed pair. Full day needs a full-day end,
     * and upper half needs an upper-half or lower-half end. Custom needs a custom end; any other
     * start method passes.
     */
    private boolean isIllegalMethod(int entryCount, int index, JSONObject entry, List<String> errMsgList, VaCommonService validateService) {
        try {
            String startMethod = entry.getString("entrystartmethod");
            String endMethod = entry.getString("entryendmethod");

            // 全天分支
            if (WtcTimeRangeBtnTypeEnum.DAY.applyTimeTypeEnum.getDescription().equals(startMethod) ) {
                if (!WtcTimeRangeBtnTypeEnum.DAY.applyTimeTypeEnum.getDescription().equals(endMethod)) {
                    errMsgList.add(dealImport(validateService.getMsg(entryCount, index, VaKDStringHelper.startMethodDayCheck())));
                    return true;
                } else {
                    return false;
                }
            }
            // 非全天分支，再判断是否是半天。
            boolean endMethodIsNotHalf = !VaKDStringHelper.dayUpTrim().equals(endMethod) && !VaKDStringHelper.dayDownTrim().equals(endMethod);
            if (VaKDStringHelper.dayUpTrim().equals(startMethod)) {
                if (endMethodIsNotHalf) {
                    errMsgList.add(dealImport(validateService.getMsg(entryCount, index, VaKDStringHelper.startMethodHalfUpCheck())));
                    return true;
                } else {
                    return false;
                }
            } else if (VaKDStringHelper.dayDownTrim().equals(startMethod)) {
                // Dates are read only in this branch, because only the lower-half start compares
                // calendar days.
                Date start = entry.getDate("entrystartdate");
                Date end = entry.getDate("entryenddate");
                Date startZero = WTCDateUtils.getZeroDate(start);
                Date endZero = WTCDateUtils.getZeroDate(end);
                if (VaKDStringHelper.dayUpTrim().equals(endMethod)) {
                    if (startZero.getTime() >= endZero.getTime()) {
                        errMsgList.add(dealImport(validateService.getMsg(entryCount, index, VaKDStringHelper.startMethodHalfDownNoCrossDayCheck())));
                        return true;
                    } else {
                        return false;
                    }
                } else if (endMethodIsNotHalf) {
                    if (startZero.getTime() >= endZero.getTime()) {
                        errMsgList.add(dealImport(validateService.getMsg(entryCount, index, VaKDStringHelper.startMethodHalfDownNoCrossDayCheck())));
                        return true;
                    } else {
                        errMsgList.add(dealImport(validateService.getMsg(entryCount, index, VaKDStringHelper.startMethodHalfDownCheck())));
                        return true;
                    }
                } else {
                    return false;
                }
            } else if (WtcTimeRangeBtnTypeEnum.CUSTOM.applyTimeTypeEnum.getDescription().equals(startMethod)) {
                // 自定义分支，结束方式也必须为自定义
                if (!WtcTimeRangeBtnTypeEnum.CUSTOM.applyTimeTypeEnum.getDescription().equals(endMethod)) {
                    errMsgList.add(dealImport(validateService.getMsg(entryCount, index, VaKDStringHelper.startMethodCustomCheck())));
                    return true;
                }
            }
            return false;
        } catch (Exception exp) {
            LOG.warn("不合法的休假方式：", exp);
            errMsgList.add(dealImport(validateService.getMsg(entryCount, index, getDefaultMsg())));
            return true;
        }
    }

    /**
     * Message used whenever parsing or checking an entry throws, in place of a row-specific
     * reason.
     */
    private String getDefaultMsg() {
        return ResManager.loadKDString("数据模板格式错误，请上传正确格式的数据模板。 " +
                "请检查数据模板：1、数据模板与单据实体是否匹配；2、数据模板是否在第一个工作表。", "VaApplyImportEdit_20", "wtc-wtabm-formplugin");
    }

    /**
     * Returns the message unchanged. All the pairing and date-order messages pass through it.
     */
    private String dealImport(String errorMsg) {
        return errorMsg;
    }

    /**
     * Fails only when the start is strictly later than the end, so equal times pass. A missing
     * date passes here and is reported by checkMustInput.
     */
    private boolean isIllegalDateRange(int entryCount, int index, JSONObject entry,
                                       List<String> errMsgList, VaCommonService vaCommonService) {
        try {
            Date start = entry.getDate("entrystartdate");
            Date end = entry.getDate("entryenddate");
            if (start != null && end != null && start.getTime() > end.getTime()) {
                errMsgList.add(dealImport(vaCommonService.getMsg(entryCount, index, VaKDStringHelper.startTimeAfterEndTime())));
                return true;
            }
        } catch (Exception exp) {
            LOG.warn("不合法的日期范围：", exp);
            errMsgList.add(dealImport(getDefaultMsg()));
            return true;
        }
        return false;
    }

}
