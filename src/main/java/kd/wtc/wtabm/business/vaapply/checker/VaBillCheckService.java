/*
 * Validates leave application bills before save or submit, adding leave-specific rules to the
 * shared bill check service. Each bill in getDyList is walked entry by entry. For each entry,
 * getBillEntityCheckService builds a VaEntityCheckService and records that entry's check context
 * on the apply attributes, and the matched base setting decides which rule applies. Results come
 * back as BillResponse objects whose error maps are keyed by bill index and hold per-entry
 * ValidateErrorInfo lists. Many checks branch on the bill source type (batch, import, open API,
 * SDK). For lactation leave, the daily time ranges are validated, stored as JSON on the entry and
 * used to rebuild the per-day detail rows.
 */
package kd.wtc.wtabm.business.vaapply.checker;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.common.constants.batch.BatchVaKDString;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.daterange.DateRangeServiceImpl;
import kd.wtc.wtbs.business.daterange.IDateRangeService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillCheckService;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.billservice.baseset.BillBaseStateLessService;
import kd.wtc.wtbs.common.bill.BillCommonKDString;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.ValidateErrorInfo;
import kd.wtc.wtbs.common.model.attfile.FileEmpPosOrgRelDto;
import kd.wtc.wtbs.common.model.bill.BillApplyDayTime;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtabm.common.enums.EnClosureLimitEnum;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * <p>休假单据校验服务相关
 *
 */
public class VaBillCheckService extends BillCheckService {

    private static final Log LOG = LogFactory.getLog(BillCheckService.class);

    /**
     * Helper bound to the wtabm_vaapply entity. checkChangeBill uses it to load the parent bills
     * of change bills, and the setter lets callers replace it.
     */
    private HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtabm_vaapply");

    /**
     * The date range service bean is looked up from the application context once per instance,
     * when the instance is created.
     */
    private IDateRangeService dateRangeService = WTCAppContextHelper.getBean(DateRangeServiceImpl.class);

    public HRBaseServiceHelper getBaseServiceHelper() {
        return baseServiceHelper;
    }

    public void setBaseServiceHelper(HRBaseServiceHelper baseServiceHelper) {
        this.baseServiceHelper = baseServiceHelper;
    }

    public IDateRangeService getDateRangeService() {
        return dateRangeService;
    }

    public void setDateRangeService(IDateRangeService dateRangeService) {
        this.dateRangeService = dateRangeService;
    }

    /**
     * Deprecated form with no operator: builds apply attributes for the wtam app from the given F7
     * authorisation entity instead of taking them from the caller.
     */
    @Deprecated
    public VaBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> dyList, String attFileF7AuthEntity) {
        super(checkEnum, unifyBillEnum, dyList, null, new UnifyBillApplyAttr("wtam",attFileF7AuthEntity));
    }

    /**
     * Passes no operator to the superclass, together with the caller's own apply attributes.
     */
    public VaBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> dyList, UnifyBillApplyAttr applyAttr) {
        super(checkEnum, unifyBillEnum, dyList, null, applyAttr);
    }

    /**
     * Deprecated form that takes an operator but still builds the apply attributes itself, for the
     * wtam app and the given F7 authorisation entity.
     */
    @Deprecated
    public VaBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> dyList, WtcAbstractUnityBillOperator operator, String attFileF7AuthEntity) {
        super(checkEnum, unifyBillEnum, dyList, operator, new UnifyBillApplyAttr("wtam",attFileF7AuthEntity));
    }

    public VaBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> dyList, WtcAbstractUnityBillOperator operator, UnifyBillApplyAttr attr) {
        super(checkEnum, unifyBillEnum, dyList, operator, attr);
    }

    /**
     * A fromOP of 1 marks the supplied attributes as an import source, and this happens after the
     * superclass constructor has run. Any other value leaves the source type as the caller set it.
     */
    @Deprecated
    public VaBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> dyList, WtcAbstractUnityBillOperator operator, UnifyBillApplyAttr attr,int fromOP) {
        super(checkEnum, unifyBillEnum, dyList, operator, attr);
        if(fromOP == 1) {
           attr.setSourceType(BillSourceTypeEnum.IMPORT);
        }
    }

    /**
     * The cast expects the check operator to be a VaAutoOperator, which is the type initContext
     * builds.
     */
    public VaAutoOperator getAutoOperator() {
        return (VaAutoOperator) super.getCheck();
    }

    /**
     * Converts the bill rows into unify init infos for the current check enum, then wraps them
     * with the apply attributes in a context that the leave operator owns.
     */
    protected WtcAbstractUnityBillOperator initContext(List<DynamicObject> dyList, UnifyBillApplyAttr attr) {
        List<UnifyBillApplyInitInfo> unifyBillApplyInfo = createUnifyBillApplyInfo(dyList, getCheckEnum());
        UnifyBillInfoContext unifyBillInfoContext = new UnifyBillInfoContext(unifyBillApplyInfo, attr);
        return new VaAutoOperator(unifyBillInfoContext);
    }

    /**
     * Runs the staging-state check first and the history check only if staging passed, so the
     * first failure is the one returned.
     */
    public BillResponse checkBillRepeat() {
        BillResponse response = checkStagingBillRepeat();
        if(response.isSuccess()) {
           return checkHisBillRepeat(getDyList());
        }
        return response;
    }

    /**
     * 流水单据暂存状态检验是否重复
     */
    public BillResponse checkStagingBillRepeat() {
        // Returns success without inspecting anything, so checkBillRepeat always reaches the
        // history check unless a subclass overrides this.
        return BillResponse.success();
    }


    public BillResponse checkHisBillRepeat(List<DynamicObject> dyList) {
        // Also succeeds without reading dyList, which leaves any real history duplicate check to
        // overriding code.
        return BillResponse.success();
    }


    /**
     * Writes the computed day and hour totals and the unit onto the entry. It then rebuilds the
     * parent's datesplitentry rows that belong to this entry, one row per roster day that
     * satisfies the date range. Example: entry id 100 spans three days and two of them satisfy the
     * range, so any old rows with vaentryid 100 are dropped and two new rows are added.
     */
    protected void setCustomEntry(DynamicObject entry, BillApplyTimeResult timeResult) {
        ApplyBillCheckEnum checkEnum = getCheckEnum();
        entry.set("entryvatimeday", timeResult.getValDay());
        entry.set("entryvatimehour", timeResult.getValHour());
        entry.set(checkEnum.getUnit(), timeResult.getUnit());
        if(entry.getParent() != null && entry.getParent() instanceof DynamicObject) {
            DynamicObject dyObject = (DynamicObject)entry.getParent();
            DynamicObjectCollection splitEntries = dyObject.getDynamicObjectCollection("datesplitentry");
            // Dropping this entry's previous split rows before adding new ones keeps recalculation
            // from piling up duplicate rows, while rows of other entries are kept as they are.
            List<DynamicObject> filteredList = splitEntries.stream().filter(splitEntry -> splitEntry.getLong("vaentryid") != entry.getLong("id"))
                    .collect(Collectors.toList());
            splitEntries.clear();
            splitEntries.addAll(filteredList);
            List<BillApplyDayTime> dayTimeDetails = timeResult.getDayTimeDetails();
            // Days outside the date range still count toward the entry totals above, but they get
            // no split row.
            for (BillApplyDayTime dayTimeDetail : dayTimeDetails) {
                if (dayTimeDetail.getSatisfyDateRange()) {
                    DynamicObject splitDyn = splitEntries.addNew();
                    splitDyn.set("vaentryid", entry.getLong("id"));
                    splitDyn.set("splitdate", dayTimeDetail.getRosterDate());
                    splitDyn.set("splittimehour", dayTimeDetail.getValHour());
                    splitDyn.set("splittimeday", dayTimeDetail.getValDay());
                }
            }
        }
    }

    /**
     * Resets and checks one entry row against its leave base setting. Rows that are not lactation
     * leave pass straight away. For lactation rows, the steps run in order: check fertility data,
     * collect the daily time ranges, validate them, write them back as JSON, regenerate the
     * vadetailentry rows from the entity check service, and finally check that no day's hours
     * exceed the allowed daily time. The caller must pass a VaEntityCheckService, because of the
     * cast below.
     */
    protected BillResponse checkSubEntryInfo(DynamicObject billDyn,DynamicObject row, BillEntityCheckService checkService) {
        VaEntityCheckService entityCheckService = (VaEntityCheckService) checkService;
        DynamicObject baseSetDyn = entityCheckService.getBaseSetDy();
        String specialVaType = baseSetDyn.getString("specialdaytype");
        boolean isSpecialType = baseSetDyn.getBoolean("isspecialholiday");

        // Only a base setting that is flagged special and typed as lactation keeps the special
        // type. It also forces both start and end methods to whole days. Any other setting clears
        // the special type, method and JSON, so stale lactation data is not carried over.
        if (StringUtils.equals(specialVaType, SpecialVaTypeEnum.LACTATION_TYPE.vaType) && isSpecialType) {
            row.set(this.getCheckEnum().getSpecialVaType(), specialVaType);
            row.set(this.getCheckEnum().getStartMethod(), WtcTimeRangeBtnTypeEnum.DAY.value);
            row.set(this.getCheckEnum().getEndMethod(), WtcTimeRangeBtnTypeEnum.DAY.value);
        } else {
            row.set(this.getCheckEnum().getSpecialVaType(), null);
            row.set(this.getCheckEnum().getSpecialVaMethod(), null);
            row.set(this.getCheckEnum().getSpecialVaJson(), null);
        }

        // Reads the row's specialvatype value after the reset above. Any row that does not resolve
        // to lactation ends here with success.
        SpecialVaTypeEnum vaTypeEnum = SpecialVaTypeEnum.getByType(row.getString("specialvatype"));
        if (vaTypeEnum != SpecialVaTypeEnum.LACTATION_TYPE) {
            return BillResponse.success();
        }
        String specialTextJson = row.getString("specialextjson");
        // Stored time ranges from an earlier save. If the JSON text is empty, this is null, and
        // the custom-method branch below rebuilds the ranges from the sub-entries instead.
        VaLactationTimeStorage timeStorage = JSON.parseObject(specialTextJson, VaLactationTimeStorage.class);
        long personId = billDyn.getLong("personid.id");
        // Fertility data (number of fetuses, birth date, allowed daily time) comes from the person
        // on the bill and the matched base setting. The stored time ranges are copied onto this
        // object.
        VaLactationTimeStorage vaLactationTimeStorage = VaEntityCheckService.generateLactationInfo(personId, baseSetDyn);
        int rowIndex = getRowIndex();
        // No fetuses, an empty birth date, or a birth date of only the " ~ " separator means no
        // fertility record was found. In that case the row fails before any time ranges are looked
        // at.
        if (vaLactationTimeStorage.getFetuses() == 0 || WTCStringUtils.isEmpty(vaLactationTimeStorage.getBornDate())
                || StringUtils.equals(" ~ ", vaLactationTimeStorage.getBornDate())) {
            String message = ResManager.loadKDString("未找到生育信息，请联系管理员。",
                    "VaBillCheckService_5", "wtc-wtabm-business");
            List<String> msgs = WTCCollections.modifiableList(message);
            BillResponse error = BillResponse.error(null, msgs);
            List<ValidateErrorInfo> errInfos = WTCCollections.modifiableList(
                    new ValidateErrorInfo(rowIndex, BillValidFailEnum.NOT_FERTILITY_INFORMATION, msgs));
            Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap = WTCCollections.modifiableMap(0, errInfos);
            error.setValidateErrorInfoMap(validateErrorInfoMap);
            return error;
        }
        DynamicObjectCollection subEntries = row.getDynamicObjectCollection("vadetailentry");

        // The custom daily method is the only case where ranges are rebuilt from the sub-entry
        // times; other methods rely on the stored JSON or on the generated defaults.
        long specialVaMethod = WTCDynamicObjectUtils.getBaseDataId(row, "specialvamethod");
        boolean isCustom = (BaseSetTimeBreastDayTypeEnum.CUSTOM.id.longValue() == specialVaMethod);
        // Stored JSON has priority: all five start/end slots are copied as a block, including
        // unset ones, so the stored set of slots replaces the generated one.
        if (timeStorage != null) {
            vaLactationTimeStorage.setTimeStartOne(timeStorage.getTimeStartOne())
                    .setTimeEndOne(timeStorage.getTimeEndOne())
                    .setTimeStartTwo(timeStorage.getTimeStartTwo())
                    .setTimeEndTwo(timeStorage.getTimeEndTwo())
                    .setTimeStartThree(timeStorage.getTimeStartThree())
                    .setTimeEndThree(timeStorage.getTimeEndThree())
                    .setTimeStartFour(timeStorage.getTimeStartFour())
                    .setTimeEndFour(timeStorage.getTimeEndFour())
                    .setTimeStartFive(timeStorage.getTimeStartFive())
                    .setTimeEndFive(timeStorage.getTimeEndFive());
        } else if (isCustom) {
            // Sub-entries are grouped by their leave date, and rows without a date are ignored.
            // groupingBy builds a HashMap, so days are visited in hash order rather than date
            // order.
            Map<Date, List<DynamicObject>> dateGroupMap = subEntries
                    .stream()
                    .filter(item -> item.getDate("vaentrydate") != null )
                    .collect(Collectors.groupingBy(item -> item.getDate("vaentrydate")));
            for (Map.Entry<Date, List<DynamicObject>> entry : dateGroupMap.entrySet()) {
                Date vaEntryDate = entry.getKey();
                List<DynamicObject> value = entry.getValue();
                if (WTCCollections.isEmpty(value)) {
                    break;
                }
                // One day may carry at most five ranges, matching the five slots in the storage
                // object. A sixth row fails the whole entry.
                if (value.size() > 5) {
                    String msg = ResManager.loadKDString("最多增加5个时间范围设置。",
                            "VaBillCheckService_6", "wtc-wtabm-business" );
                    ArrayList<String> msgs = Lists.newArrayList(msg);
                    BillResponse error = BillResponse.error(null, msgs);
                    List<ValidateErrorInfo> errInfos = WTCCollections.modifiableList(
                            new ValidateErrorInfo(rowIndex, BillValidFailEnum.NOT_FERTILITY_INFORMATION, msgs));
                    Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap = WTCCollections.modifiableMap(0, errInfos);
                    error.setValidateErrorInfoMap(validateErrorInfoMap);
                    return error;
                }
                // Each range is stored as an offset from the start of its leave date. Rows missing
                // the date, the start or the end are skipped, so the start and end lists stay in
                // step.
                List<Long> startTimeList = new ArrayList<>(5);
                List<Long> endTimeList = new ArrayList<>(5);
                for (DynamicObject subEntryDy : value) {
                    Date vaEntryStartTime = subEntryDy.getDate("vaentrystarttime");
                    Date vaEntryEndTime = subEntryDy.getDate("vaentryendtime");
                    if (vaEntryDate != null && vaEntryStartTime != null && vaEntryEndTime != null) {
                        // Example: with a leave date of 00:00 and a start of 09:30, the offset is
                        // 34,200,000 ms. After division by 1000 below, the slot holds 34,200
                        // seconds.
                        startTimeList.add(vaEntryStartTime.getTime() - vaEntryDate.getTime());
                        endTimeList.add(vaEntryEndTime.getTime() - vaEntryDate.getTime());
                    }
                }
                // Slots are filled in list order, and only as far as both lists reach. Slots
                // beyond the collected ranges keep their earlier values.
                if (startTimeList.size() > 0 && endTimeList.size() > 0) {
                    vaLactationTimeStorage.setTimeStartOne(startTimeList.get(0).intValue() / 1000)
                            .setTimeEndOne(endTimeList.get(0).intValue() / 1000);
                }
                if (startTimeList.size() > 1 && endTimeList.size() > 1) {
                    vaLactationTimeStorage.setTimeStartTwo(startTimeList.get(1).intValue() / 1000)
                            .setTimeEndTwo(endTimeList.get(1).intValue() / 1000);
                }
                if (startTimeList.size() > 2 && endTimeList.size() > 2) {
                    vaLactationTimeStorage.setTimeStartThree(startTimeList.get(2).intValue() / 1000)
                            .setTimeEndThree(endTimeList.get(2).intValue() / 1000);
                }
                if (startTimeList.size() > 3 && endTimeList.size() > 3) {
                    vaLactationTimeStorage.setTimeStartFour(startTimeList.get(3).intValue() / 1000)
                            .setTimeEndFour(endTimeList.get(3).intValue() / 1000);
                }
                if (startTimeList.size() > 4 && endTimeList.size() > 4) {
                    vaLactationTimeStorage.setTimeStartFive(startTimeList.get(4).intValue() / 1000)
                            .setTimeEndFive(endTimeList.get(4).intValue() / 1000);
                }
                // 直到取到第一个时间范围为止
                if (vaLactationTimeStorage.getTimeStartOne() <= -1) {
                    continue;
                }
                break;
            }
        }
        // Range errors are returned before the JSON is written, so an invalid set of ranges never
        // reaches specialextjson.
        BillResponse response = checkTimeRepeat(vaLactationTimeStorage);
        if (!response.isSuccess()) {
            return response;
        }
        // The validated ranges, including any that were rebuilt from sub-entries, are saved as
        // JSON, so the next call takes the stored-JSON path.
        row.set("specialextjson", JSON.toJSONString(vaLactationTimeStorage));

        BillResponse billResponse = BillResponse.success();
        // When only the apply time is being calculated, the base-setting check is skipped and
        // generation goes ahead directly.
        if (!this.onlyCalApplyTime) {
            billResponse = entityCheckService.checkBaseSetBaseInfo();
            LOG.info("子单据体数据重置-校验休假基础配置：{}", billResponse.isSuccess());
        }
        if (billResponse.isSuccess()) {
            DynamicObjectCollection vaDetail = row.getDynamicObjectCollection("vadetailentry");

            // The preview is generated from the current detail rows. A failure here stops the
            // method before the detail rows are cleared.
            billResponse = entityCheckService.genVaSubEntity(false, vaDetail);
            LOG.info("子单据体数据重置-重新生成子单据体数据：{}", billResponse.isSuccess());
            if (!billResponse.isSuccess()) {
                return billResponse;
            }
            // Date types are loaded at most once per id during this rebuild. Later items with the
            // same date type reuse the cached object.
            HRBaseServiceHelper wtbdBaseServiceHelper = new HRBaseServiceHelper("wtbd_datetype");
            Map<Long, DynamicObject> dateTypeMap = new HashMap<>(16);
            // The detail rows are cleared and refilled from the preview, so afterwards they
            // reflect only the generated items.
            subEntries.clear();
            List<VaDetailPreviewVo> detailList = (List<VaDetailPreviewVo>) billResponse.getData();
            for (VaDetailPreviewVo previewVo : detailList) {
                List<VaDetailItemPreviewVo> itemVos = previewVo.getItemVos();
                for (VaDetailItemPreviewVo itemVo : itemVos) {
                    DynamicObject dateTypeDyn = dateTypeMap.computeIfAbsent(itemVo.getDateTypeId(), dy -> {
                        return wtbdBaseServiceHelper.loadSingle(itemVo.getDateTypeId());
                    });
                    VaApplyService.fillSubEntry(subEntries, itemVo, dateTypeDyn);
                }
            }
        }
        // The closing per-day limit check reads the detail rows as they stand at this point,
        // whether or not they were rebuilt above.
        List<VaDetailPreviewVo> vaDetailPreviewVos = transFormDetailList(subEntries);
        if(LOG.isDebugEnabled()) {
          LOG.debug("genLactationInfos.vaDetailPreviewVos:{}", SerializationUtils.toJsonString(vaDetailPreviewVos));
        }
        // The allowed time per day from the fertility data is the ceiling for each day's applied
        // hours.
        return checkSpecialTimes(vaLactationTimeStorage.getOffTimePerDay(), vaDetailPreviewVos);
    }

    /**
     * Collects the slots whose start is above -1, which marks an unset slot. It then fails on the
     * first slot that ends at or before its start, or on the first pair of slots that overlap.
     * Slot values are offsets in seconds, as written by checkSubEntryInfo.
     */
    private BillResponse checkTimeRepeat(VaLactationTimeStorage vaLactationTimeStorage) {
        List<Tuple<Integer, Integer>> timeList = new ArrayList<>(5);
        if (vaLactationTimeStorage.getTimeStartOne() > -1) {
            timeList.add(new Tuple<>(vaLactationTimeStorage.getTimeStartOne(),
                    vaLactationTimeStorage.getTimeEndOne()));
        }
        if (vaLactationTimeStorage.getTimeStartTwo() > -1) {
            timeList.add(new Tuple<>(vaLactationTimeStorage.getTimeStartTwo(),
                    vaLactationTimeStorage.getTimeEndTwo()));
        }
        if (vaLactationTimeStorage.getTimeStartThree() > -1) {
            timeList.add(new Tuple<>(vaLactationTimeStorage.getTimeStartThree(),
                    vaLactationTimeStorage.getTimeEndThree()));
        }
        if (vaLactationTimeStorage.getTimeStartFour() > -1) {
            timeList.add(new Tuple<>(vaLactationTimeStorage.getTimeStartFour(),
                    vaLactationTimeStorage.getTimeEndFour()));
        }
        if (vaLactationTimeStorage.getTimeStartFive() > -1) {
            timeList.add(new Tuple<>(vaLactationTimeStorage.getTimeStartFive(),
                    vaLactationTimeStorage.getTimeEndFive()));
        }
        int rowIndex = getRowIndex();
        BillResponse response = BillResponse.success();
        // Each slot is compared only with the slots after it, so every pair is tested once.
        // Example: three slots give the pairs (1,2), (1,3) and (2,3).
        for (int index = 0; index < timeList.size(); index++) {
            Tuple<Integer, Integer> tuple = timeList.get(index);
            Integer start = tuple.getKey();
            Integer end = tuple.getValue();
            // A zero-length range also fails. Example: start 7200 and end 7200.
            if (start >= end) {
                response.setSuccess(false);
                String msg = ResManager.loadKDString("结束时间不能小于等于开始时间。",
                        "VaInfoTimeFieldEdit_02", "wtc-wtabm-business");
                ArrayList<String> msgs = Lists.newArrayList(msg);
                List<ValidateErrorInfo> errInfos = WTCCollections.modifiableList(
                        new ValidateErrorInfo(rowIndex, BillValidFailEnum.LACTATION_RANGE_ERROR, msgs));
                Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap = WTCCollections.modifiableMap(0, errInfos);
                response.setValidateErrorInfoMap(validateErrorInfoMap);
                response.setMessage(msgs);
                return response;
            }
            for (int indexp = index + 1; indexp < timeList.size(); indexp++) {
                Tuple<Integer, Integer> tupleP = timeList.get(indexp);
                if (tuple != tupleP) {
                    Integer startP = tupleP.getKey();
                    Integer endP = tupleP.getValue();
                    // Ranges that only touch are allowed. Example: (3600,7200) and (7200,9000)
                    // give 7200 > 7200, which is false, so there is no overlap; (3600,7200) and
                    // (5400,9000) do overlap.
                    if (end > startP && start < endP) {
                        response.setSuccess(false);
                        String msg = ResManager.loadKDString("时间范围之间存在重叠，请调整。",
                                "VaInfoService_2", "wtc-wtabm-business");
                        ArrayList<String> msgs = Lists.newArrayList(msg);
                        List<ValidateErrorInfo> errInfos = WTCCollections.modifiableList(
                                new ValidateErrorInfo(rowIndex, BillValidFailEnum.LACTATION_RANGE_ERROR, msgs));
                        Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap = WTCCollections.modifiableMap(0, errInfos);
                        response.setValidateErrorInfoMap(validateErrorInfoMap);
                        response.setMessage(msgs);
                        return response;
                    }
                }

            }
        }
        return response;
    }

    /**
     * Reads the row index from the entity check context held on the operator's apply attributes.
     * Any exception in that chain, such as a missing context, leaves the index at 0, meaning the
     * first row.
     */
    private int getRowIndex() {
        int rowIndex = 0;
        try {
            rowIndex = getAutoOperator().getInfoContext().getApplyAttr().getBillEntityCheckContext().getRowIndex();
        } catch (Exception ex) {
            // 取不到行号时默认第一行
        }
        return rowIndex;
    }

    /**
     * Fails if any day's applied hours exceed maxApplyHour. Example: with a maximum of 1 and days
     * of 0.5 and 1.5 hours, only the second day is collected and the check fails. The joined dates
     * only signal that some day exceeded the limit; the message does not list them. The error is
     * keyed at bill 0, row 0.
     */
    public static BillResponse checkSpecialTimes(BigDecimal maxApplyHour, List<VaDetailPreviewVo> vaDetailPreviewVos) {
        BillResponse response = new BillResponse();
        response.setSuccess(true);
        StringJoiner joiner = new StringJoiner(",");
        for (VaDetailPreviewVo vaDetailPreviewVo : vaDetailPreviewVos) {
            // Strictly greater: a day exactly at the maximum passes.
            if (vaDetailPreviewVo.getApplyTimeHour().compareTo(maxApplyHour) > 0) {
                joiner.add(WTCDateUtils.date2Str(vaDetailPreviewVo.getDate(), "yyyy-MM-dd"));
            }
        }
        if (joiner.length() != 0) {
            response.setSuccess(false);
            response.setMessage(Lists.newArrayList(ResManager.loadKDString("每日申请时长大于每日可休时长，请调整时间范围后再操作。",
                    "VaInfoService_0", "wtc-wtabm-business")));
            Map<Integer, List<ValidateErrorInfo>> validErrorInfoMap = WTCCollections.modifiableEmptyMap();
            validErrorInfoMap.put(0, Lists.newArrayList(new ValidateErrorInfo(0L,
                    BillValidFailEnum.LACTATION_TIME, response.getMessage())));
            response.setValidateErrorInfoMap(validErrorInfoMap);
        }
        return response;

    }




    /**
     * Builds the leave entity check service for one entry. It first stores the given entry context
     * on the apply attributes returned by getBillApplyAttr, so each call replaces the context left
     * by the previous entry. The attendance-file authorisation check is turned off.
     */
    @Override
    protected VaEntityCheckService getBillEntityCheckService(DynamicObject entryPageDyn, UnifyBillEntityCheckContext info) {
        boolean needCheckAttFileAuth = false;
        VaAutoOperator operator = (VaAutoOperator) this.getCheck();
        DynamicObject billDy = info.getBillDy();
        long attfileBo = billDy.getLong("attfile.id");
        UnifyBillApplyAttr billApplyAttr = getBillApplyAttr();
        billApplyAttr.setBillEntityCheckContext(info);
        VaEntityCheckService billEntityCheckService = VaEntityCheckService.createService(attfileBo, ApplyBillCheckEnum.VACATION, entryPageDyn, needCheckAttFileAuth, operator, billApplyAttr);
        // Switches on the apply-span check for services built through this overload.
        billEntityCheckService.setCheckApplySpan(true);
        return billEntityCheckService;
    }

    /**
     * Variant that takes the caller's check enum and file id, passes no operator, does not store
     * an entry context and does not turn on the apply-span check.
     */
    protected BillEntityCheckService getBillEntityCheckService(Long attfileBo, DynamicObject entryPageDyn, UnifyBillEnum unifyBillEnum, ApplyBillCheckEnum checkEnum, String attFileF7AuthEntity) {
        boolean needCheckAttFileAuth = false;
        return VaEntityCheckService.createService(attfileBo, checkEnum, entryPageDyn, needCheckAttFileAuth, getBillApplyAttr());
    }

    @Override
    public BillResponse checkAll() {
        if(LOG.isDebugEnabled()) {
          LOG.debug("休假单据checkAll.");
        }
        BillResponse billResponse = checkChangeBill();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        for (DynamicObject dynamicObject : getDyList()) {
            // The first bill that mixes lactation and other leave types stops the whole batch with
            // a single message. This message has no per-row error map.
            boolean checkSuccess = checkEntryEntityVacationTypes(dynamicObject);
            if (!checkSuccess) {
                return BillResponse.error("", WTCCollections.modifiableList(VaKDStringHelper.vacationTypeCheckErr()));
            }
        }
        billResponse = super.checkAll();
        refreshQuotaInfo();
        return billResponse;

    }

  /**
   * The import path runs only the inherited checks. It leaves out the change-bill check, the
   * type-mix check and the quota flag refresh that checkAll performs.
   */
  public BillResponse checkAllForImp() {
      LOG.info("休假单据checkAllForImp.");
      BillResponse billResponse =super.checkAll();
      return billResponse;

  }

  /**
   * The open API path likewise runs only the inherited checks.
   */
  public BillResponse checkAllForOpenApi() {
    LOG.info("休假单据checkAllForOpenApi.");
    return super.checkAll();
  }

  @Override
  public BillResponse checkAdviceAndAfter() {
     if(BillSourceTypeEnum.BATCH == getBillApplyAttr().getSourceType()) {
         BillResponse response = maxAdvancePeriodCheck();
         if(response.isSuccess()) {
             response = super.checkAdviceAndAfter();
         }
         return  response;
     }

     BillResponse response = super.checkAdviceAndAfter();
     if(response.isSuccess()) {
         response =  maxAdvancePeriodCheck();
     }
     return response;
  }

  /**
   * Only applies to the two leave apply entities; bills of any other entity always pass. Returns
   * false only when a bill has both a lactation entry and a non-lactation entry.
   */
  public boolean checkEntryEntityVacationTypes(DynamicObject billDy) {
        boolean containsLactation = false;
        boolean containsOther = false;
        String entityName = billDy.getDynamicObjectType().getName();
        if (StringUtils.equalsAny(entityName, "wtabm_vaapplyself", "wtabm_vaapply")) {
            DynamicObjectCollection entryEntityDys = billDy.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entryEntityDys.size(); index++) {
                DynamicObject entryDy = (DynamicObject) entryEntityDys.get(index);
                String specialVaType = entryDy.getString("specialvatype");
                if (WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, specialVaType)) {
                    containsLactation = true;
                } else {
                    containsOther = true;
                }
            }
        }
        // Example: entries of type lactation and annual give false. All lactation, or no lactation
        // at all, gives true.
        return  !(containsOther && containsLactation);
  }
   //校验提单是否超出最大提前期间范围，超出则提示不能提交；批量单据额外校验提前和补提
   private BillResponse  maxAdvancePeriodCheck() {
       // Only bills that need checking at the init stage of the call chain are kept. If none are
       // left, the check passes without loading any settings.
       List<DynamicObject> checkDys = new ArrayList<>(this.getDyList().size());
       for (DynamicObject dynamicObject : this.getDyList()) {
           if (BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)) {
               checkDys.add(dynamicObject);
           }
       }
       if (WTCCollections.isEmpty(checkDys)) {
           return BillResponse.success();
       }
       // Maps each check kind to the base-setting field names that hold its unit, offset and
       // control flag. The maximum-advance limit is always checked.
       List<BillServiceBaseNewSetInfo> baseSetQuery = new ArrayList<>(10);
       Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> advanceAndAfterInfo = new HashMap<>(16);
       Map<BillAdvanceAfterFieldEnum, String> maxField = new HashMap<>(16);
       maxField.put(BillAdvanceAfterFieldEnum.UNIT, "aheadmaxunit");
       maxField.put(BillAdvanceAfterFieldEnum.OFFSET, "aheadmaxval");
       maxField.put(BillAdvanceAfterFieldEnum.CTRL, "isaheadmax");
       advanceAndAfterInfo.put(BillAdvanceAfterEnum.MAX_ADVANCE, maxField);
       // Batch bills also check the ordinary advance and late-submission limits in the same
       // service call, using the real-value offset fields.
       if (BillSourceTypeEnum.BATCH == getBillApplyAttr().getSourceType()) {
           Map<BillAdvanceAfterFieldEnum, String> advField = new HashMap<>(16);
           advField.put(BillAdvanceAfterFieldEnum.UNIT, "aheadperiod");
           advField.put(BillAdvanceAfterFieldEnum.OFFSET, "maxaheadtime_real");
           advField.put(BillAdvanceAfterFieldEnum.CTRL, "isahead");
           advanceAndAfterInfo.put(BillAdvanceAfterEnum.ADVANCE, advField);
           Map<BillAdvanceAfterFieldEnum, String> afterField = new HashMap<>(16);
           afterField.put(BillAdvanceAfterFieldEnum.UNIT, "repairperiod");
           afterField.put(BillAdvanceAfterFieldEnum.OFFSET, "maxrepairtime_real");
           afterField.put(BillAdvanceAfterFieldEnum.CTRL, "isrepair");
           advanceAndAfterInfo.put(BillAdvanceAfterEnum.AFTER, afterField);
       }
       // One query item is built per entry that has a matched base setting, across all checked
       // bills in order. Entries without a base setting add nothing, so the response indexes
       // follow this list rather than the entry indexes.
       for (DynamicObject dynamicObject : checkDys) {
           long attFileBoId = dynamicObject.getLong(getCheckEnum().getAttfile() + ".id");
           long personId = dynamicObject.getLong("personid.id");
           DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
           for (int index = 0; index < entryEntity.size(); index++) {
               DynamicObject entry = (DynamicObject) entryEntity.get(index);
               Date endDutyDate = new Date(entry.getDate(getCheckEnum().getEndDate()).getTime());
               Date startDutyDate = new Date(entry.getDate(getCheckEnum().getStartDate()).getTime());

               // With the custom start method, the entry is checked against its single own date
               // rather than its start and end dates.
               if(StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value,entry.getString(getCheckEnum().getStartMethod()))) {
                   endDutyDate = new Date(entry.getDate(getCheckEnum().getOwndate()).getTime());
                   startDutyDate = new Date(entry.getDate(getCheckEnum().getOwndate()).getTime());
               }
               UnifyBillEntityCheckContext info = new UnifyBillEntityCheckContext(dynamicObject, entry, index, "entryentity");
               VaEntityCheckService entryCheckService = (VaEntityCheckService) getBillEntityCheckService(entry, info);
               DynamicObject baseSetDy = entryCheckService.getBaseSetDy();
               if (baseSetDy != null) {
                   BillServiceBaseNewSetInfo baseSetInfo = new  BillServiceBaseNewSetInfo();
                   baseSetInfo.setBaseSetDy(baseSetDy);
                   baseSetInfo.setAttFileBoId(attFileBoId);
                   baseSetInfo.setPersonId(personId);
                   baseSetInfo.setCheckDates(WTCDateUtils.getLocalDateRange(startDutyDate, endDutyDate));
                   baseSetInfo.setBillDy(dynamicObject);
                   baseSetQuery.add(baseSetInfo);
               }
           }
       }
       BillBaseStateLessService service = new BillBaseStateLessService();

       Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> billAdvanceAfterEnumListMap = service.checkAdvanceAfter(baseSetQuery, advanceAndAfterInfo);

       // For batch bills, failures of the advance or late-submission limits are reported before
       // the maximum-advance results, and only the first such message is returned.
       if (BillSourceTypeEnum.BATCH == getBillApplyAttr().getSourceType()) {
           String  failMsg  = checkAdviceAndAfterAll(billAdvanceAfterEnumListMap);
           if(HRStringUtils.isNotEmpty(failMsg)) {
               return BillResponse.error(null, Lists.newArrayList(failMsg));
           }
       }

       // No maximum-advance results, such as when no entry had a base setting, means the check
       // passes.
       List<BillServiceAdvAfterResp> resps = billAdvanceAfterEnumListMap.get(BillAdvanceAfterEnum.MAX_ADVANCE);
       if (WTCCollections.isEmpty(resps)) {
           return BillResponse.success();
       }

       boolean success = true;
       List<String> msg = WTCCollections.modifiableList();
       List<ValidateErrorInfo> errInfos = WTCCollections.modifiableEmptyList();
       // The index is the position in the flattened response list, and it is also used as the row
       // index in the error info.
       for (int index = 0; index < resps.size(); index++) {
           BillServiceAdvAfterResp limitResp = resps.get(index);
           if (limitResp != null && !limitResp.isPassCheck()) {
               String failMsg = "";
               String maxLimitUnit = limitResp.getLimitUnit();
               BillPeriodInfoResp billPeriodInfoResp = limitResp.getBillPeriodInfoResp();
               // A period limit that has period data uses the tip text from that data. Other
               // units, or a period without data, produce a message from the limit number and
               // unit, using the batch wording for batch bills.
               if (HRStringUtils.equals(maxLimitUnit, BaseSetUnitTypeEnum.PERIOD.getCode()) && billPeriodInfoResp != null) {
                   failMsg = billPeriodInfoResp.getTipInfo();
               } else {
                   Integer maxLimitNum = limitResp.getLimitNum();
                   String info = buildUnitInfoByBaseSet(maxLimitNum, maxLimitUnit);
                   if (BillSourceTypeEnum.BATCH == getBillApplyAttr().getSourceType()) {
                       failMsg = BatchBillKDString.maxPro(info);
                   } else {
                       failMsg = ResManager.loadKDString("已超出提单日期范围限制，最多只能提交{0}内的申请。", "VaBillCheckService_3",
                               "wtc-wtabm-business", new Object[]{info});
                   }
               }
               failMsg = getMsg(resps.size(), index, failMsg);
               msg.add(failMsg);
               errInfos.add(new ValidateErrorInfo(index, BillValidFailEnum.MAX_LIMIT_ADVANCE,
                       WTCCollections.modifiableList(failMsg)));
               success = false;
           }
           // The same error list is put under every bill index. The method returns at the first
           // failing response, so the list holds one error.
           Map<Integer, List<ValidateErrorInfo>> validErrorInfoMap = WTCCollections.modifiableEmptyMap();
           for (int dyIndex = 0; dyIndex < this.getDyList().size(); dyIndex++) {
               validErrorInfoMap.put(dyIndex, errInfos);
           }
           if (!success) {
               return BillResponse.error(null, msg, validErrorInfoMap);
           }
       }

     return BillResponse.success();
   }

   /**
    * Pairs the advance and late-submission responses at the same index and returns the first
    * message found, or an empty string when every pair passes. The loop runs over the size of the
    * late-submission list.
    */
   private String checkAdviceAndAfterAll(Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> billAdvanceAfterEnumListMap) {
       List<BillServiceAdvAfterResp> advanceResps = billAdvanceAfterEnumListMap.get(BillAdvanceAfterEnum.ADVANCE);
       List<BillServiceAdvAfterResp> afterResps = billAdvanceAfterEnumListMap.get(BillAdvanceAfterEnum.AFTER);
       for (int index = 0; index < afterResps.size(); index++) {
           String failMsg = "";
           BillServiceAdvAfterResp advanceResp = advanceResps.get(index);
           BillServiceAdvAfterResp afterResp = afterResps.get(index);
           // Period tip text takes priority, advance before late submission. It is used even when
           // both checks passed.
           if (HRStringUtils.equals(advanceResp.getLimitUnit(), BaseSetUnitTypeEnum.PERIOD.getCode()) && advanceResp.getBillPeriodInfoResp() != null) {
               failMsg = advanceResp.getBillPeriodInfoResp().getTipInfo();
           } else if (HRStringUtils.equals(afterResp.getLimitUnit(), BaseSetUnitTypeEnum.PERIOD.getCode()) && afterResp.getBillPeriodInfoResp() != null) {
               failMsg = afterResp.getBillPeriodInfoResp().getTipInfo();
           }
           // Without a period tip, a pair fails only when it breaks both the advance limit and the
           // late-submission limit. Passing either one is enough.
           if (HRStringUtils.isEmpty(failMsg) && !afterResp.isPassCheck() && !advanceResp.isPassCheck()) {
               String advInfo = buildUnitInfoByBaseSet(advanceResp.getLimitNum(),advanceResp.getLimitUnit());
               String afterInfo = buildUnitInfoByBaseSet(afterResp.getLimitNum(),afterResp.getLimitUnit());
               failMsg = BatchBillKDString.notMatchAdvAfter(advInfo, afterInfo);
           }
           if (HRStringUtils.isNotEmpty(failMsg)) {
               return getMsg(advanceResps.size(), index, failMsg);
           }
       }
      return "";
  }


    /**
     * 根据考勤制度基础设置单位构建提示信息。
     *
     * @param failCheckAdvanceAfterNum 提前/延迟校验基础设置提前提单数。
     * @param failCheckAdvanceAfterUnit 提前/延迟校验基础设置提前提单单位。
     * @return 单位提示信息，如{0}个自然日/工作日/考勤期间等。
     */
    private static String buildUnitInfoByBaseSet(Integer failCheckAdvanceAfterNum, String failCheckAdvanceAfterUnit) {
        // A unit that matches none of the four codes, or a null unit, returns the empty string.
        String info = "";
        if (BaseSetUnitTypeEnum.DAY.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("{0}个自然日","BustripEntityCheckService_3","wtc-wtabm-business", new Object[]{failCheckAdvanceAfterNum});
        } else if (BaseSetUnitTypeEnum.MONTH.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("{0}个月","BustripEntityCheckService_4","wtc-wtabm-business", new Object[]{failCheckAdvanceAfterNum});
        } else if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("{0}个考勤期间","BustripEntityCheckService_5","wtc-wtabm-business", new Object[]{failCheckAdvanceAfterNum});
        }else if(BaseSetUnitTypeEnum.WEEKDAY.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("{0}个工作日","BustripEntityCheckService_6","wtc-wtabm-business", new Object[]{failCheckAdvanceAfterNum});
        }
        return info;
    }

  /**
   * For import, open API and batch sources, rejects bills that contain lactation leave; other
   * sources always pass. Only the first lactation entry in a bill is reported, because the inner
   * loop stops there.
   */
  public BillResponse checkLactation() {
      if ((this.getBillApplyAttr() != null
              && BillSourceTypeEnum.IMPORT == this.getBillApplyAttr().getSourceType()) ||
              BillSourceTypeEnum.OPENAPI == this.getBillApplyAttr().getSourceType()
              ||  BillSourceTypeEnum.BATCH == this.getBillApplyAttr().getSourceType()) {
          List<String> msg = new ArrayList<>(4);
          List<DynamicObject> dyList = this.getDyList();
          boolean success = true;
          String batchErrMsg = BatchVaKDString.notSupportVaType();
          Map<Integer, List<ValidateErrorInfo>> validErrorInfoMap = WTCCollections.modifiableEmptyMap();
          // Bills that do not need checking at init are skipped and get no entry in the error map.
          for (int dyIndex = 0, length = dyList.size(); dyIndex < length; dyIndex++) {
              DynamicObject dynamicObject = dyList.get(dyIndex);
              if (!BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)) {
                  continue;
              }
              DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
              int index = 0;
              List<ValidateErrorInfo> errInfos = WTCCollections.modifiableEmptyList();
              for(DynamicObject entry : entryEntity) {
                  UnifyBillEntityCheckContext info = new UnifyBillEntityCheckContext(dynamicObject, entry, index, "entryentity");
                  VaEntityCheckService entityCheckService = (VaEntityCheckService) getBillEntityCheckService(entry, info);
                  DynamicObject matchBaseSet = entityCheckService.getBaseSetDy();
                  String specialVaType = matchBaseSet.getString("specialdaytype");
                  boolean isSpecialType = matchBaseSet.getBoolean("isspecialholiday");
                  // Entries whose base setting is not special lactation are passed over. The index
                  // counts every entry, so error rows line up with entry positions.
                  if (!isSpecialType || !StringUtils.equals(specialVaType, SpecialVaTypeEnum.LACTATION_TYPE.vaType)) {
                      index++;
                      continue;
                  }
                  // Batch messages name the leave type and add no per-row error info, so the
                  // bill's error list stays empty.
                  if (BillSourceTypeEnum.BATCH == this.getBillApplyAttr().getSourceType()) {
                      if(BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)) {
                        String vaTypeName = entry.getString("entryvacationtype.name");
                        String entryErrMsg = MessageFormat.format(batchErrMsg, vaTypeName);
                          msg.add(entryErrMsg);
                        success = false;
                      }
                  } else {
                      // Import and open API messages go through getMsg with the entry count and
                      // index, and also add a per-row error of the lactation-import kind.
                      String entryErrMsg = ResManager.loadKDString("特殊假（如：哺乳假）暂不支持导入。",
                              "VaBillCheckService_4", "wtc-wtabm-business");
                      entryErrMsg = getMsg(entryEntity.size(), index, entryErrMsg);
                      msg.add(entryErrMsg);
                      success = false;
                      errInfos.add(new ValidateErrorInfo(index, BillValidFailEnum.LACTATION_IMPORT, WTCCollections.modifiableList(entryErrMsg)));
                  }
                   //每个单据只需要最多校验一次
                   break;
               }
               // Every checked bill gets a map entry, even one with no errors.
               validErrorInfoMap.put(dyIndex, errInfos);
          }
          if (!success) {
              return BillResponse.error( null, msg, validErrorInfoMap);
          }
      }
      return BillResponse.success();
  }

  /**
   * Checks that each entry has a reason when its base setting requires one, and that the bill has
   * an attachment when any of its entries needs one. Batch bills are not checked, and import, open
   * API and SDK sources skip only the attachment part.
   */
  public BillResponse checkMustInput() {
      LOG.info("校验休假原因和附件是否必录.");
      if(BillSourceTypeEnum.BATCH == getBillApplyAttr().getSourceType()) {
              // 批量单据不校验必录项
              return BillResponse.success();
      }
      boolean checkSuccess = true;
      List<String> msg = WTCCollections.modifiableList();
      Map<Integer, List<ValidateErrorInfo>> validErrorInfoMap = WTCCollections.modifiableEmptyMap();
      for (int dyIndex = 0; dyIndex < this.getDyList().size(); dyIndex++) {
          DynamicObject dynamicObject = this.getDyList().get(dyIndex);
          DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
          // Attachments are counted once per bill, so one attachment anywhere on the bill
          // satisfies every entry.
          int attachCount = countAttachment(dynamicObject);
          // needAttachment is set per bill and is not reset between entries. Once one entry needs
          // an attachment, each later entry in the same bill is also reported if the bill has
          // none.
          boolean needAttachment = false;
          List<ValidateErrorInfo> errInfos = WTCCollections.modifiableEmptyList();
          for (int index = 0; index < entryEntity.size(); index++) {
              DynamicObject entry = (DynamicObject) entryEntity.get(index);
              UnifyBillEntityCheckContext info = new UnifyBillEntityCheckContext(dynamicObject, entry, index, "entryentity");
              VaEntityCheckService entityCheckService = (VaEntityCheckService) getBillEntityCheckService(entry, info);
              DynamicObject baseSetDy = entityCheckService.getBaseSetDy();
              boolean reasonRequire = baseSetDy.getBoolean("isreasonrequire");
              String entryReason = entry.getString("entryreason");
              // A reason made only of whitespace counts as missing.
              if (reasonRequire) {
                  boolean success = StringUtils.isNotBlank(entryReason);
                  if (!success) {
                      String errorMsg = ResManager.loadKDString("请按要求填写“休假原因”。", "VaBillCheckService_0", "wtc-wtabm-business");
                      checkSuccess = false;
                      msg.add(errorMsg);
                      errInfos.add(new ValidateErrorInfo(index, BillValidFailEnum.VA_REASON, Lists.newArrayList(errorMsg)));
                  }
              }

              String enClosureLimit = baseSetDy.getString("enclosurelimit");
              // NEED always requires an attachment. CONDITION requires one only when the entry's
              // leave time is above the base setting's threshold.
              if (HRStringUtils.equalsIgnoreCase(enClosureLimit, EnClosureLimitEnum.NEED.getCode())) {
                  needAttachment = true;
              } else if (HRStringUtils.equalsIgnoreCase(enClosureLimit, EnClosureLimitEnum.CONDITION.getCode())) {
                  BigDecimal excessVal = baseSetDy.getBigDecimal("excessval_real");
                  String entryUnit = baseSetDy.getString("unit");
                  // The unit decides which total is compared. Example: unit DATE, threshold 3 and
                  // an entry of 5 days gives 5 > 3, so an attachment is needed. With an hour unit,
                  // entryvatimehour is compared instead.
                  BigDecimal vaTime = entry.getBigDecimal(BaseSetTimeUnitEnum.DATE.code.equalsIgnoreCase(entryUnit)? "entryvatimeday" : "entryvatimehour");
                  if (vaTime.compareTo(excessVal) > 0) {
                      needAttachment = true;
                  }
              }
              if( needAttachment &&  attachCount == 0 &&
                      BillSourceTypeEnum.IMPORT != this.getBillApplyAttr().getSourceType()  //导入跳过校验
                      && BillSourceTypeEnum.OPENAPI != this.getBillApplyAttr().getSourceType() // openapi跳过校验
                      && BillSourceTypeEnum.SDK != this.getBillApplyAttr().getSourceType()) { // SDK跳过校验
                  String errorMsg = ResManager.loadKDString("请上传附件。", "VaBaseSetService_01", "wtc-wtabm-business");
                  checkSuccess = false;
                  msg.add(errorMsg);
                  errInfos.add(new ValidateErrorInfo(index, BillValidFailEnum.ATTACHMENT, Lists.newArrayList(errorMsg)));
              }
          }
          validErrorInfoMap.put(dyIndex, errInfos);
      }
      if (!checkSuccess) {
          return BillResponse.error( null, msg, validErrorInfoMap);
      }
      return BillResponse.success();
  }

    /***
     * 统计单据下的附件数
     * @param dynamicObject
     * @return
     */
    private int countAttachment(DynamicObject dynamicObject) {
      // 优先使用缓存的附件数
      if(StringUtils.isNumeric(getBillApplyAttr().getAttachmentCache())) {
        // A numeric cached count on the apply attributes takes priority and avoids the database
        // query. A missing or non-numeric cache falls through to counting.
        return Integer.parseInt(getBillApplyAttr().getAttachmentCache());
      }

        VaApplyService vaApplyService = WTCAppContextHelper.getBean(VaApplyService.class);
        // 控制附件单据类型
        String entityId = vaApplyService.getFormId(dynamicObject);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_attachment");
        // The bill's primary key is compared as a string against the attachment's finterid.
        QFilter filter = new  QFilter("finterid", "=", String.valueOf(dynamicObject.getPkValue()));
        filter.and("fbilltype", "=", entityId);
        return helper.count(helper.getEntityName(), new QFilter[] {filter });
    }


    /**
     * Blocks a new change bill whose parent has already been changed or has been cancelled. Batch
     * bills are not checked. The first blocking parent ends the scan, and the response carries a
     * success flag that depends on whether a blocking parent was found.
     */
    private BillResponse checkChangeBill() {
        if(LOG.isDebugEnabled()) {
            LOG.debug("提交前校验变更开始。");
        }
        if (this.getBillApplyAttr() != null && BillSourceTypeEnum.BATCH == this.getBillApplyAttr().getSourceType()) {
            //批量不校验
            if( LOG.isDebugEnabled()) {
                LOG.debug("批量休假不校验分录是否已变更。");
            }
            return BillResponse.success();
        }

        // Only unsaved change bills with a non-zero parent id are considered. Bills loaded from
        // the database have already been through this check.
        List<Long> parentIds = this.getDyList().stream().filter(dy -> {
            return dy.getBoolean("ischange") && !dy.getDataEntityState().getFromDatabase() && dy.getLong("parentid") != 0L;
        }).map(dynamicObject -> {
            return dynamicObject.getLong("parentid");
        }).collect(Collectors.toList());
        boolean isSuccess = true;
        List<String> messages = new ArrayList<>(10);
        List<ValidateErrorInfo> errInfos = WTCCollections.modifiableEmptyList();
        // For SDK calls, only parents that are their own original bill are checked. A parent whose
        // originalid differs from its id is skipped.
        boolean isFromSdk = getBillApplyAttr().getSourceType() == BillSourceTypeEnum.SDK;
        if (!CollectionUtils.isEmpty(parentIds)) {
            String properties = WTCStringUtils.joinOnComma("isnotleave", "ishavechange", "id", "originalid");
            QFilter qFilter = new QFilter("id", "in", parentIds);
            DynamicObject[] parentDyns = this.baseServiceHelper.queryOriginalArray(properties, new QFilter[] {qFilter});
            if (parentDyns != null && parentDyns.length != 0) {
                for(DynamicObject parentDyn : parentDyns) {
                    // sdk原始单据才做校验
                    if(isFromSdk) {
                        long originalBid = WTCDynamicObjectUtils.getBaseDataId(parentDyn, "originalid");
                        if(originalBid != parentDyn.getLong("id")) {
                            continue;
                        }
                    }
                    boolean isHaveChange = parentDyn.getBoolean("ishavechange");
                    boolean isNotLeave = parentDyn.getBoolean("isnotleave");
                    // A parent that has already been changed fails first. A parent that was
                    // cancelled also fails, except for batch sources.
                    if (isHaveChange) {
                        isSuccess = false;
                        messages.add(ResManager.loadKDString("该单据已发生变更，不能再次变更。",
                            "VaBillCheckService_2", "wtc-wtabm-business"));
                        // Row -1 marks an error for the whole bill rather than one entry. The
                        // error info shares the messages list with the response.
                        errInfos.add(new ValidateErrorInfo(-1L, BillValidFailEnum.REPEAT_CHANGED, messages));
                        break;
                    } else if (isNotLeave) {
                        if (BillSourceTypeEnum.BATCH == this.getBillApplyAttr().getSourceType()) {
                            return BillResponse.success();
                        }
                        isSuccess = false;
                        messages.add(ResManager.loadKDString("已销假的数据不能变更。", "VaBillCheckService_1", "wtc-wtabm-business"));
                        errInfos.add(new ValidateErrorInfo(-1L, BillValidFailEnum.INVALID_CHANGED, messages));
                        break;
                    }

                }
            }
        }
        // The same error list is put under every bill index, including when it is empty on
        // success.
        Map<Integer, List<ValidateErrorInfo>> validErrorInfoMap = WTCCollections.modifiableEmptyMap();
        for ( int dyIndex = 0; dyIndex < this.getDyList().size(); dyIndex++) {
            validErrorInfoMap.put(dyIndex, errInfos);
        }
        BillResponse response = new BillResponse(isSuccess, messages, null);
        response.setValidateErrorInfoMap(validErrorInfoMap);
        return response;
    }

    @Override
    public BillResponse refresh() {
        BillResponse refreshResult = super.refresh();
        refreshQuotaInfo();
        return refreshResult;
    }

    /**
     * Sets each entry's isdisposable flag to true only when its matched rule is both quota-based
     * and disposable. Example: isquota true and isdisposable false gives false. Entries without a
     * matched rule keep their current flag and make the result an error without messages.
     */
    private BillResponse refreshQuotaInfo() {
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        for (DynamicObject dynamicObject : this.getDyList()) {
            dynamicObject.getLong(getCheckEnum().getAttfile() + ".id");
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = (DynamicObject) entryEntity.get(index);
                UnifyBillEntityCheckContext info = new UnifyBillEntityCheckContext(dynamicObject, entry, index, "entryentity");
                VaEntityCheckService entityCheckService = (VaEntityCheckService) getBillEntityCheckService(entry, info);
                DynamicObject matchRule = entityCheckService.getMatchRule();
                if (matchRule == null) {
                    success = false;
                    continue;
                }
                boolean isQuota = matchRule.getBoolean("isquota");
                boolean isDisposable = matchRule.getBoolean("isdisposable");
                entry.set("isdisposable", isQuota && isDisposable);
            }
        }

        if (!success) {
            return BillResponse.error(null, msg);
        }
        return BillResponse.success();
    }

    /**
     * Runs the entity service's person check on each entry of the bills that need checking at
     * init. It collects all messages, not just the first.
     */
    public BillResponse checkPersonInfo() {
            List<String> msg = new ArrayList<>(4);
            boolean success = true;
            final Map<Integer, List<ValidateErrorInfo>> validErrorInfoMap = WTCCollections.modifiableEmptyMap();
            for (int dyIndex = 0; dyIndex < this.getDyList().size(); dyIndex++) {
                DynamicObject dynamicObject = this.getDyList().get(dyIndex);
                if (!BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)) {
                    continue;
                }
                DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
                List<ValidateErrorInfo> errInfos = WTCCollections.modifiableEmptyList();
                for (int index = 0; index < entryEntity.size(); index++) {
                    DynamicObject entry = (DynamicObject) entryEntity.get(index);
                    UnifyBillEntityCheckContext info = new UnifyBillEntityCheckContext(dynamicObject, entry, index, "entryentity");
                    VaEntityCheckService entityCheckService = (VaEntityCheckService) getBillEntityCheckService(entry, info);
                    BillResponse billResponse = entityCheckService.checkPersonInfo();
                    if (!billResponse.isSuccess()) {
                        List<String> message = billResponse.getMessage();
                        msg.addAll(message);
                        success = false;
                        Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap = billResponse.getValidateErrorInfoMap();
                        // The entity service reports its errors under key 0 with its own row
                        // numbers. resetEntryIndex moves them to this entry's index inside the
                        // bill's list.
                        errInfos.addAll(resetEntryIndex(validateErrorInfoMap.getOrDefault(0, WTCCollections.modifiableEmptyList()), index));
                    }
                }
                validErrorInfoMap.put(dyIndex, errInfos);
            }
            if (success) {
                return BillResponse.success();
            }
            return BillResponse.error("", msg, validErrorInfoMap);
        }

  /**
   * Warns, without blocking, about entries whose duty dates fall outside the attendance file's
   * work experience records. A bill with no such records is not checked. dyIndex goes up for every
   * bill, so the map keys follow the bill positions in getDyList.
   */
  public BillResponse checkWarnInfo() {
      int dyIndex = 0;
      boolean success = true;
      List<String> msg = new ArrayList<>(10);
      Map<Integer, List<ValidateErrorInfo>> validErrorInfoMap = WTCCollections.modifiableEmptyMap();
      VaApplyService vaApplyService = new VaApplyService();
      for (DynamicObject dynamicObject : this.getDyList()) {
          long attFileBoId = dynamicObject.getLong(getCheckEnum().getAttfile() + ".id");
          List<ValidateErrorInfo>  errInfos = WTCCollections.modifiableEmptyList();
          // The work experience records are read through the auto operator for each attendance
          // file. A bill whose file has none gets an empty error list and is not checked.
          List<FileEmpPosOrgRelDto> workExpByAttFileBoId = getAutoOperator().getWorkExpByAttFileBoId(attFileBoId);
          if(WTCCollections.isEmpty(workExpByAttFileBoId)) {
              validErrorInfoMap.put(dyIndex++, errInfos);
              continue;
          }
          // The duty dates of each entry are keyed by entry index. Each set is tested as a whole
          // against the work experience records.
          Map<Integer, Set<Date>> indexAndDutyByVaDy = vaApplyService.getIndexAndDutyByVaDy(dynamicObject);
          DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
          for (Map.Entry<Integer, Set<Date>> indexAndDate : indexAndDutyByVaDy.entrySet()) {
              Integer index = indexAndDate.getKey();
              Set<Date> dutyDate = indexAndDate.getValue();
              if(!BillAttFileService.getInstance().inExpInfo(workExpByAttFileBoId, dutyDate)) {

                  String tip = BillCommonKDString.notInAttFileWorkExp();
                  errInfos.add(new ValidateErrorInfo(index, BillValidFailEnum.METHOD,
                          WTCCollections.modifiableList(tip)));
                  msg.add(getMsg(entryEntity.size(), index, tip));
                  success = false;
              }
          }
          validErrorInfoMap.put(dyIndex++, errInfos);
      }
      if(!success) {
          // The response stays successful and carries the messages only as warnings, with
          // warningSuccess set to false, so callers can show them and still go on.
          BillResponse error = BillResponse.success();
          error.setWarnMessage(msg);
          error.setWarningInfo(validErrorInfoMap);
          error.setWarningSuccess(false);
          return error;
      }
      return BillResponse.success();
  }

}
