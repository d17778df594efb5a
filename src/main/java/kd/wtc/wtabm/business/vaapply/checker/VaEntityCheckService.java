/*
 * Calculates and validates the requested duration of one leave entry. It picks the matching leave
 * base configuration, then turns the start and end dates and their half-day, whole-day or
 * custom-time choices into hour and day totals from the person's roster shifts. It also builds
 * per-day detail rows for lactation leave and checks person info, unit step, maximum duration and
 * change-set rules. An instance is usable only after createService has set attfileBo, checkEnum,
 * dyObject and billAutoOperator, because almost every method reads that shared state. Standard
 * results go through VaInfoService.onVaCalTimesExt, whose non-null return replaces them, and
 * failures carry error lists keyed by row 0.
 */
package kd.wtc.wtabm.business.vaapply.checker;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtabm.business.spva.SpecialVaExpService;
import kd.sdk.wtc.wtabm.business.spva.SpecialVaTimeDto;
import kd.sdk.wtc.wtabm.business.spva.SpecialVaTimeParam;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;
import kd.wtc.wtabm.business.vaapply.ConvertUtils;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.vaapply.VaInfoService;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrModel;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtbs.common.enums.ApplicationTypeEnum;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.helper.WTCScaleCommonHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.ValidateErrorInfo;
import kd.wtc.wtbs.common.model.bill.BillApplyDayTime;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.DateFormatUtils;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.NumberUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.constants.WtabmVaInfoConstants;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaInfoTimeFieldEnum;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;
import kd.wtc.wtp.business.vacation.VaBaseSetService;

public class VaEntityCheckService extends BillEntityCheckService {
    private static final Log LOG = LogFactory.getLog(VaEntityCheckService.class);
    /**
     * Divisor used when a value is halved. For example, a standard time of 28800 seconds divided
     * by 3600 times this value gives 4 hours.
     */
    private static final BigDecimal DECIMAL_TWO = BigDecimal.valueOf(2);
    /**
     * Seconds in one hour. Every seconds-to-hours conversion in this class divides by this value
     * at wtcAccuracy scale, so 5400 seconds becomes 1.5.
     */
    private static final BigDecimal DECIMAL_ONE_HOUR_SECONDS = BigDecimal.valueOf(3600);
    /**
     * Parses the yyyy-MM-dd born and lactation-end dates stored in the lactation JSON.
     * SimpleDateFormat keeps mutable state, so one service instance must not run genVaSubEntity on
     * several threads at once.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Gate read by checkApplySpan. It starts true and is changed only through setCheckApplySpan;
     * when false, the unit-step and apply-method checks are skipped entirely.
     */
    private boolean checkApplySpan = true;

    // WTC计算精度,默认6位小数
    private int wtcAccuracy = WTCScaleCommonHelper.getWTCAccuracy(6);
    // WTC取舍方式,默认四舍五入
    private RoundingMode roundingMode = WTCScaleCommonHelper.getWTCAccuracyRoundingMode(RoundingMode.HALF_UP);

    /**
     * 获取服务实例
     * 建议使用 {@link VaEntityCheckService#createService(long, ApplyBillCheckEnum, DynamicObject, boolean, VaAutoOperator, UnifyBillApplyAttr)}
     *
     * @param attfileBo       人员业务Id
     * @param checkEnum       单据实体校验枚举
     * @param dyObject        单据体Dy对象
     * @param needCheckAttFileAuth 是否需要进行人员权限校验
     * @param attFileF7AuthEntity 前置过滤框Entity标识
     * @return 单据校验类实例
     */
    @Deprecated
    public static VaEntityCheckService createService(long attfileBo, ApplyBillCheckEnum checkEnum, DynamicObject dyObject,
                                                     boolean needCheckAttFileAuth, String attFileF7AuthEntity){
        return WTCAppContextHelper.getBean(VaEntityCheckService.class);
    }

    /**
     * 获取服务实例
     *
     * @param attfileBo       人员业务Id
     * @param checkEnum       单据实体校验枚举
     * @param dyObject        单据体Dy对象
     * @return 单据校验类实例
     */
    public static VaEntityCheckService createService(long attfileBo, ApplyBillCheckEnum checkEnum, DynamicObject dyObject,
                                                     boolean needCheckAttFileAuth, VaAutoOperator operator, UnifyBillApplyAttr applyAttr){
        // The bean comes from the application context and is then filled with this entry's state.
        // The caller supplies the auto operator here, so the duty-shift and base-config lookups
        // use that operator's context.
        VaEntityCheckService vaEntityCheckService = WTCAppContextHelper.getBean(VaEntityCheckService.class);
        vaEntityCheckService.setAttfileBo(attfileBo);
        vaEntityCheckService.setUnifyBillEnum(UnifyBillEnum.VA);
        vaEntityCheckService.setCheckEnum(checkEnum);
        vaEntityCheckService.setDyObject(dyObject);
        vaEntityCheckService.setBillAutoOperator(operator);
        // Marks the service as fully configured. checkMaxApplyTime skips its checks while this
        // flag is false.
        vaEntityCheckService.init = true;
        vaEntityCheckService.setNeedCheckAttFileAuth(needCheckAttFileAuth);
        vaEntityCheckService.setBillApplyAttr(applyAttr);
        return vaEntityCheckService;
    }

    /**
     * Unlike the overload above, this one builds its own auto operator from the entry and apply
     * attributes through initContext. applyAttr is set first because initContext reads it.
     */
    public static VaEntityCheckService createService(long attfileBo, ApplyBillCheckEnum checkEnum, DynamicObject dyObject,
                                                     boolean needCheckAttFileAuth, UnifyBillApplyAttr applyAttr){
        VaEntityCheckService vaEntityCheckService = WTCAppContextHelper.getBean(VaEntityCheckService.class);
        vaEntityCheckService.setBillApplyAttr(applyAttr);
        vaEntityCheckService.setAttfileBo(attfileBo);
        vaEntityCheckService.setUnifyBillEnum(UnifyBillEnum.VA);
        vaEntityCheckService.setCheckEnum(checkEnum);
        vaEntityCheckService.setDyObject(dyObject);
        // initContext also sets init to true, so the maximum-duration check is active for services
        // built through this overload.
        vaEntityCheckService.setBillAutoOperator(vaEntityCheckService.initContext(dyObject, applyAttr));
        vaEntityCheckService.setNeedCheckAttFileAuth(needCheckAttFileAuth);
        return vaEntityCheckService;
    }

    /**
     * Wraps the entry in init infos and creates a VaAutoOperator over a fresh
     * UnifyBillInfoContext. That context is where duty shifts, base configs and person-info
     * retrieval results are later read from.
     */
    protected WtcAbstractUnityBillAutoOperator initContext(DynamicObject dyObject, UnifyBillApplyAttr applyAttr) {
        setBillApplyAttr(applyAttr);
        List<UnifyBillApplyInitInfo> lst = createUnifyBillApplyInfo(dyObject);
        // 插入BillDy
        List<DynamicObject> billDys = applyAttr.getBillDys();
        // When the apply attributes carry bill objects, only the first one is attached to every
        // init info; any later ones are ignored here.
        if (WTCCollections.isNotEmpty(billDys)) {
            lst.forEach(billApplyInitInfo -> billApplyInitInfo.setBillDy(applyAttr.getBillDys().get(0)));
        }
        UnifyBillInfoContext unifyBillInfoContext = new UnifyBillInfoContext(lst, applyAttr);
        init = true;
        return new VaAutoOperator(unifyBillInfoContext);
    }

    /**
     * 人员信息校验
     * @return
     */
    public BillResponse checkPersonInfo(){
        DynamicObject baseSetDy = getBaseSetDy();
        if (baseSetDy == null){
            throw new KDBizException(ResManager.loadKDString("未找到休假基础配置。",
                    "VaEntityCheckService_3", "wtc-wtabm-business", new Object[0]));
        }
        // When the base configuration has person-info checking turned off, the check passes
        // immediately without looking at any retrieval result.
        boolean isCheckPersonInfo = baseSetDy.getBoolean("ischeckpersoninfo");
        if (!isCheckPersonInfo){
            return BillResponse.success();
        }
        // 获取人员信息校验非法人员
        UnifyBillInfoContext infoContext = billAutoOperator.getInfoContext();
        // 获取当前逻辑校验的上下文信息
        UnifyBillEntityCheckContext checkContext = getBillApplyAttr().getBillEntityCheckContext();
        if (checkContext != null){
            DynamicObject billDy = checkContext.getBillDy();
            // The lookup key combines the bill id, entry key and row index, so each entry row
            // reads its own legal and illegal result maps. A missing key falls back to an empty
            // map.
            String retrievalKey = RuleConditionCommonService.getBillEntrySeqKey(billDy.getLong("id"),
                    checkContext.getEntryKey(),
                    checkContext.getRowIndex());
            Map<String, Map<String, Object>> personInfoRetrievalResult = infoContext.getPersonInfoRetrievalResult();
            Map<String, Object> personInfoRetrievalResultMap = personInfoRetrievalResult.getOrDefault(retrievalKey, Maps.newHashMap());
            Map<String, Map<String, Object>> illegalResultMap = infoContext.getIllegalPersonInfoRetrievalResult();
            Map<String, Object> illegalPersonResultMap = illegalResultMap.getOrDefault(retrievalKey, Maps.newHashMap());
            return parsePersonInfoResult(baseSetDy, personInfoRetrievalResultMap, illegalPersonResultMap, billDy.getString("applytyperadio"));
        } else {
            // Without a check context, the row cannot be matched to retrieval results, so the
            // check fails with the query-failure message recorded as PERSONINFO at row 0.
            LOG.warn("获取checkContext失败，checkContext is null。attfileBo:{}",attfileBo);
            List<String> personInfoCheckMsgs = WTCCollections.modifiableList(VaKDStringHelper.queryPersonFail());
            List<ValidateErrorInfo> errInfos = WTCCollections.modifiableList(new ValidateErrorInfo(0L,
                    BillValidFailEnum.PERSONINFO, personInfoCheckMsgs));
            Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap =
                    WTCCollections.modifiableMap(0, errInfos);
            return BillResponse.error(null, personInfoCheckMsgs, validateErrorInfoMap);
        }
    }

    /**
     * 人员信息校验
     * 
     * @param baseSetDy
     * @param applyTypeRadio
     * @param model
     * @return
     */
    @Deprecated
    public BillResponse checkPersonInfo(DynamicObject baseSetDy, String applyTypeRadio, AttendPersonCurrModel model){
        return BillResponse.success();
    }


    /**
     * 人员信息校验结果解析器
     * @param baseSetDy
     * @param personInfoRetrievalResultMap 合法人员
     * @param illegalResultMap 不合法人员
     * @param applyTypeRadio 申请入口
     * @return
     */
    private BillResponse parsePersonInfoResult(DynamicObject baseSetDy, Map<String,
            Object> personInfoRetrievalResultMap, Map<String, Object> illegalResultMap, String applyTypeRadio){
        // Decides pass or fail from the sizes of the two result maps, then builds a localized hint
        // naming the failing fields.
        List<String> msgs = Lists.newArrayList();
        String personCondition = baseSetDy.getString("personcondition");
        // 人员检查是否全部通过
        boolean checkAllSuccess = WTCCollections.isEmpty(illegalResultMap);
        // 最终的校验结果
        boolean checkSuccess = CollectionUtils.size(illegalResultMap) != CollectionUtils.size(personInfoRetrievalResultMap);
        List<String> checkKeys = Lists.newArrayList(illegalResultMap.keySet());
        // When personcondition is "A", any illegal item fails the check. So 3 retrieved with 1
        // illegal fails under this condition.
        if (StringUtils.equals("A", personCondition)){
            checkSuccess = checkAllSuccess;
        }
        List<ValidateErrorInfo> errInfos = WTCCollections.modifiableList();
        // The error list is put in the map for row 0 before it is filled, so the entries added
        // below show up in the returned map.
        Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap = WTCCollections.modifiableMap(0, errInfos);

        // 人员信息检核失败时组装提示
        if (!checkSuccess){
            String br = "";
            if (getBillApplyAttr().getSourceType() != BillSourceTypeEnum.IMPORT){
                // A line break separates the hint from the follow-up advice, except for imported
                // bills, where the message stays on one line.
                br = "\n";
            }
            VaBaseSetService vaBaseSetService = new VaBaseSetService();
            Map<String, LocaleString> itemMap = vaBaseSetService.parseVaSceneRule();
            // 个人档案字段使用场景规则中的多语言名称
            itemMap.put("hrpi_pernontspro.marriageregistdate", itemMap.get("1800047119101350912"));
            itemMap.put("hrpi_pernontspro.beginservicedate", itemMap.get("1827472773874839552"));
            itemMap.put("hrpi_fertilityinfo.procreatmode", itemMap.get("1800059372273946624"));
            itemMap.put("hrpi_fertilityinfo.childrennumber", itemMap.get("1800059470915589120"));
            itemMap.put("hrpi_fertilityinfo.birthday", itemMap.get("1800059615736517632"));
            String tipsMsg = null;
            // 作为提示的字段拼装插入字符
            StringBuilder tipMsg = new StringBuilder();
            // 字段分隔符
            String splitter = ResManager.loadKDString("、", "VaEntityCheckService_4",
                    "wtc-wtabm-business", new Object[0]);
            // 字段模板占位符
            String ph = ResManager.loadKDString("“{0}”", "VaEntityCheckService_13",
                    "wtc-wtabm-business", new Object[0]);
            // Builds the quoted field list in the order of the illegal-result keys, with the
            // localized splitter between items. Keys with no label in itemMap add no quoted name.
            for (int index = 0; index < checkKeys.size();index++){
                if (index != 0){
                    tipMsg.append(splitter);
                }
                String checkKey = checkKeys.get(index);
                LocaleString localeString = itemMap.get(checkKey);
                if (localeString != null){
                    String localeValue = localeString.getLocaleValue();
                    tipMsg.append(MessageFormat.format(ph, localeValue));
                }
            }
            // 按人员条件组装维护提示
            if (StringUtils.equals("A", personCondition) || CollectionUtils.size(checkKeys) == 1){
                tipsMsg = ResManager.loadKDString("请维护{0}。", "VaEntityCheckService_14",
                        "wtc-wtabm-business", new Object[]{tipMsg.toString()});
            } else if (CollectionUtils.size(checkKeys) > 1){
                tipsMsg = ResManager.loadKDString("请维护{0}之中的任意一个。",
                        "VaEntityCheckService_15", "wtc-wtabm-business", new Object[]{tipMsg.toString()});
            }
            String message;
            // Apply type radio "0" gets advice to update one's own profile in the HR self-service
            // center or contact HR. Any other value gets advice to ask the person on leave to do
            // so.
            if (StringUtils.equals("0", applyTypeRadio)){
                message = ResManager.loadKDString("{0}{1}可前往HR自助服务中心-我的档案维护更新个人信息或联系HR考勤员。",
                        "VaEntityCheckService_1", "wtc-wtabm-business", new Object[]{tipsMsg, br});
            } else {
                message = ResManager.loadKDString("{0}{1}可联系休假人员前往HR自助服务中心>我的档案维护更新个人信息。",
                        "VaEntityCheckService_16", "wtc-wtabm-business", new Object[]{tipsMsg, br});
            }
            msgs.add(message);
            // The error detail is recorded as PERSONINFO for row 0, sharing the same message list
            // that is returned as the response messages.
            errInfos.add(new ValidateErrorInfo(0 , BillValidFailEnum.PERSONINFO, msgs));
        }
        return new BillResponse(checkSuccess, msgs,"", validateErrorInfoMap);
    }

    /**
     * Rejects a custom-time start method when the base configuration's timecalctype is "B". The
     * error message names the leave type, and the failure is recorded under PERSONINFO at row 0.
     */
    public BillResponse checkBeforeGenerateApplyTime(){
        DynamicObject baseSetDyn = getBaseSetDy();
        String timeCalcType = baseSetDyn.getString("timecalctype");
        String startMethod = dyObject.getString(checkEnum.getStartMethod());
        if (StringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)
                && StringUtils.equals(timeCalcType, "B")){
            String vaTypeName = dyObject.getString(String.join(".", checkEnum.getType(), "name"));
            ArrayList<String> msgs = Lists.newArrayList(VaKDStringHelper.checkCalcTypeFail(vaTypeName));
            List<ValidateErrorInfo> errInfos = WTCCollections.modifiableList(new ValidateErrorInfo(0 , BillValidFailEnum.PERSONINFO, msgs));
            Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap = WTCCollections.modifiableMap(0, errInfos);
            return BillResponse.error("", msgs, validateErrorInfoMap);
        }
        return BillResponse.success();
    }

    /**
     * 生成申请时长
     * @return
     */
    public BillApplyTimeResult generateApplyTime(){
        String startMethod = dyObject.getString(checkEnum.getStartMethod());
        String endMethod = dyObject.getString(checkEnum.getEndMethod());
        // Both dates are copied into new Date objects before use in the shift lookups and the day
        // arithmetic below.
        Date startDate  = new Date(dyObject.getDate(checkEnum.getStartDate()).getTime());
        Date endDate = new Date(dyObject.getDate(checkEnum.getEndDate()).getTime());
        // Roster tuples for the whole requested range are fetched once. The same list is passed to
        // every half-day, whole-day and custom calculation below, and to the extension hook.
        List<Tuple<DutyShift, Shift>> dutyShiftsRange = billAutoOperator.getDutyShiftsRange(attfileBo, startDate, endDate);
        DynamicObject baseSetDyn = getBaseSetDy();
        // 特殊休假校验
        String specialVaType = baseSetDyn.getString("specialdaytype");
        boolean isSpecialType = baseSetDyn.getBoolean("isspecialholiday");
        String unit = baseSetDyn.getString("unit");
        if (LOG.isDebugEnabled()) {
            LOG.debug("【休假申请时长计算】generateApplyTime, SpecialVaType:{}", specialVaType);
        }
        // 哺乳假时间划拨方式处理
        if (StringUtils.equals(specialVaType, SpecialVaTypeEnum.LACTATION_TYPE.vaType) && isSpecialType){
            dyObject.set(checkEnum.getSpecialVaType(), specialVaType);
            dyObject.set(checkEnum.getStartMethod(), WtcTimeRangeBtnTypeEnum.DAY.value);
            dyObject.set(checkEnum.getEndMethod(), WtcTimeRangeBtnTypeEnum.DAY.value);
            return genLactationTimes();
        }
        // For any other leave type, the lactation-specific fields are cleared, so stale lactation
        // data cannot survive a change of leave type.
        dyObject.set(checkEnum.getSpecialVaType(), null);
        dyObject.set(checkEnum.getSpecialVaMethod(), null);
        dyObject.set(checkEnum.getSpecialVaJson(), null);
        BillApplyTimeResult standardTimeResult;
        // A custom start method means exact times. Duration is then the overlap of the time range
        // with the shift work periods, credited to the entry's owndate.
        if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)){
            Date ownDate = dyObject.getDate(checkEnum.getOwndate());
            standardTimeResult = calcCustomVaApplyTime(baseSetDyn, dutyShiftsRange, startDate, endDate, ownDate);
        } else {
            BillApplyTimeResult startDateCalResult = new BillApplyTimeResult();
            BillApplyTimeResult endDateCalResult = new BillApplyTimeResult();
            // A HALF_DOWN start counts only the second half of the start day (isHalfUp false, from
            // the middle point to the shift end), and only if that day is within the allowed date
            // range.
            if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)){
                boolean satisfyDateRange = isSatisfyDateRange(billAutoOperator, this.getBillApplyAttr().getBillEntityCheckContext(), startDate);
                if (satisfyDateRange){
                    startDateCalResult = calHalfDayVaTime(dutyShiftsRange, startDate, baseSetDyn, false);
                }
            }
            // A HALF_UP end counts only the first half of the end day (isHalfUp true, from the
            // shift start to the middle point).
            if (HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)){
                boolean satisfyDateRange = isSatisfyDateRange(billAutoOperator, this.getBillApplyAttr().getBillEntityCheckContext(), endDate);
                if (satisfyDateRange){
                    endDateCalResult = calHalfDayVaTime(dutyShiftsRange, endDate, baseSetDyn, true);
                }
            }
            Date wholeDayStart;
            // If beginDayIsHoleDay returns true, the start day is counted as a whole day;
            // otherwise the whole-day span starts the next day. For example, a start on day 1
            // HALF_DOWN and an end on day 3 HALF_UP, with beginDayIsHoleDay false, gives half of
            // day 1, whole day 2 and half of day 3.
            if (beginDayIsHoleDay(startMethod, endMethod, startDate, endDate)){
                wholeDayStart = startDate;
            } else {
                wholeDayStart = DateUtils.addDays(startDate, 1);
            }
            Date wholeDayEnd;
            // An end method of HALF_DOWN or DAY keeps the end date in the whole-day span. HALF_UP
            // leaves it to the half-day result above, so the whole-day span ends the day before.
            if (StringUtils.equalsAny(endMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, WtcTimeRangeBtnTypeEnum.DAY.value)){
                wholeDayEnd = endDate;
            } else {
                wholeDayEnd = DateUtils.addDays(endDate, -1);
            }
            // When wholeDayStart falls after wholeDayEnd, as in a single-day half-day request,
            // calWholeDayVaTime runs no iteration and contributes only zeros.
            BillApplyTimeResult middleCalResult = calWholeDayVaTime(dutyShiftsRange, wholeDayStart, wholeDayEnd, baseSetDyn);
            // Days and hours of the three parts are added independently. Each part has already
            // done its own rounding at wtcAccuracy.
            BigDecimal sumDay = startDateCalResult.getValDay().add(middleCalResult.getValDay()).add(endDateCalResult.getValDay());
            BigDecimal sumHour = startDateCalResult.getValHour().add(middleCalResult.getValHour()).add(endDateCalResult.getValHour());
            standardTimeResult = new BillApplyTimeResult(unit, sumHour, sumDay);
            // Details are appended with the middle days first, then the start day, then the end
            // day, so the list is not in date order.
            if (WTCCollections.isNotEmpty(middleCalResult.getDayTimeDetails())){
                standardTimeResult.getDayTimeDetails().addAll(middleCalResult.getDayTimeDetails());
            }
            if (WTCCollections.isNotEmpty(startDateCalResult.getDayTimeDetails())){
                standardTimeResult.getDayTimeDetails().addAll(startDateCalResult.getDayTimeDetails());
            }
            if (WTCCollections.isNotEmpty(endDateCalResult.getDayTimeDetails())){
                standardTimeResult.getDayTimeDetails().addAll(endDateCalResult.getDayTimeDetails());
            }
        }
        // The extension hook receives no special time period here. A null return means no
        // extension changed the result, so the standard result is used.
        BillApplyTimeResult billApplyTimeResult = VaInfoService.onVaCalTimesExt(attfileBo, getDyObject(), baseSetDyn,
                dutyShiftsRange, null, standardTimeResult);
        if (billApplyTimeResult == null) {
            billApplyTimeResult = standardTimeResult;
        }
        return billApplyTimeResult;
    }

    /**
     * Adds up detail rows already stored on the entry. The roster is never consulted, so the total
     * matches whatever those rows hold.
     */
    private BillApplyTimeResult genLactationTimes(){
        DynamicObject baseSetDy = getBaseSetDy();
        BillApplyTimeResult billRes = new BillApplyTimeResult(baseSetDy.getString("unit"), BigDecimal.ZERO, BigDecimal.ZERO);
        // The vacation form keeps fixed time-range columns per entryentity row. Other entries keep
        // one vadetailentry row per period, each with its own hour and day values.
        if (ApplyBillCheckEnum.VACATIONFORM == getCheckEnum()) {
            DynamicObjectCollection entryInfoSubCollection =
                    dyObject.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isEmpty(entryInfoSubCollection)) {
                return billRes;
            }
            for (DynamicObject dyn : entryInfoSubCollection) {
                Date vaperdate = dyn.getDate("vaperdate");
                for (VaInfoTimeFieldEnum timeFieldEnum : WtabmVaInfoConstants.FORM_ENTRY_TIME_RANGE_FILED_LIST) {
                    // Start and end are stored as second offsets from vaperdate. For example,
                    // 32400 and 36000 give 09:00 to 10:00 on that date when vaperdate is at
                    // midnight.
                    Date startTime = WTCDateUtils.add(vaperdate, Calendar.SECOND, dyn.getInt(timeFieldEnum.startKey));
                    Date endTime = WTCDateUtils.add(vaperdate, Calendar.SECOND, dyn.getInt(timeFieldEnum.endKey));
                    // A period counts only when its start is strictly before its end, so slots
                    // left equal, such as both offsets zero, add nothing.
                    if (startTime.before(endTime)){
                        billRes.plus(dyn.getBigDecimal(timeFieldEnum.applyTime), dyn.getBigDecimal(timeFieldEnum.applyDay));
                    }
                }
            }
        }else {
            DynamicObjectCollection subEntryEntities = dyObject.getDynamicObjectCollection("vadetailentry");
            if (CollectionUtils.isEmpty(subEntryEntities)) {
                return billRes;
            }
            for (DynamicObject dyn : subEntryEntities) {
                BillApplyTimeResult result = new BillApplyTimeResult(dyn.getString("vaentryunit"), dyn.getBigDecimal("vaentryapplytimehour"),
                        dyn.getBigDecimal("vaentryapplytimeday"));
                // Each sub-entry contributes its stored unit, hour and day values through plus;
                // nothing is recomputed.
                billRes.plus(result);
            }
        }
        return billRes;
    }

    /**
     * 计算默认半天班时长
     * @param dutyShiftsRange 排班范围
     * @param date 当日
     * @param baseSetDyn 假勤基础配置dy
     * @param isHalfUp 当日(结束)取半天上班
     * @return
     */
    private BillApplyTimeResult calHalfDayVaTime(List<Tuple<DutyShift, Shift>> dutyShiftsRange, Date date,
                                                 DynamicObject baseSetDyn, boolean isHalfUp) {
        if (LOG.isDebugEnabled()){
            LOG.debug("计算半天班时长开始：date:{}", DateFormatUtils.format(date, "yyyy-MM-dd HH:mm:ss"));
        }
        Tuple<DutyShift, Shift> tupleDutyShift = null;
        // Takes the first roster tuple on the same calendar day. With no shift that day, it
        // returns a default result without details and logs the date.
        for (Tuple<DutyShift, Shift> truple : dutyShiftsRange) {
            Date rosterDate = truple.item1.getRosterDate();
            if (DateUtils.isSameDay(rosterDate, date)) {
                tupleDutyShift = truple;
                break;
            }
        }
        if (tupleDutyShift == null) {
            LOG.info("日期无班次，不计算半天班时长，date:{}, attFileBoId:{}", date, attfileBo);
            return new BillApplyTimeResult();
        }
        // The date-range check is repeated here. An out-of-range day keeps zero time but still
        // yields a detail row flagged false, which checkApplyDayTime uses later.
        boolean satisfyDateRange = isSatisfyDateRange(billAutoOperator, this.getBillApplyAttr().getBillEntityCheckContext(), date);
        BigDecimal entryVaTimeHour = BigDecimal.ZERO;
        BigDecimal entryVaTimeDay = BigDecimal.ZERO;
        String unit = baseSetDyn.getString("unit");
        BillApplyTimeResult billApplyTimeResult = new BillApplyTimeResult(unit, entryVaTimeHour, entryVaTimeDay);
        if (satisfyDateRange){
            // The actual half-day split depends on timecalctype and halfdaytype in
            // middleRefDateCal.
            billApplyTimeResult = middleRefDateCal(tupleDutyShift.item1, tupleDutyShift.item2, date, baseSetDyn, isHalfUp);
        } else if (LOG.isDebugEnabled()){
            LOG.info("satisfyDateRange校验未通过,不计入休假.attFileBo:{}, date:{}", attfileBo, date);
        }
        // 组装结果
        BillApplyDayTime detail = createBillApplyDayTime(satisfyDateRange, date,
                billApplyTimeResult.getValDay(), billApplyTimeResult.getValHour(), unit);
        List<BillApplyDayTime> details = WTCCollections.modifiableList(detail);
        billApplyTimeResult.setDayTimeDetails(details);
        return billApplyTimeResult;
    }

    /**
     * 计算默认一天班时长
     * @param dutyShifts 排班范围
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @param baseSetDyn 假勤基础配置
     * @return BillApplyTimeResult 结果
     */
    private BillApplyTimeResult calWholeDayVaTime(List<Tuple<DutyShift, Shift>> dutyShifts, Date startDate,
                                                  Date endDate, DynamicObject baseSetDyn) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("calWholeDayVaTime start startDate: {}, endDate :{}, vaBeSetId: {}, dutyShifts: {}", startDate,
                    endDate, baseSetDyn.getPkValue(), dutyShifts.size());
        }
        String unit = baseSetDyn.getString("unit");
        String timeCalcType = baseSetDyn.getString("timecalctype");
        boolean isContainOverTime = baseSetDyn.getBoolean("iscontainovertime");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        BigDecimal entryVaTimeHour = BigDecimal.ZERO;
        BigDecimal entryVaTimeDay = BigDecimal.ZERO;
        // The loop runs day by day over the inclusive range from startDate to endDate. If
        // startDate is already after endDate, nothing is counted.
        boolean before = startDate.before(endDate) || DateUtils.isSameDay(startDate, endDate);
        List<BillApplyDayTime> details = WTCCollections.modifiableList();
        // Roster tuples are keyed by their yyyy-MM-dd string, with the first tuple kept on
        // duplicate dates. This makes each day's lookup independent of the time part of the Date.
        Map<String, Tuple<DutyShift, Shift>> tupleMap = dutyShifts.stream().collect(Collectors
                .toMap(tuple -> dateFormat.format(tuple.item1.getRosterDate()), tuple -> tuple, (tuple1, tuple2) -> tuple1));
        while (before) {
            BigDecimal vaTimeHour = BigDecimal.ZERO;
            BigDecimal vaTimeDay = BigDecimal.ZERO;
            Tuple<DutyShift, Shift> tuple = tupleMap.get(dateFormat.format(startDate));
            // Days without a roster are skipped completely: they add no time and no detail row.
            if (tuple == null){
                LOG.info("获取排班异常，跳过当日计算申请时长。date:{}, attFileBoID:{}", dateFormat.format(startDate), attfileBo);
            } else {
                boolean satisfyDateRange = isSatisfyDateRange(billAutoOperator, this.getBillApplyAttr().getBillEntityCheckContext(), startDate);
                if (satisfyDateRange){
                    BigDecimal allDayHour = tuple.item2.getShiftMiddleRule().getAlldayhour();
                    // Rest days flagged off-non-plan count the middle rule's configured allday
                    // days and alldayhour hours.
                    if (tuple.item2.getOffNonPlan() && tuple.item2.isOff()) {
                        vaTimeDay = tuple.item2.getShiftMiddleRule().getAllday();
                        vaTimeHour = allDayHour;
                        entryVaTimeDay = entryVaTimeDay.add(vaTimeDay);
                        entryVaTimeHour = entryVaTimeHour.add(allDayHour);
                    } else if (StringUtils.equals(timeCalcType, "A")) {
                        int standardTime = isContainOverTime ? tuple.item2.getStandardTime().intValue()
                                : tuple.item2.getStandardTimeOfNoOt();
                        vaTimeHour = BigDecimal.valueOf(standardTime).divide(DECIMAL_ONE_HOUR_SECONDS, wtcAccuracy, roundingMode);
                        // The day value stays zero when the middle rule has no all-day hours.
                        if (BigDecimal.ZERO.compareTo(allDayHour) != 0) {
                            vaTimeDay = vaTimeHour.divide(allDayHour, wtcAccuracy, roundingMode);
                        }
                        entryVaTimeDay = entryVaTimeDay.add(vaTimeDay);
                        entryVaTimeHour = entryVaTimeHour.add(vaTimeHour);
                    } else {
                        vaTimeDay = BigDecimal.ONE;
                        vaTimeHour = allDayHour;
                        entryVaTimeDay = entryVaTimeDay.add(vaTimeDay);
                        entryVaTimeHour = entryVaTimeHour.add(vaTimeHour);
                    }
                }
                // A detail row is added for every rostered day, including out-of-range days that
                // contribute zero.
                BillApplyDayTime detail = createBillApplyDayTime(satisfyDateRange, startDate, vaTimeDay, vaTimeHour, unit);
                details.add(detail);
            }
            startDate = DateUtils.addDays(startDate, 1);
            before = startDate.before(endDate) || DateUtils.isSameDay(startDate, endDate);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("calWholeDayHours end entryVaTimeHour: {}, entryVaTimeDay: {}", entryVaTimeHour, entryVaTimeDay);
        }
        BillApplyTimeResult billApplyTimeResult = new BillApplyTimeResult(unit, entryVaTimeHour, entryVaTimeDay);
        billApplyTimeResult.setDayTimeDetails(details);
        return billApplyTimeResult;
    }

    /**
     * 参考日期分隔计算时间
     * @param dutyShift 排班明细
     * @param shift 班次信息
     * @param date 计算当日
     * @param baseSetDyn 假勤基础配置基础配置
     * @param isHalfUp 当日(结束)取半天上班
     * @return 半天计算班时长结束
     */
    private BillApplyTimeResult middleRefDateCal(DutyShift dutyShift, Shift shift, Date date,
                                                 DynamicObject baseSetDyn, boolean isHalfUp) {
        // Returns half of one shift day. The split rule depends on timecalctype and halfdaytype,
        // and unsupported combinations throw a configuration error.
        String unit = baseSetDyn.getString("unit");
        String timeCalcType = baseSetDyn.getString("timecalctype");
        String halfDayType = baseSetDyn.getString("halfdaytype");
        BigDecimal entryVaTimeHour = BigDecimal.ZERO;
        BigDecimal entryVaTimeDay = BigDecimal.ZERO;
        long dateInsectionTimes = 0L;
        ShiftMiddleRule shiftMiddleRule = shift.getShiftMiddleRule();
        if (StringUtils.equals(timeCalcType, "A")) {
            boolean isContainOverTime = baseSetDyn.getBoolean("iscontainovertime");
            // Off-non-plan rest days take half of the middle rule's alldayhour and allday, for
            // example 8 hours and 1 day give 4 and 0.5.
            if (shift.getOffNonPlan() && shift.isOff()){
                entryVaTimeHour = shiftMiddleRule.getAlldayhour().divide(BigDecimal.valueOf(2), wtcAccuracy, roundingMode);
                entryVaTimeDay = shiftMiddleRule.getAllday().divide(BigDecimal.valueOf(2), wtcAccuracy, roundingMode);
            } else if (StringUtils.equals(halfDayType, "A")) {
                // 按班次中间点计算
                int lastShiftStartDate = shift.getLastShiftStartDate();
                // Under halfdaytype "A", the day is split at the shift's middle point. The first
                // half runs from the last shift start to the middle point, and the second half
                // from the middle point to the roster end.
                Date rosterBeginDate = WTCDateUtils.getDate(date, lastShiftStartDate);
                RefDateType middleRefDate = shiftMiddleRule.getMiddleRefDate();
                Date refMiddleDate = date;
                // When the middle rule refers to the next day, the middle point is placed on date
                // plus one, which covers shifts that cross midnight.
                if (RefDateType.NEXTDAY == middleRefDate) {
                    refMiddleDate = DateUtils.addDays(date, 1);
                }
                Date middleDate = WTCDateUtils.getDate(refMiddleDate, shiftMiddleRule.getMiddlepoint());
                Date rosterEndDate = ShiftParseUtil.getRosterEndDate(shift, date);
                // 计算班次明细与半天时段的交集时长
                List<ShiftDetail> shiftDetails = shift.getShiftDetailList();
                for (ShiftDetail detail : shiftDetails) {
                    // Break periods never count, and overtime periods count only when
                    // iscontainovertime is set. Only work periods overlapping the chosen half
                    // contribute seconds.
                    if (StringUtils.equalsAny(detail.getOutWorkType(), OutWorkType.BREAK.code)
                            || !isContainOverTime && StringUtils.equals(detail.getOutWorkType(), OutWorkType.OT.code)) {
                        continue;
                    }
                    Date detailStartDate = ShiftParseUtil.getRosterStartDate(detail, dutyShift.getRosterDate());
                    Date detailEndDate = ShiftParseUtil.getRosterDetailEndDate(detail, dutyShift.getRosterDate());
                    // For example, with work periods 09:00–12:00 and 13:00–18:00 and a middle
                    // point of 12:30, the first half overlaps 10800 seconds. That gives 3 hours,
                    // and 0.375 days with alldayhour 8.
                    if (isHalfUp) {
                        dateInsectionTimes = dateInsectionTimes + WTCDateUtils
                                .getDateInsectionTimes(rosterBeginDate, middleDate, detailStartDate, detailEndDate);
                    } else {
                        dateInsectionTimes = dateInsectionTimes + WTCDateUtils.getDateInsectionTimes(middleDate,
                                rosterEndDate, detailStartDate, detailEndDate);
                    }
                }
                entryVaTimeHour = BigDecimal.valueOf(dateInsectionTimes).divide(DECIMAL_ONE_HOUR_SECONDS, wtcAccuracy, roundingMode);
                // The day value is computed only when alldayhour is non-zero; otherwise it stays
                // zero instead of dividing by zero.
                if (BigDecimal.ZERO.compareTo(shiftMiddleRule.getAlldayhour()) != 0) {
                    entryVaTimeDay = entryVaTimeHour.divide(shiftMiddleRule.getAlldayhour(), wtcAccuracy, roundingMode);
                }
            } else if (StringUtils.equals(halfDayType, "B")) {
                // 按标准工时的一半计算
                int standardTime = isContainOverTime ? shift.getStandardTime().intValue()
                        : shift.getStandardTimeOfNoOt();
                // Under halfdaytype "B", half the standard time is used. For example, 28800
                // seconds divided by 7200 gives 4 hours, and 0.5 days with alldayhour 8.
                entryVaTimeHour = BigDecimal.valueOf(standardTime)
                        .divide(DECIMAL_ONE_HOUR_SECONDS.multiply(DECIMAL_TWO), wtcAccuracy, roundingMode);
                if (BigDecimal.ZERO.compareTo(shiftMiddleRule.getAlldayhour()) != 0) {
                    entryVaTimeDay = entryVaTimeHour.divide(shiftMiddleRule.getAlldayhour(), wtcAccuracy, roundingMode);
                }
            } else {
                LOG.warn("timeCalcType方式为按班次，但是halfDayType的值为：{}", halfDayType);
                throw new KDBizException(ResManager.loadKDString("休假基础配置异常，请联系管理员。",
                        "VaEntityCheckService_9", "wtc-wtabm-business", new Object[0]));
            }
        } else if (StringUtils.equals(halfDayType, "C")) {
            entryVaTimeHour = shiftMiddleRule.getAlldayhour().divide(DECIMAL_TWO, wtcAccuracy, roundingMode);
            entryVaTimeDay = BigDecimal.valueOf(0.5);
        } else {
            LOG.warn("timeCalcType方式为按日历天，但是halfDayType的值为：{}", halfDayType);
            throw new KDBizException(ResManager.loadKDString("休假基础配置异常，请联系管理员。",
                    "VaEntityCheckService_9", "wtc-wtabm-business", new Object[0]));
        }
        return new BillApplyTimeResult(unit, entryVaTimeHour, entryVaTimeDay);
    }

    @Deprecated
    public BillResponse genVaSubEntity(){
        // Regenerates all period times from the stored lactation slots, with no existing detail
        // rows to reuse.
        return this.genVaSubEntity(true, new DynamicObjectCollection());
    }

    /**
     * 生成休假明细
     *
     * @return
     */
    public BillResponse genVaSubEntity(boolean needReGenTime, DynamicObjectCollection detailColl) {
        List<VaDetailPreviewVo> detailList = new ArrayList<>(16);
        // 基础配置未通过校验
        if (!checkBaseSetSuccess){
            LOG.info("基础校验未通过，不生成明细.");
            return BillResponse.error(null, Lists.newArrayListWithExpectedSize(1));
        }
        Date startDate = getDyObject().getDate(getCheckEnum().getStartDate());
        Date endDate = getDyObject().getDate(getCheckEnum().getEndDate());
        DynamicObject specialVaMethodDyn = getDyObject().getDynamicObject(getCheckEnum().getSpecialVaMethod());
        long specialVaMethodId = getDyObject().getLong(getCheckEnum().getSpecialVaMethod() + ".id");
        List<Tuple<DutyShift, Shift>> dutyShiftsRanges = billAutoOperator.getDutyShiftsRange(getAttfileBo(), startDate, endDate);
        // 排班明细清单
        Map<Date, Tuple<DutyShift, Shift>> dateTupleMap = dutyShiftsRanges.stream()
                .collect(Collectors.toMap(range -> range.item1.getRosterDate(), range -> range, (r1, r2) -> r1));
        DynamicObject baseSetDy = getBaseSetDy();
        // The entry's special-leave JSON holds the born date, lactation end date, daily allowance
        // and up to five custom time slots used below.
        VaLactationTimeStorage lactationTimeStorage = JSON.parseObject(getDyObject().getString(getCheckEnum().getSpecialVaJson()),
                VaLactationTimeStorage.class);
        // 校验请假日期在哺乳假有效范围内
        try{
            Date lacEndDate = simpleDateFormat.parse(lactationTimeStorage.getLactationEndDate());
            Date bornDate = simpleDateFormat.parse(lactationTimeStorage.getBornDate());
            // Both ends of the request must lie between the born date and the lactation end date,
            // or the range-tip error is returned unchanged.
            BillResponse dateRangeTips = getDateRangeTips(startDate, endDate, lacEndDate, bornDate);
            if (!dateRangeTips.isSuccess()){
                LOG.info("哺乳假日期范围校验未通过， 不生成明细");
                return dateRangeTips;
            }
        } catch (ParseException e){
            LOG.warn("哺乳假日期范围校验异常， 不生成明细。lacEndDate:{}, bornDate:{}", lactationTimeStorage.getLactationEndDate(),
                    lactationTimeStorage.getBornDate());
            return BillResponse.error(null, Lists.newArrayListWithExpectedSize(1));
        }
        boolean anySatisfyDateRange = false;
        // Walks each calendar day from start to end inclusive. Days without a roster or outside
        // the allowed range produce no detail.
        for (Date date = startDate; !date.after(endDate); date = WTCDateUtils.addDays(date, 1)) {
            // 没有排班，跳过
            Tuple<DutyShift, Shift> dutyShiftShiftTuple = dateTupleMap.get(date);
            if (dutyShiftShiftTuple == null) {
                LOG.info("当日无班次，跳过当日生成:{}, attFileBoId:{}", date, attfileBo);
                continue;
            }
            // 当天排班不在休假日期范围内，跳过
            boolean satisfyDateRange = isSatisfyDateRange(billAutoOperator, this.getBillApplyAttr().getBillEntityCheckContext(), date);
            if (!satisfyDateRange) {
                LOG.info("当天排班不符合使用日期范围，跳过当日生成.date:{}, attFileBo:{}", date, attfileBo);
                continue;
            }
            anySatisfyDateRange = true;
            // 匹配特殊假期方式
            if (NumberUtils.compare(specialVaMethodId, BaseSetTimeBreastDayTypeEnum.COME_LATE.id) == 0
                    || NumberUtils.compare(specialVaMethodId, BaseSetTimeBreastDayTypeEnum.GO_EARLY.id)
                    == 0) {
                Tuple<Date, Date> datePeriod = getStartEndDate(specialVaMethodId, lactationTimeStorage, dutyShiftShiftTuple);
                genLactationVaTimes(detailList, datePeriod, date, baseSetDy, dutyShiftsRanges, dutyShiftShiftTuple.item1.getDateTypeModel());
            } else if (BaseSetTimeBreastDayTypeEnum.CUSTOM.id.compareTo(specialVaMethodId) == 0) {
                BillResponse billResp = genLactationVaTimes(date, baseSetDy, dutyShiftsRanges, lactationTimeStorage,
                        dutyShiftShiftTuple.item1.getDateTypeModel(), detailColl, needReGenTime);
                if (!billResp.isSuccess()){
                    LOG.info("生成时段异常，异常信息：{}", billResp.getMessage());
                    return billResp;
                }
                List previewVos = (List)billResp.getData();
                // 按全天时长分组汇总秒数，并把尾差分摊到最后一个时段
                if (previewVos != null && !previewVos.isEmpty() && previewVos.get(0) instanceof VaDetailPreviewVo){
                    List<VaDetailPreviewVo> previewVoList = (List<VaDetailPreviewVo>) previewVos;
                    previewVoList.forEach(previewVo -> {
                        BigDecimal sumHour = BigDecimal.ZERO;
                        BigDecimal sumDay = BigDecimal.ZERO;
                        // Items without a middle rule are left out of the grouping, so they do not
                        // add to the recomputed totals.
                        Map<BigDecimal, List<VaDetailItemPreviewVo>> groupByAlldayhour = previewVo.getItemVos().stream()
                                .filter(itemPreviewVo -> itemPreviewVo.getShiftMiddleRule() != null)
                                .collect(Collectors.groupingBy(itemPreviewVo -> itemPreviewVo.getShiftMiddleRule().getAlldayhour()));
                        for (Map.Entry<BigDecimal, List<VaDetailItemPreviewVo>> groupByAlldayhourEntry : groupByAlldayhour.entrySet()) {
                            List<VaDetailItemPreviewVo> vaDetailItems = groupByAlldayhourEntry.getValue();
                            BigDecimal sumSecGroup = vaDetailItems.stream().map(item -> item.getApplyTimeSec() == null ? BigDecimal.ZERO :
                                    item.getApplyTimeSec()).reduce(BigDecimal.ZERO, BigDecimal::add);
                            if (sumSecGroup.compareTo(BigDecimal.ZERO) <= 0){
                                LOG.warn("当秒值求和为0，可能导致精度不准：{}", vaDetailItems);
                                continue;
                            }
                            // Each group's seconds are divided by 3600 for hours and by alldayhour
                            // times 3600 for days (zero days when alldayhour is zero). For example,
                            // two 1800-second items with alldayhour 8 give 1 hour and 0.125 days.
                            BigDecimal sumHourGroup = sumSecGroup.divide(DECIMAL_ONE_HOUR_SECONDS, wtcAccuracy, roundingMode);
                            sumHour = sumHour.add(sumHourGroup);
                            BigDecimal allDayHour = groupByAlldayhourEntry.getKey();
                            BigDecimal allDaySeconds = allDayHour.multiply(DECIMAL_ONE_HOUR_SECONDS);
                            BigDecimal sumDayGroup = BigDecimal.ZERO.compareTo(allDaySeconds) == 0 ? BigDecimal.ZERO
                                    : sumSecGroup.divide(allDaySeconds, wtcAccuracy, roundingMode);
                            sumDay = sumDay.add(sumDayGroup);
                            // 分摊天时
                            if (vaDetailItems.size() > 1){
                                BigDecimal sumDayNotLastOne = vaDetailItems.stream().limit(vaDetailItems.size() - 1)
                                        .map(VaDetailItemPreviewVo::getApplyTimeDay)
                                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                                vaDetailItems.get(vaDetailItems.size() - 1).setApplyTimeDay(sumDayGroup.subtract(sumDayNotLastOne));
                                BigDecimal sumHourNotLastOne = vaDetailItems.stream().limit(vaDetailItems.size() - 1)
                                        .map(VaDetailItemPreviewVo::getApplyTimeHour)
                                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                                vaDetailItems.get(vaDetailItems.size() - 1).setApplyTimeHour(sumHourGroup.subtract(sumHourNotLastOne));
                            }
                        }
                        // 将总计结果放到最顶层对象
                        if (sumHour.compareTo(BigDecimal.ZERO) > 0 && sumDay.compareTo(BigDecimal.ZERO) > 0){
                            previewVo.setApplyTimeHour(sumHour);
                            previewVo.setApplyTimeDay(sumDay);
                        }
                    });
                }
                detailList.addAll(previewVos);
            } else {
                if (LOG.isDebugEnabled()){
                    LOG.debug("自定义的特殊假休假方式：{}", specialVaMethodId);
                }
                // Any other method is handed to the SpecialVaExpService plugin. The plugin
                // receives the day's shift, the daily maximum in hours and the method object, and
                // returns lists of time periods.
                HRPluginProxy<SpecialVaExpService> hrPluginProxy = HRPlugInProxyFactory.create(null,
                        SpecialVaExpService.class, "kd.sdk.wtc.wtabm.business.spva.SpecialVaExpService", null);
                ShiftDto shiftDto = ConvertUtils.convertShift(dutyShiftShiftTuple.item2);
                SpecialVaTimeParam req = new SpecialVaTimeParam()
                        .setAttFileBoId(attfileBo)
                        .setShiftDate(WTCDateUtils.toLocalDate(date))
                        .setMaxVaTimeInHour(lactationTimeStorage.getOffTimePerDay())
                        .setSpecialVaTypeDyn(specialVaMethodDyn)
                        .setShiftVid(dutyShiftShiftTuple.item2.getId())
                        .setShiftDto(shiftDto);
                List<List<SpecialVaTimeDto>> calResult = hrPluginProxy.callReplace(vaExpService -> vaExpService.createSubEntry(req));
                Date finalDate = date;
                // Null outer lists are skipped. Every returned period becomes its own preview
                // through the single-period overload, so one day can yield several previews.
                calResult.stream().filter(Objects::nonNull).forEach(extSpvaTypeTimePeriods -> {
                    // 外部哺乳时间也可能拆成多条
                    extSpvaTypeTimePeriods.stream().forEach(timeInfo -> {
                        Tuple<Date, Date> datePeriod = new Tuple<>(WTCDateUtils.toDate(timeInfo.getStartDateTime()),
                                WTCDateUtils.toDate(timeInfo.getEndDateTime()));
                        genLactationVaTimes(detailList, datePeriod, finalDate, baseSetDy, dutyShiftsRanges, dutyShiftShiftTuple.item1.getDateTypeModel());
                    });
                });
            }
        }
        // detailList is empty in the failure branch because rows are only added after a day passes
        // the range check. The error is recorded as DATERANGE at row 0.
        if (anySatisfyDateRange) {
            return BillResponse.success(detailList);
        } else {
            String vaTypeName = dyObject.getString(String.join(".", checkEnum.getType(), "name"));
            String tip = VaKDStringHelper.notSatisfyDateRange(vaTypeName);
            getBillApplyAttr().getBillEntityCheckContext();
            ValidateErrorInfo errorInfo = new ValidateErrorInfo(0, BillValidFailEnum.DATERANGE, Lists.newArrayList(tip));
            Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap = new HashMap<>(16);
            validateErrorInfoMap.put(0, Lists.newArrayList(errorInfo));
            return BillResponse.error(detailList, WTCCollections.modifiableList(tip), validateErrorInfoMap);
        }
    }


    /**
     * Costs one period credited to date with calcCustomVaApplyTime, lets the extension hook
     * replace the result, and appends a preview holding a single item with row sequence 1.
     */
    private VaDetailPreviewVo genLactationVaTimes(List<VaDetailPreviewVo> details, Tuple<Date, Date> datePeriod, Date date,
                                        DynamicObject baseSetDy,
                                        List<Tuple<DutyShift, Shift>> dutyShiftsRanges, DateType dateType){
        SpecialVaTimeDto specialVaTimeDto = new SpecialVaTimeDto(WTCDateUtils.toLocalDateTime(datePeriod.item1),
                WTCDateUtils.toLocalDateTime(datePeriod.item2));
        BillApplyTimeResult standardResult = calcCustomVaApplyTime(baseSetDy, dutyShiftsRanges,
                datePeriod.item1, datePeriod.item2, date);
        BillApplyTimeResult billApplyTimeResult = VaInfoService.onVaCalTimesExt(attfileBo, dyObject, baseSetDy,
                dutyShiftsRanges, specialVaTimeDto, standardResult);
        if (billApplyTimeResult == null) {
            billApplyTimeResult = standardResult;
        }
        long dateTypeId = getDateTypeId(dateType);
        VaDetailPreviewVo view = new VaDetailPreviewVo()
                .setDate(date)
                .setApplyTimeHour(billApplyTimeResult.getValHour())
                .setApplyTimeDay(billApplyTimeResult.getValDay())
                .setUnit(billApplyTimeResult.getUnit())
                .setDateType(dateTypeId);
        VaDetailItemPreviewVo itemVo = new VaDetailItemPreviewVo()
                .setDate(date)
                .setDateTypeId(dateTypeId)
                .setStartTime(datePeriod.item1)
                .setEndTime(datePeriod.item2)
                .setApplyTimeHour(billApplyTimeResult.getValHour())
                .setApplyTimeDay(billApplyTimeResult.getValDay())
                .setUnit(billApplyTimeResult.getUnit())
                .setRowSeq(1);
        view.getItemVos().add(itemVo);
        details.add(view);
        return view;
    }

    /**
     * Returns 0 when the date type or its id is absent, so previews always get a numeric date
     * type.
     */
    private static long getDateTypeId(DateType dateType) {
        long dateTypeId = 0L;
        if (dateType != null && dateType.getId() != null){
            dateTypeId = dateType.getId();
        }
        return dateTypeId;
    }

    /**
     * 自定义哺乳假生成明细
     * @param naturalDate  自然日期
     * @param baseSetDy    假勤基础配置基础配置
     * @param dutyShiftsRanges 排班信息
     * @param lactationTimeStorage 哺乳假扩展存储信息
     * @param needReGenTime 是否需要需要重新获取时间
     * @param dateType 日期类型
     * @return 明细预览结果，失败时返回校验信息
     */
    private BillResponse genLactationVaTimes(Date naturalDate, DynamicObject baseSetDy,
                                     List<Tuple<DutyShift, Shift>> dutyShiftsRanges,
                                     VaLactationTimeStorage lactationTimeStorage, DateType dateType,
                                     DynamicObjectCollection detailColl,
                                     boolean needReGenTime) {
        // Builds one preview for naturalDate from up to five stored slots. A slot start of -1
        // marks an unused slot, and the first failing slot returns its error instead of a partial
        // result.
        List<VaDetailItemPreviewVo> itemVos = new ArrayList<>(10);
        // 已有明细按自然日分组
        Map<String, List<DynamicObject>> dateAndDetailDy = new HashMap<>(16);
        if (WTCCollections.isNotEmpty(detailColl)){
            for (DynamicObject dynamicObject : detailColl) {
                Date vaEntryDate = dynamicObject.getDate("vaentrystarttime");
                if (vaEntryDate == null){
                    continue;
                }
                List<DynamicObject> detailInOneDay = dateAndDetailDy.computeIfAbsent(getDateStartStr(vaEntryDate),
                        val -> new ArrayList(10));
                detailInOneDay.add(dynamicObject);
            }
        }
        // 当日第1段自定义
        if (lactationTimeStorage.getTimeStartOne() != -1) {
            // The slot number is used both as the position of the stored row to reuse and as the
            // item's row sequence.
            Tuples.Tuple2<Date, Date> customDate = getCustomDate(naturalDate,
                    lactationTimeStorage.getTimeStartOne(),
                    lactationTimeStorage.getTimeEndOne(),
                    dateAndDetailDy,
                    needReGenTime, 1);
            BillResponse billResponse = checkAndCalCustomVaApplyTime(dutyShiftsRanges,
                    customDate.item1, customDate.item2, naturalDate, baseSetDy,
                    dateType, 1);
            if (!billResponse.isSuccess()){
                return billResponse;
            }
            itemVos.add((VaDetailItemPreviewVo)billResponse.getData());
        }
        // 当日第2段自定义
        if (lactationTimeStorage.getTimeStartTwo() != -1) {
            Tuples.Tuple2<Date, Date> customDate = getCustomDate(naturalDate,
                    lactationTimeStorage.getTimeStartTwo(),
                    lactationTimeStorage.getTimeEndTwo(),
                    dateAndDetailDy,
                    needReGenTime, 2);
            BillResponse billResponse = checkAndCalCustomVaApplyTime(dutyShiftsRanges, customDate.item1, customDate.item2,
                    naturalDate, baseSetDy, dateType, 2);
            if (!billResponse.isSuccess()){
                return billResponse;
            }
            itemVos.add((VaDetailItemPreviewVo)billResponse.getData());
        }
        // 当日第3段自定义
        if (lactationTimeStorage.getTimeStartThree() != -1) {
            Tuples.Tuple2<Date, Date> customDate = getCustomDate(naturalDate,
                    lactationTimeStorage.getTimeStartThree(),
                    lactationTimeStorage.getTimeEndThree(),
                    dateAndDetailDy,
                    needReGenTime, 3);
            BillResponse billResponse = checkAndCalCustomVaApplyTime(dutyShiftsRanges, customDate.item1, customDate.item2,
                    naturalDate, baseSetDy, dateType, 3);
            if (!billResponse.isSuccess()){
                return billResponse;
            }
            itemVos.add((VaDetailItemPreviewVo)billResponse.getData());
        }
        // 当日第4段自定义
        if (lactationTimeStorage.getTimeStartFour() != -1) {
            Tuples.Tuple2<Date, Date> customDate = getCustomDate(naturalDate,
                    lactationTimeStorage.getTimeStartFour(),
                    lactationTimeStorage.getTimeEndFour(),
                    dateAndDetailDy,
                    needReGenTime, 4);
            BillResponse billResponse = checkAndCalCustomVaApplyTime(dutyShiftsRanges, customDate.item1, customDate.item2,
                    naturalDate, baseSetDy, dateType, 4);
            if (!billResponse.isSuccess()){
                return billResponse;
            }
            itemVos.add((VaDetailItemPreviewVo)billResponse.getData());
        }
        // 当日第5段自定义
        if (lactationTimeStorage.getTimeStartFive() != -1) {
            Tuples.Tuple2<Date, Date> customDate = getCustomDate(naturalDate,
                    lactationTimeStorage.getTimeStartFive(),
                    lactationTimeStorage.getTimeEndFive(),
                    dateAndDetailDy,
                    needReGenTime, 5);
            BillResponse billResponse = checkAndCalCustomVaApplyTime(dutyShiftsRanges, customDate.item1, customDate.item2,
                    naturalDate, baseSetDy, dateType, 5);
            if (!billResponse.isSuccess()){
                return billResponse;
            }
            itemVos.add((VaDetailItemPreviewVo)billResponse.getData());
        }
        List<VaDetailPreviewVo> resultList = new ArrayList<>(10);
        long dateTypeId = getDateTypeId(dateType);
        // The preview's totals are set by adjustApplyTime from its item list. genVaSubEntity may
        // later overwrite them with the regrouped totals.
        VaDetailPreviewVo view = new VaDetailPreviewVo()
                .setDate(naturalDate)
                .setUnit(baseSetDy.getString("unit"))
                .setDateType(dateTypeId)
                .setItemVos(itemVos);
        view.adjustApplyTime();
        resultList.add(view);
        return BillResponse.success(resultList);
    }

    /**
     * 获取自定义时段上的结果
     * @param naturalDate 自然日期
     * @param timeStart 开始时间
     * @param timeEnd 结束时间
     * @param dateAndDetailDy 按自然日分组的已有明细
     * @param needReGenTime
     * @param indexMatch
     * @return
     */
    private Tuples.Tuple2<Date, Date> getCustomDate(Date naturalDate, int timeStart, int timeEnd,
                                                    Map<String, List<DynamicObject>> dateAndDetailDy,
                                                    boolean needReGenTime, int indexMatch) {
        // 如果无需重新获取时间，则从单据原数据中获取，获取不到则提示失败信息
        if (needReGenTime) {
            // Slot times are seconds from naturalDate. For example, 32400 and 36000 give 09:00 to
            // 10:00 when naturalDate is at midnight.
            Date startDate = WTCDateUtils.add(naturalDate, Calendar.SECOND, timeStart);
            Date endDate = WTCDateUtils.add(naturalDate, Calendar.SECOND, timeEnd);
            return new Tuples.Tuple2<>(startDate, endDate);
        } else {
            String failMatchTip = ResManager.loadKDString("检测到日期范围或时间范围变动，请生成休假明细。", "VaEntityCheckService_17",
                    "wtc-wtabm-business", new Object[0]);
            // Without regeneration, slot n reuses the start and end of the n-th stored row of that
            // day. A missing day, row or time throws the prompt to regenerate the details.
            List<DynamicObject> detailInOneDay = dateAndDetailDy.get(getDateStartStr(naturalDate));
            if (WTCCollections.isEmpty(detailInOneDay)){
                throw new KDBizException(failMatchTip);
            }
            Optional<DynamicObject> matchDetailDyOptional = WTCCollectionIndexUtil.getEleFromList(detailInOneDay, indexMatch - 1);
            if (!matchDetailDyOptional.isPresent()){
                throw new KDBizException(failMatchTip);
            }
            DynamicObject matchDetailDy = matchDetailDyOptional.get();
            Date vaStartTime = matchDetailDy.getDate("vaentrystarttime");
            Date vaEndTime = matchDetailDy.getDate("vaentryendtime");
            if (vaStartTime == null || vaEndTime == null){
                throw new KDBizException(failMatchTip);
            }
            return new Tuples.Tuple2<>(vaStartTime, vaEndTime);
        }
    }

    /**
     * Returns an empty string for null, which never matches a grouped date key.
     */
    private String getDateStartStr(Date date){
        if (date == null){
            return "";
        }
        return WTCDateUtils.format(WTCDateUtils.toLocalDate(date), "yyyy-MM-dd");
    }

    /**
     * 按个别时段申请休假，结果校验
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @param naturalDate 自然日，未匹配到班次时作为归属日期
     * @param baseSetDy 假勤基础配置
     * @return BillResponse
     */
    protected BillResponse checkAndCalCustomVaApplyTime(List<Tuple<DutyShift, Shift>> dutyShiftsRanges, Date startDate,
                                                        Date endDate, Date naturalDate, DynamicObject baseSetDy,
                                                        DateType dateType, int rowIndex) {
        // Finds the shift whose span from its last start to its last end overlaps the requested
        // period. The end moves one day forward for shifts ending next day.
        Date matchShiftDate = null;
        for (Tuple<DutyShift, Shift> shiftTuple : dutyShiftsRanges) {
            Date rosterDate = shiftTuple.item1.getRosterDate();
            Date rosterStart = DateUtils.addSeconds(rosterDate, shiftTuple.item2.getLastShiftStartDate());
            Date rosterEnd = DateUtils.addSeconds(rosterDate, shiftTuple.item2.getLastShiftEndDate());
            if (RefDateType.NEXTDAY.code.equals(shiftTuple.item2.getLastRefEndDay())) {
                rosterEnd = DateUtils.addDays(rosterEnd, 1);
            }
            // Stops at the first shift starting after the period ends, which relies on the list
            // ascending by roster date.
            if (rosterStart.after(endDate)) {
                break;
            }
            if (WTCDateUtils.getDateInsectionTimes(rosterStart, rosterEnd, startDate, endDate) != 0) {
                // A second overlapping shift rejects the period with a CROSSSHIFT error, so one
                // time-based period can never span two shifts.
                if (matchShiftDate != null) {
                    String failMsg = ResManager.loadKDString("按时分申请不允许跨班次提休假单。", "BillCommonCheckHelper_31",
                            "wtc-wtabm-business", new Object[0]);
                    List<ValidateErrorInfo> errorInfos = WTCCollections.modifiableList(new ValidateErrorInfo(0,
                            BillValidFailEnum.CROSSSHIFT, WTCCollections.modifiableList(failMsg)));
                    Map<Integer, List<ValidateErrorInfo>> validErrorInfoMap =
                            WTCCollections.modifiableMap(0, errorInfos);
                    return BillResponse.error(null, Lists.newArrayList(failMsg), validErrorInfoMap);
                } else {
                    matchShiftDate = rosterDate;
                }
            }
        }
        // With no overlapping shift, the period is credited to the natural date.
        if (matchShiftDate == null) {
            matchShiftDate = naturalDate;
        }
        // 再进扩展点处理
        SpecialVaTimeDto specialVaTimeDto = new SpecialVaTimeDto(WTCDateUtils.toLocalDateTime(startDate),
                WTCDateUtils.toLocalDateTime(endDate));
        BillApplyTimeResult standardTimeResult = calcCustomVaApplyTime(baseSetDy, dutyShiftsRanges,
                startDate, endDate, matchShiftDate);
        BillApplyTimeResult billApplyTimeResult = VaInfoService.onVaCalTimesExt(attfileBo, dyObject, baseSetDy,
                dutyShiftsRanges, specialVaTimeDto, standardTimeResult);
        if (billApplyTimeResult == null) {
            billApplyTimeResult = standardTimeResult;
        }
        VaDetailItemPreviewVo itemVo = generateItemVo(billApplyTimeResult, matchShiftDate, dateType, startDate, endDate, rowIndex);
        // The middle rule of the matched day's shift is attached so genVaSubEntity can group items
        // by alldayhour. It is null when no shift exists on that date.
        itemVo.setShiftMiddleRule(getAllDayHour(matchShiftDate, dutyShiftsRanges));
        return BillResponse.success(itemVo);
    }

    /**
     * Returns the middle rule of the first shift on the same date, or null when there is none or
     * the list is null.
     */
    private ShiftMiddleRule getAllDayHour(Date date, List<Tuple<DutyShift, Shift>> dutyShiftsRanges){
        if (dutyShiftsRanges == null){
            LOG.warn("获取排班信息失败：{}", date);
            return null;
        }
        return dutyShiftsRanges.stream().filter(dutyShiftShiftTuple -> dutyShiftShiftTuple.item1 != null
                        && dutyShiftShiftTuple.item1.getRosterDate() != null
                        && date != null
                        && dutyShiftShiftTuple.item2 != null)
                .filter(dutyShiftShiftTuple -> WTCDateUtils.isSameDate(dutyShiftShiftTuple.item1.getRosterDate(), date))
                .map(dutyShiftShiftTuple -> dutyShiftShiftTuple.item2.getShiftMiddleRule())
                .findFirst().orElse(null);
    }

    /**
     * Copies seconds as well as hours and days, since the regrouping in genVaSubEntity sums the
     * seconds.
     */
    private static VaDetailItemPreviewVo generateItemVo(BillApplyTimeResult billApplyTimeResult, Date ownDate,
                                                 DateType dateType, Date startDate, Date endDate, int rowSeq) {
        long dateTypeId = getDateTypeId(dateType);
        VaDetailItemPreviewVo itemVo = new VaDetailItemPreviewVo()
                .setDate(ownDate)
                .setDateTypeId(dateTypeId)
                .setStartTime(startDate)
                .setEndTime(endDate)
                .setApplyTimeHour(billApplyTimeResult.getValHour())
                .setApplyTimeDay(billApplyTimeResult.getValDay())
                .setApplyTimeSec(billApplyTimeResult.getValSec())
                .setUnit(billApplyTimeResult.getUnit())
                .setRowSeq(rowSeq);
        return itemVo;
    }

    /**
     * Off-non-plan days use the whole calendar day, from offset 0 to 86400 seconds. Other days use
     * the last shift start and end, with the end moved a day forward when it refers to the next
     * day.
     */
    private static Tuple<Date, Date> getStartEndDate(long spVaMethod,
                                              VaLactationTimeStorage lactationTimeStorage,
                                              Tuple<DutyShift, Shift> dutyShiftShiftTuple) {
        Date rosterDate = dutyShiftShiftTuple.item1.getRosterDate();
        int lastShiftStart = dutyShiftShiftTuple.item2.getOffNonPlan() ? 0 : dutyShiftShiftTuple.item2.getLastShiftStartDate();
        int lastShiftEndDate = dutyShiftShiftTuple.item2.getOffNonPlan() ? 24 * 3600 : dutyShiftShiftTuple.item2.getLastShiftEndDate();
        Date shiftStartDate = new Date(rosterDate.getTime() + lastShiftStart * 1000L);
        Date shiftEndDate = new Date(rosterDate.getTime() + lastShiftEndDate * 1000L);
        if (StringUtils.equals(dutyShiftShiftTuple.item2.getLastRefEndDay(), RefDateType.NEXTDAY.code)) {
            shiftEndDate = DateUtils.addDays(shiftEndDate, 1);
        }
        BigDecimal offTimePerDay = lactationTimeStorage.getOffTimePerDay();
        // offTimePerDay is in hours and is turned into milliseconds (times 3600000, rounded to
        // whole units), because it is added to and subtracted from getTime values. For example,
        // 1.5 becomes 5400000.
        BigDecimal offTimeSecondDecimal =
                offTimePerDay.multiply(BigDecimal.valueOf(3600000L)).setScale(0, RoundingMode.HALF_UP);
        long offTimeSeconds = offTimeSecondDecimal.longValue();
        // For a 09:00–18:00 shift and 1 hour, late arrival gives 09:00–10:00 and early leave gives
        // 17:00–18:00. Either end is clamped to the shift bounds when the allowance is longer than
        // the shift.
        if (NumberUtils.compare(spVaMethod, BaseSetTimeBreastDayTypeEnum.COME_LATE.id) == 0) {
            Date endDate = new Date(shiftStartDate.getTime() + offTimeSeconds);
            if (endDate.after(shiftEndDate)) {
                endDate = shiftEndDate;
            }
            return new Tuple<>(shiftStartDate, endDate);
        } else {
            Date startDate = new Date(shiftEndDate.getTime() - offTimeSeconds);
            if (startDate.before(shiftStartDate)) {
                startDate = shiftStartDate;
            }
            return new Tuple<>(startDate, shiftEndDate);
        }
    }

    /**
     * Each of start and end that falls before bornDate or after lactationEnd is added to the
     * message, joined by "~". Success means neither was added, though the message and error map
     * are filled either way.
     */
    public static BillResponse getDateRangeTips(Date startdate, Date enddate, Date lactationEnd, Date bornDate) {
        BillResponse response = new BillResponse();
        StringJoiner joiner = new StringJoiner("~");
        if (startdate.before(bornDate) || startdate.after(lactationEnd)) {
            joiner.add(WTCDateUtils.date2Str(startdate, "yyyy-MM-dd"));
        }
        if (enddate.before(bornDate) || enddate.after(lactationEnd)) {
            joiner.add(WTCDateUtils.date2Str(enddate, "yyyy-MM-dd"));
        }
        response.setSuccess(joiner.length() == 0);
        ArrayList<String> msgs = Lists.newArrayList(ResManager.loadKDString("%s超出休假有效范围，请调整后再操作。",
                "VaEntityCheckService_12", "wtc-wtabm-business", new Object[]{joiner.toString()}));
        response.setMessage(msgs);
        List<ValidateErrorInfo> errInfos = WTCCollections.modifiableList(new ValidateErrorInfo(0,
                BillValidFailEnum.LACTATION_RANGE, msgs));
        Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap =
                WTCCollections.modifiableMap(0, errInfos);
        response.setValidateErrorInfoMap(validateErrorInfoMap);
        return response;
    }

    /**
     * 自定义规则时间计算，已废弃，返回零时长
     * @param baseSetDyn
     * @param dutyShiftsRange
     * @param startDate
     * @param endDate
     * @param ownDate
     * @return
     */
    @Deprecated
    public static BillApplyTimeResult calCustomVaApplyTime(DynamicObject baseSetDyn,
                                                List<Tuple<DutyShift, Shift>> dutyShiftsRange, Date startDate, Date endDate, Date ownDate) {

        // Only the unit is read; callers always get zero hours and days.
        String unit = baseSetDyn.getString("unit");

        return new BillApplyTimeResult(unit, BigDecimal.ZERO, BigDecimal.ZERO);

    }

    /**
     * 自定义规则时间计算(扣除休息段)
     * @param baseSetDyn
     * @param dutyShiftsRange
     * @param startDate
     * @param endDate
     * @param ownDate
     * @return
     */
    public BillApplyTimeResult calcCustomVaApplyTime(DynamicObject baseSetDyn,
                                                          List<Tuple<DutyShift, Shift>> dutyShiftsRange, Date startDate, Date endDate, Date ownDate) {
        String unit = baseSetDyn.getString("unit");
        String specialVaType = baseSetDyn.getString("specialdaytype");
        boolean isSpecialVaType = baseSetDyn.getBoolean("isspecialholiday");
        List<BillApplyDayTime> detailList = WTCCollections.modifiableEmptyList();
        // Lactation leave counts overtime periods even when overtime is otherwise excluded.
        boolean isLactationType = isSpecialVaType && StringUtils
                .equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, specialVaType);
        BigDecimal entryVaTimeSec = BigDecimal.ZERO;
        BigDecimal entryVaTimeHour = BigDecimal.ZERO;
        BigDecimal entryVaTimeDay = BigDecimal.ZERO;
        // The roster tuples are indexed by date so each rest day can look up the previous day's
        // shift.
        Map<Date, Tuple<DutyShift, Shift>> dutyShiftsRangeMap =
                dutyShiftsRange.stream().collect(Collectors.toMap(duty -> duty.item1.getRosterDate(), duty -> duty, (d1, d2) -> d1));
        for (Tuple<DutyShift, Shift> dutyShiftTuple : dutyShiftsRange) {
            Date rosterDate = dutyShiftTuple.item1.getRosterDate();
            boolean satisfyDateRange = isSatisfyDateRange(billAutoOperator, this.getBillApplyAttr().getBillEntityCheckContext(), rosterDate);
            // 自定义请假时间处理
            BigDecimal sumSec = BigDecimal.ZERO;
            BigDecimal sumHour = BigDecimal.ZERO;
            BigDecimal sumDay = BigDecimal.ZERO;
            if (satisfyDateRange){
                ShiftMiddleRule shiftMiddleRule = dutyShiftTuple.item2.getShiftMiddleRule();
                List<ShiftDetail> shiftDetails = dutyShiftTuple.item2.getShiftDetailList();
                BigDecimal dateInsectionTimes = BigDecimal.ZERO;
                if (LOG.isDebugEnabled()) {
                    LOG.debug("【休假申请时长计算】start calApplyTimes for customer method startDate:{}, ownDate:{}", startDate,
                            ownDate);
                }
                // Off-non-plan days and shifts without details count the overlap of the request
                // with the whole calendar day.
                if (dutyShiftTuple.item2.getOffNonPlan() || CollectionUtils.isEmpty(shiftDetails)) {
                    Date shiftStartDate = WTCDateUtils.getDayStart(dutyShiftTuple.item1.getRosterDate());
                    Date shiftEndDate = WTCDateUtils.addDays(shiftStartDate, 1);
                    // A day ending at or before the request start is skipped entirely, adding
                    // neither time nor a detail row.
                    if (!shiftEndDate.after(startDate)) {
                        continue;
                    }
                    // When the previous day's shift is not off-non-plan and ends next day, this
                    // day's span starts at that end. The time after midnight that belongs to the
                    // previous day's shift is then not counted again here.
                    Date prevDay = WTCDateUtils.addDays(WTCDateUtils.getDayStart(rosterDate), -1);
                    Tuple<DutyShift, Shift> prev = dutyShiftsRangeMap.get(prevDay);
                    Date prevEndDateTime = null;
                    if (prev != null) {
                        boolean prevOffNonPlan = prev.item2.getOffNonPlan();
                        boolean prevIsCrossDay = StringUtils.equals(RefDateType.NEXTDAY.code, prev.item2.getLastRefEndDay());
                        if (!prevOffNonPlan && prevIsCrossDay) {
                            int lastShiftEndDate = prev.item2.getLastShiftEndDate();
                            prevEndDateTime = WTCDateUtils.getDate(WTCDateUtils.addDays(prev.item1.getRosterDate(), 1), lastShiftEndDate);
                        }
                    }
                    if (prevEndDateTime != null && prevEndDateTime.after(shiftStartDate)) {
                        shiftStartDate = prevEndDateTime;
                    }
                    long shiftInsectionTimes =
                            WTCDateUtils.getDateInsectionTimes(startDate, endDate, shiftStartDate, shiftEndDate);
                    dateInsectionTimes = dateInsectionTimes.add(BigDecimal.valueOf(shiftInsectionTimes));
                } else {
                    boolean isContainOverTime = baseSetDyn.getBoolean("iscontainovertime");
                    String timeCalcType = baseSetDyn.getString("timecalctype");
                    for (ShiftDetail detail : shiftDetails) {
                        // 休息段不参与计算
                        // 且仅按班次计算时不计算加班段
                        if (StringUtils.equalsAny(detail.getOutWorkType(), OutWorkType.BREAK.code) || (!isContainOverTime
                                && StringUtils.equals(detail.getOutWorkType(), OutWorkType.OT.code)
                                && StringUtils.equals("A", timeCalcType)) && !isLactationType) {
                            continue;
                        }
                        Date detailStartDate = ShiftParseUtil.getRosterStartDate(detail, rosterDate);
                        Date detailEndDate = ShiftParseUtil.getRosterDetailEndDate(detail, rosterDate);
                        long shiftDetailInsectionTimes =
                                WTCDateUtils.getDateInsectionTimes(startDate, endDate, detailStartDate, detailEndDate);
                        dateInsectionTimes = dateInsectionTimes.add(BigDecimal.valueOf(shiftDetailInsectionTimes));
                    }
                }
                // Seconds become hours, and hours become days through alldayhour. For example,
                // 5400 seconds gives 1.5 hours and 0.1875 days with alldayhour 8; with a null or
                // zero alldayhour, days stay zero.
                sumSec = dateInsectionTimes;
                sumHour = dateInsectionTimes.divide(DECIMAL_ONE_HOUR_SECONDS, wtcAccuracy, roundingMode);
                if (shiftMiddleRule.getAlldayhour() != null && BigDecimal.ZERO.compareTo(shiftMiddleRule.getAlldayhour()) != 0) {
                    sumDay = sumHour.divide(shiftMiddleRule.getAlldayhour(), wtcAccuracy, roundingMode);
                }
                // 组装结果
                BillApplyDayTime detail = createBillApplyDayTime(satisfyDateRange, rosterDate, sumDay, sumHour, unit);
                // Seconds are kept on each detail and on the total so later grouping can recompute
                // hours and days from unrounded seconds.
                detail.setValSec(sumSec);
                detailList.add(detail);
            }
            // Days outside the allowed range add zero, because the sums are only filled inside the
            // range branch.
            entryVaTimeSec = entryVaTimeSec.add(sumSec);
            entryVaTimeHour = entryVaTimeHour.add(sumHour);
            entryVaTimeDay = entryVaTimeDay.add(sumDay);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("end calApplyTimes for customer entryVaTimeHour :{}, entryVaTimeDay :{}", entryVaTimeHour,
                    entryVaTimeDay);
        }
        BillApplyTimeResult billApplyTimeResult = new BillApplyTimeResult(unit, entryVaTimeHour, entryVaTimeDay);
        billApplyTimeResult.setDayTimeDetails(detailList);
        billApplyTimeResult.setValSec(entryVaTimeSec);
        return billApplyTimeResult;
    }

    /**
     * Builds a per-day row whose satisfyDateRange flag later decides whether any day of the
     * request falls in the allowed range.
     */
    private static BillApplyDayTime createBillApplyDayTime(boolean satisfyDateRange, Date rosterDate, BigDecimal valDay,
            BigDecimal valHour, String unit) {
        BillApplyDayTime detail = new BillApplyDayTime();
        detail.setUnit(unit);
        detail.setValHour(valHour);
        detail.setValDay(valDay);
        detail.setRosterDate(rosterDate);
        detail.setSatisfyDateRange(satisfyDateRange);
        return detail;
    }


    /**
     * 初始化哺乳假扩展字段
     * @param attPersonId 员工id
     * @param matchBaseSet 匹配的休假基础配置
     * @return 哺乳假扩展字段储存对象
     */
    public static VaLactationTimeStorage generateLactationInfo(long attPersonId, DynamicObject matchBaseSet) {
        // Fills lactation data from the person's fertility info. With no info, or zero children or
        // no birthday, it returns an empty storage object.
        VaLactationTimeStorage timeStorage = new VaLactationTimeStorage();
        Map<Long, Map<String, Object>> personInfoMap = AttendPersonServiceImpl.getInstance()
                .queryFertilityInfoByPersonId(Collections.singletonList(attPersonId), null);
        Map<String, Object> personInfo = personInfoMap.get(attPersonId);
        if (personInfo == null) {
            return timeStorage;
        }
        int childrenNumber = (Integer)personInfo.get("childrennumber");
        Date bornDate = (Date)personInfo.get("birthday");
        if (childrenNumber !=0 && bornDate != null){
            timeStorage.setFetuses(childrenNumber);
            timeStorage.setBornDate(WTCDateUtils.date2Str(bornDate,"yyyy-MM-dd"));
            // The lactation end is the birthday plus breasttime months, so a breasttime of 12 ends
            // it one year after the birth date.
            LocalDate date = WTCDateUtils.toLocalDate(bornDate).plus(matchBaseSet.getInt("breasttime"), ChronoUnit.MONTHS);
            String endDateStr = WTCDateUtils.format(date);
            timeStorage.setLactationEndDate(endDateStr);
            // The daily allowance comes from the breast-time row matching the child count, rounded
            // to two decimals. It stays unset when no row matches.
            Optional<Tuple<BigDecimal, String>> tuple = analysisVaBaseSet(matchBaseSet, childrenNumber);
            tuple.ifPresent(bigDecimalStringTuple -> timeStorage
                    .setOffTimePerDay(bigDecimalStringTuple.item1.setScale(2,RoundingMode.HALF_UP)));
            return timeStorage;
        }else {
            return timeStorage;
        }
    }

    public static Optional<Tuple<BigDecimal, String>> analysisVaBaseSet(DynamicObject vaBaseSet, int childrenNum) {
        DynamicObjectCollection collection = vaBaseSet.getDynamicObjectCollection("wtp_vabasesetbreast");
        // 当超出设置的范围以最大范围处理
        int needRow = Math.min(collection.size() - 1, childrenNum - 1);
        if (collection.isEmpty() || needRow == -1) {
            return Optional.empty();
        }
        DynamicObject matchRow = collection.get(needRow);
        return Optional.of(new Tuple<>(matchRow.getBigDecimal("offtimeperday"), matchRow.getString("offtimeunit")));
    }

    @Override
    public BillResponse checkAdviceAndAfter() {
        return super.checkAdviceAndAfter();
    }

    @Override
    public BillResponse checkApplyTime(BillApplyTimeResult applyTimeResult) {
        // The date-range check runs first, then the inherited time checks. The span and method
        // checks are skipped when only the duration is being calculated.
        BillResponse response = checkApplyDayTime(applyTimeResult);
        if (!response.isSuccess()) {
            return response;
        }
        if (!this.onlyCalVaApplyTime){
            response = checkApplySpan(applyTimeResult);
        }
        return response;
    }

    private BillResponse checkApplyDayTime(BillApplyTimeResult applyTimeResult) {
        List<BillApplyDayTime> dayTimeDetails = applyTimeResult.getDayTimeDetails();
        // Fails with DATERANGE when day details exist but none is flagged in range. With no
        // details at all, the check goes straight to the inherited check.
        if (WTCCollections.isNotEmpty(dayTimeDetails)) {
            List<BillApplyDayTime> satisfyDateRange = dayTimeDetails.stream().filter(BillApplyDayTime::getSatisfyDateRange).collect(Collectors.toList());
            if (WTCCollections.isEmpty(satisfyDateRange)) {
                String vaTypeName = dyObject.getString(String.join(".", checkEnum.getType(), "name"));
                String message = VaKDStringHelper.notSatisfyDateRange(vaTypeName);
                List<ValidateErrorInfo> errInfos = WTCCollections.modifiableList(new ValidateErrorInfo(0,
                        BillValidFailEnum.DATERANGE, WTCCollections.modifiableList(message)));
                Map<Integer, List<ValidateErrorInfo>> validErrorInfoMap =
                        WTCCollections.modifiableMap(0, errInfos);
                return BillResponse.error("", WTCCollections.modifiableList(message), validErrorInfoMap);
            }
        }
        return super.checkApplyTime(applyTimeResult);
    }

    @Override
    public BillResponse checkApplyTime(BigDecimal applyTime) {
        // Inherited checks come first, then the maximum-duration check. The data of the last
        // response is passed on in the success result.
        BillResponse billResponse = super.checkApplyTime(applyTime);
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        billResponse = checkMaxApplyTime(applyTime);
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        return BillResponse.success(billResponse.getData());
    }

    public void setCheckApplySpan(boolean checkApplySpan) {
        this.checkApplySpan = checkApplySpan;
    }

    private BillResponse checkApplySpan(BillApplyTimeResult applyTimeResult) {
        if (!checkApplySpan) {
            return BillResponse.success();
        }
        BillResponse billResponse = checkApplyMethod();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // A matching leave rule is required. Its quota flag decides whether the deduction rule's
        // lower limit or the base configuration's step defines the unit span.
        DynamicObject rule = this.getMatchRule();
        if (rule == null) {
            String errorMsg = ResManager.loadKDString("未查找到休假规则。", "VaInfoService_5",
                    "wtc-wtabm-formplugin", new Object[0]);
            return BillResponse.error(null, Lists.newArrayList(errorMsg));
        }
        Date startDate = dyObject.getDate(checkEnum.getStartDate());
        Date endDate = dyObject.getDate(checkEnum.getEndDate());
        startDate = getDate(startDate);
        endDate = getDate(endDate);
        long type = dyObject.getLong(checkEnum.getType() + ".id");
        Map<Date, DynamicObject> baseSetDyMap =
                billAutoOperator.getBaseSetDy(attfileBo, startDate, endDate, type);
        // Uses whichever base configuration the map yields first for the range.
        DynamicObject baseSetDy = baseSetDyMap.entrySet().iterator().next().getValue();
        boolean isQuota = rule.getBoolean("isquota");
        BigDecimal applySpan = BigDecimal.ZERO;
        String unit = null;
        String errorMsg = null;
        BigDecimal applyTime = BigDecimal.ZERO;
        if (isQuota) {
            Long deductruleBoID = rule.getLong("deductrule.id");
            // 按生效版本日期取扣减规则历史版本
            Date useVersionDate = VaBaseService.getInstance().getUseVersionDate(dyObject, checkEnum);
            DynamicObject[] vaRuleHisList = TimeSeqEntityGenerateUtils.getHisDyArr("wtp_qtdeducrule",
                    Sets.newHashSet(deductruleBoID), WTCDateUtils.toLocalDate(useVersionDate),
                    WTCDateUtils.toLocalDate(useVersionDate));
            DynamicObject deductrule =
                    vaRuleHisList != null && vaRuleHisList.length > 0 ? vaRuleHisList[0] : null;
            if (deductrule != null && deductrule.getBigDecimal("lowerlimit") != null) {
                applySpan = deductrule.getBigDecimal("lowerlimit");
                applySpan = applySpan == null ? BigDecimal.ZERO : applySpan.setScale(2, RoundingMode.HALF_UP);
                unit = deductrule.getString("unit");
                rule.getString("vatype.name");
                String timeWithUnit;
                // Deduction unit "D" compares the day value and is mapped to unit "A"; any other
                // unit compares hours as "B". The unit also chooses the day or hour wording of the
                // message.
                if (StringUtils.equals(unit, "D")) {
                    unit = "A";
                    applyTime = applyTimeResult.getValDay();
                    timeWithUnit = String.format(Locale.ROOT,
                            ResManager.loadKDString("%1$s天", "BillCommonCheckHelper_5", "wtc-wtabm-business", new Object[0]),
                            applySpan);
                } else {
                    unit = "B";
                    applyTime = applyTimeResult.getValHour();
                    timeWithUnit = String.format(Locale.ROOT,
                            ResManager.loadKDString("%1$s小时", "BillCommonCheckHelper_13", "wtc-wtabm-business", new Object[0]),
                            applySpan);
                }
                errorMsg = String.format(
                        ResManager.loadKDString("申请时长不符合单位时长%1$s的整数倍。", "VaEntityCheckService_11", "wtc-wtabm-business",
                                new Object[0]),
                        timeWithUnit);
            }
        }
        // When quota gives no lower limit, the base configuration's applyspan is used. If
        // isapplyspan is off, the check passes right away.
        if (BigDecimal.ZERO.compareTo(applySpan) == 0) {
            boolean isApplySpan = baseSetDy.getBoolean("isapplyspan");
            if (!isApplySpan) {
                return BillResponse.success(applyTime);
            }
            applySpan = baseSetDy.getBigDecimal("applyspan");
            applySpan = applySpan == null ? BigDecimal.ZERO : applySpan.setScale(2, RoundingMode.HALF_UP);
            applyTime = applyTimeResult.getTimeByUnit();
            if (LOG.isDebugEnabled()) {
                LOG.debug("获取单位时长数值：applySpan:{}, applyTime:{}", applySpan, applyTime);
            }
            unit = baseSetDy.getString(checkEnum.getApplyBillBaseSetEnum().getUnit());
            errorMsg = ResManager.loadKDString("申请时长不符合单位时长%1$s的整数倍。", "VaEntityCheckService_11", "wtc-wtabm-business",
                    new Object[0]);
        }
        // Both values are rounded to two decimals before the remainder test. For example, span 0.5
        // with 1.25 leaves 0.25 and fails, while 1.50 passes.
        applyTime = applyTime.setScale(2, RoundingMode.HALF_UP);
        if (applySpan != null && BigDecimal.ZERO.compareTo(applySpan) < 0) {
            String timeWithUnit;
            if (StringUtils.equals(unit, "A")) {
                timeWithUnit = String.format(Locale.ROOT,
                        ResManager.loadKDString("%1$s天", "BillCommonCheckHelper_5", "wtc-wtabm-business", new Object[0]), applySpan);
            } else {
                timeWithUnit = String.format(Locale.ROOT,
                        ResManager.loadKDString("%1$s小时", "BillCommonCheckHelper_13", "wtc-wtabm-business", new Object[0]),
                        applySpan);
            }
            BigDecimal[] remainder = applyTime.divideAndRemainder(applySpan);
            if (BigDecimal.ZERO.compareTo(remainder[1]) < 0) {
                errorMsg = String.format(errorMsg, timeWithUnit);
                List<String> list = WTCCollections.modifiableList(errorMsg);
                List<ValidateErrorInfo> errInfos = WTCCollections.modifiableList(new ValidateErrorInfo(0,
                        BillValidFailEnum.TIMESTEP, list));
                Map<Integer, List<ValidateErrorInfo>> validErrorInfoMap =
                        WTCCollections.modifiableMap(0, errInfos);
                return BillResponse.error(null, list, validErrorInfoMap);
            }
        }
        return BillResponse.success(applyTime);
    }

    /**
     * Allowed methods come from the leave type's applytimetype. When the start method's type is
     * not among them, the error lists the allowed descriptions with the trailing separator
     * removed; an empty list always passes.
     */
    private BillResponse checkApplyMethod() {
        String applytimetype =
                dyObject.getString(checkEnum.getType() + "." + "applytimetype");
        String startMethod = dyObject.getString(checkEnum.getStartMethod());
        ApplicationTypeEnum startMethodEnum = null;
        List<ApplicationTypeEnum> applyTypeEnums = ApplicationTypeEnum.parseStrToEnum(applytimetype);
        WtcTimeRangeBtnTypeEnum wtcTimeRangeBtnTypeEnum = WtcTimeRangeBtnTypeEnum.getEnumByValue(startMethod);
        StringBuilder typeStr = new StringBuilder();
        for (ApplicationTypeEnum applyTypeEnum : applyTypeEnums) {
            if (applyTypeEnum.equals(wtcTimeRangeBtnTypeEnum.applyTimeTypeEnum)){
                startMethodEnum = applyTypeEnum;
            }
            typeStr.append(applyTypeEnum.getDescription()).append("、");
        }
        if (startMethodEnum == null && typeStr.length() > 0) {
            String errorMsg = String
                    .format(
                            ResManager.loadKDString("休假时间请按%1$s的方式申请。", "VaEntityCheckService_10",
                                    "wtc-wtabm-business", new Object[0]),
                            typeStr.substring(0, typeStr.length() - 1));
            List<String> msg = WTCCollections.modifiableList(errorMsg);
            List<ValidateErrorInfo> errInfos = WTCCollections.modifiableList(new ValidateErrorInfo(0,
                    BillValidFailEnum.METHOD, msg));
            Map<Integer, List<ValidateErrorInfo>> validErrorInfoMap = WTCCollections.modifiableMap(0, errInfos);
            return BillResponse.error(null, msg, validErrorInfoMap);
        }
        return BillResponse.success();
    }

    private BillResponse checkMaxApplyTime(BigDecimal applyTime) {
        // Skipped until the service is initialised, and whenever only the duration is being
        // calculated.
        if (!init || onlyCalVaApplyTime) {
            return BillResponse.success();
        }
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        Date startDate = dyObject.getDate(checkEnum.getStartDate());
        Date endDate = dyObject.getDate(checkEnum.getEndDate());
        startDate = getDate(startDate);
        endDate = getDate(endDate);
        long type = dyObject.getLong(checkEnum.getType() + ".id");
        Map<Date, DynamicObject> baseSetDyMap =
                billAutoOperator.getBaseSetDy(attfileBo, startDate, endDate, type);
        DynamicObject baseSetDy = baseSetDyMap.entrySet().iterator().next().getValue();
        BigDecimal maxApplyTime = baseSetDy.getBigDecimal("maxholidaytime");
        maxApplyTime = maxApplyTime.setScale(2, RoundingMode.HALF_UP);
        // A maximum of zero or less means no limit, so the check passes without setting
        // checkBaseSetSuccess.
        if (BigDecimal.ZERO.compareTo(maxApplyTime) >= 0) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("最大申请时长不参与校验：maxApplyTime:{}", maxApplyTime);
            }
            return BillResponse.success();
        }
        String unit = baseSetDy.getString("unit");
        applyTime = applyTime.setScale(2, RoundingMode.HALF_UP);
        // 申请时长不能为0的校验
        if (applyTime.compareTo(BigDecimal.ZERO) == 0) {
            String errorMsg = ResManager.loadKDString("申请时长不能为0。", "BillCommonCheckHelper_12", "wtc-wtabm-business",
                    new Object[0]);
            msg.add(errorMsg);
            success = false;
        }
        if (applyTime.compareTo(maxApplyTime) > 0) {
            String timeWithUnit;
            if (StringUtils.equals(unit, "A")) {
                timeWithUnit = String.format(Locale.ROOT,
                    ResManager.loadKDString("%1$s天", "BillCommonCheckHelper_5", "wtc-wtabm-business", new Object[0]), maxApplyTime);
            } else {
                timeWithUnit = String.format(Locale.ROOT,
                    ResManager.loadKDString("%1$s小时", "BillCommonCheckHelper_13", "wtc-wtabm-business", new Object[0]), maxApplyTime);
            }
            String errorMsg = String.format(
                    ResManager.loadKDString("申请时长不可超过%1$s。", "BillCommonCheckHelper_14", "wtc-wtabm-business", new Object[0]),
                    timeWithUnit);
            msg.add(errorMsg);
            success = false;
        }
        if (success) {
            // Passing here allows genVaSubEntity to generate details.
            this.checkBaseSetSuccess = true;
        } else {
            List<ValidateErrorInfo> errInfos = WTCCollections.modifiableList(new ValidateErrorInfo(0,
                    BillValidFailEnum.MAXTIME, msg));
            Map<Integer, List<ValidateErrorInfo>> validErrorInfoMap =
                    WTCCollections.modifiableMap(0, errInfos);
            return BillResponse.error(null, msg, validErrorInfoMap);
        }
        return BillResponse.success();
    }

    /**
     * 获取匹配基础配置
     * 
     * @return
     */
    public DynamicObject getBaseSetDy(){
        Date startDate = new Date(dyObject.getDate(checkEnum.getStartDate()).getTime());
        Date endDate = new Date(dyObject.getDate(checkEnum.getEndDate()).getTime());
        long type = dyObject.getLong(checkEnum.getType() + ".id");
        DynamicObject baseSetDyn = null;
        // Base configurations are keyed by effective date. isUseStartOrEnd picks the earliest key,
        // otherwise the latest; when none is found it throws instead of returning null.
        Map<Date, DynamicObject> baseSetDy = billAutoOperator.getBaseSetDy(attfileBo, startDate, endDate, type);
        if (MapUtils.isNotEmpty(baseSetDy)){
            List<Date> sortedKeys = baseSetDy.keySet().stream().sorted().collect(Collectors.toList());
            baseSetDyn =
                    billAutoOperator.isUseStartOrEnd() ? baseSetDy.get(sortedKeys.get(0)) : baseSetDy.get(sortedKeys.get(sortedKeys.size() - 1));
        }
        if (baseSetDyn == null){
            LOG.info("未查询到休假基础配置。startDate：{}， endDate:{}, type:{}, attfileBo:{}", startDate, endDate, type, attfileBo);
            throw new KDBizException(ResManager.loadKDString("查询休假基础配置失败，请联系管理员。", "BillCommonCheckHelper_34",
                    "wtc-wtabm-business", new Object[0]));
        }
        return baseSetDyn;
    }

    /**
     * 变更集判断逻辑
     */
    public BillResponse checkChangeSet(DynamicObject newEntryDy) {
        String newEntryName = newEntryDy.getDynamicObjectType().getName();
        // New entries of the vainfo forms are read with the vacation-form field names; any other
        // new entry uses this service's own enum.
        ApplyBillCheckEnum newEntryCheckEnum = StringUtils.equalsAny(newEntryName, "wtabm_vainfo", "wtabm_vainfosingle") ? ApplyBillCheckEnum.VACATIONFORM : checkEnum;
        Date startDate = new Date(getDyObject().getDate(checkEnum.getStartDate()).getTime());
        Date endDate = new Date(getDyObject().getDate(checkEnum.getEndDate()).getTime());
        String startMethod = getDyObject().getString(checkEnum.getStartMethod());
        String endMethod = getDyObject().getString(checkEnum.getEndMethod());
        Date newStart = new Date(newEntryDy.getDate(newEntryCheckEnum.getStartDate()).getTime());
        Date newEnd = new Date(newEntryDy.getDate(newEntryCheckEnum.getEndDate()).getTime());
        String newStartMethod = newEntryDy.getString(newEntryCheckEnum.getStartMethod());
        String newEndMethod = newEntryDy.getString(newEntryCheckEnum.getEndMethod());
        long type = getDyObject().getLong(checkEnum.getType() + ".id");
        long newType = newEntryDy.getLong(newEntryCheckEnum.getType() + ".id");
        String newTypeName = newEntryDy.getLocaleString(newEntryCheckEnum.getType() + ".name").getLocaleValue();
        // 特殊假休假方式
        long specialVaMethodId = getDyObject().getLong(checkEnum.getSpecialVaMethod() + ".id");
        long newSpecialVaMethodId = newEntryDy.getLong(newEntryCheckEnum.getSpecialVaMethod() + ".id");
        // 哺乳假的情况
        String specialExtJson = getDyObject().getString(checkEnum.getSpecialVaJson());
        String newSpecialExtJson = newEntryDy.getString(newEntryCheckEnum.getSpecialVaJson());
        boolean timeChanged = specialExtJsonTimeChanged(specialExtJson, newSpecialExtJson);
        // 请假原因校验
        String reason = getDyObject().getString("entryreason");
        // The reason field is entryreason for vacation entries and reasontext otherwise. The
        // current entry always uses entryreason.
        String reasonKey = newEntryCheckEnum == ApplyBillCheckEnum.VACATION ? "entryreason" : "reasontext";
        String newReason = newEntryDy.getString(reasonKey);
        boolean success = true;
        List<String> msg = Lists.newArrayListWithExpectedSize(4);
        // Any difference in dates, methods, type, special method, reason or lactation slot times
        // counts as a change. With none, the check passes without consulting rules.
        boolean hasChanged = startDate.compareTo(newStart) != 0 ||
                endDate.compareTo(newEnd) != 0 || newType != type
                || !StringUtils.equals(startMethod, newStartMethod)
                || !StringUtils.equals(endMethod, newEndMethod)
                || specialVaMethodId != newSpecialVaMethodId
                || !StringUtils.equals(reason, newReason)
                || timeChanged;
        if (!hasChanged) {
            LOG.info("未检测到变更信息，变更校验通过，newEntryDy.pkValue:{}", newEntryDy.getPkValue());
            return BillResponse.success();
        }
        Map<Date, DynamicObject> ruleCalDyMap = billAutoOperator.getRuleCalDy(attfileBo, startDate, endDate, type);
        // 重新查找规则确定变更集
        if (MapUtils.isEmpty(ruleCalDyMap)) {
            String failMsg = VaKDStringHelper.notFindRuleCantChange(unifyBillEnum.getDescriptionStr());
            msg.add(failMsg);
            List<ValidateErrorInfo> errInfos = WTCCollections.modifiableList(new ValidateErrorInfo(0, BillValidFailEnum.RULE, msg));
            Map<Integer, List<ValidateErrorInfo>> validErrorInfoMap =
                    WTCCollections.modifiableMap(0, errInfos);
            return BillResponse.error(null, msg, validErrorInfoMap);
        }
        // A change needs a change-set configuration; without one, or with a null value, the change
        // is rejected.
        Map<Date, DynamicObject> changeSetDy = billAutoOperator.getChangeSetDy(attfileBo, startDate, endDate, type);
        if (MapUtils.isNotEmpty(changeSetDy)) {
            DynamicObject value = changeSetDy.entrySet().iterator().next().getValue();
            if (Objects.nonNull(value)) {
                LOG.info("找到休假变更配置：{}", value.getPkValue());
                boolean ischangetime = value.getBoolean(checkEnum.getApplyBillChangeSetEnum().getIschangetime());
                boolean istypechange = value.getBoolean(checkEnum.getApplyBillChangeSetEnum().getIstypechange());
                if (ischangetime) {
                    String bgtimetype = value.getString(checkEnum.getApplyBillChangeSetEnum().getBgtimetype());
                    // 获取排班匹配上下班信息
                    Map<Date, Shift> shiftMap = billAutoOperator.getShift(attfileBo, startDate, endDate);
                    // The first and last day shifts are stored in inherited fields before the
                    // boundary checks are called.
                    firstDateShift = getfirstShift(shiftMap);
                    lastDateShift = getlastShift(shiftMap);
                    // 超过设置的变更时间段
                    if (HRStringUtils.equals(bgtimetype, "A")) {
                        if (checkStartNotBefore(startDate, startMethod, newStart, newStartMethod)
                                || checkEndNotAfter(endDate, endMethod, newEnd, newEndMethod)){
                            success = false;
                            LOG.info("endDate:{}, endMethod:{}, newEnd:{}, newEndMethod:{}", endDate, endMethod,
                                    newEnd, newEndMethod);
                            String failMsg = VaKDStringHelper.changedOverTimePeriod(unifyBillEnum.getDescriptionStr());
                            msg.add(failMsg);
                        }
                    }
                } else {
                    // 不允许变更时间时，校验开始结束时间是否变动
                    if (startDate.compareTo(newStart) != 0 || endDate.compareTo(newEnd) != 0
                            || !HRStringUtils.equals(newStartMethod, startMethod)
                            || !HRStringUtils.equals(newEndMethod, endMethod)) {
                        LOG.info("发生变更");
                        success = false;
                        String failMsg = VaKDStringHelper.changedTimePeriod(unifyBillEnum.getDescriptionStr());
                        msg.add(failMsg);
                    }
                }
                if (istypechange) {
                    DynamicObjectCollection entryEntity = value
                            .getDynamicObjectCollection(checkEnum.getApplyBillChangeSetEnum().getEntryentity());
                    Set<Long> changeSet =
                            entryEntity
                                    .stream().map(
                                            dynamicObject -> dynamicObject
                                                    .getLong(checkEnum.getApplyBillChangeSetEnum().getType() + ".id"))
                                    .collect(Collectors.toSet());
                    // A new type passes if it is listed in the change-set entries or equals the
                    // current type.
                    if (!changeSet.contains(newType) && newType != type) {
                        success = false;
                        String failMsg =
                                VaKDStringHelper.changedVaType(unifyBillEnum.getDescriptionStr(), newTypeName);
                        msg.add(failMsg);
                    }
                }
            } else {
                success = false;
                String failMsg = VaKDStringHelper.canNotChange(unifyBillEnum.getDescriptionStr());
                msg.add(failMsg);
            }
        } else {
            success = false;
            String failMsg = VaKDStringHelper.canNotChange(unifyBillEnum.getDescriptionStr());
            msg.add(failMsg);
        }
        if (success) {
            return BillResponse.success();
        } else {
            List<ValidateErrorInfo> errInfos = WTCCollections.modifiableList(new ValidateErrorInfo(0, BillValidFailEnum.CHANGESET, msg));
            Map<Integer, List<ValidateErrorInfo>> validErrorInfoMap =
                    WTCCollections.modifiableMap(0, errInfos);
            return BillResponse.error(null, msg, validErrorInfoMap);
        }
    }

    /**
     * Only the five slot start and end times are compared. One side parsing to null counts as a
     * change, and both null count as unchanged.
     */
    private boolean specialExtJsonTimeChanged(String specialExtJson, String newSpecialExtJson) {
        VaLactationTimeStorage lactationTimeStorage = JSON.parseObject(specialExtJson, VaLactationTimeStorage.class);
        VaLactationTimeStorage newLactationTimeStorage = JSON.parseObject(newSpecialExtJson, VaLactationTimeStorage.class);
        if (lactationTimeStorage == null){
            return newLactationTimeStorage != null;
        }
        if (newLactationTimeStorage == null){
            return true;
        }
        boolean timeStartOneChanged = lactationTimeStorage.getTimeStartOne() != newLactationTimeStorage.getTimeStartOne();
        boolean timeStartTwoChanged = lactationTimeStorage.getTimeStartTwo() != newLactationTimeStorage.getTimeStartTwo();
        boolean timeStartThreeChanged = lactationTimeStorage.getTimeStartThree() != newLactationTimeStorage.getTimeStartThree();
        boolean timeStartFourChanged = lactationTimeStorage.getTimeStartFour() != newLactationTimeStorage.getTimeStartFour();
        boolean timeStartFiveChanged = lactationTimeStorage.getTimeStartFive() != newLactationTimeStorage.getTimeStartFive();
        boolean timeEndOneChanged = lactationTimeStorage.getTimeEndOne() != newLactationTimeStorage.getTimeEndOne();
        boolean timeEndTwoChanged = lactationTimeStorage.getTimeEndTwo() != newLactationTimeStorage.getTimeEndTwo();
        boolean timeEndThreeChanged = lactationTimeStorage.getTimeEndThree() != newLactationTimeStorage.getTimeEndThree();
        boolean timeEndFourChanged = lactationTimeStorage.getTimeEndFour() != newLactationTimeStorage.getTimeEndFour();
        boolean timeEndFiveChanged = lactationTimeStorage.getTimeEndFive() != newLactationTimeStorage.getTimeEndFive();
        if (!timeStartOneChanged && !timeStartTwoChanged && !timeStartThreeChanged && !timeStartFourChanged && !timeStartFiveChanged
                && !timeEndOneChanged && !timeEndTwoChanged && !timeEndThreeChanged && !timeEndFourChanged && !timeEndFiveChanged){
            return false;
        }
        return true;
    }
}
