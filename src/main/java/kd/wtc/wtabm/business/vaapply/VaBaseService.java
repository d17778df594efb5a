/*
 * Bridges vacation bills and the quota service. It works out which deduction rule version applies
 * to each bill entry, builds freeze, trial-freeze, unfreeze and use requests, and turns quota
 * results into user messages. Rule lookups go through a VaAutoOperator built from the bills; it
 * must be passed in or built before any freeze request, because entry version dates and
 * calculation rules come from it. invokeQuotaInterface is the main entry for bill operations and
 * invokeTryFrozenQuota is the check that does not throw. Query methods such as getVaTypeSelectVos
 * and getQuotaInfo chain getDeductRuleVids, getVaQuotaParam and getVAQuotaInfos. The only instance
 * state is the scale and rounding mode for durations.
 */
package kd.wtc.wtabm.business.vaapply;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.common.entity.vaapply.VaNonQtApplyCache;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaResInfo;
import kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo;
import kd.wtc.wtabm.common.params.VaProjectParamsUtils;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.constants.WTCBaseKDString;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.deduction.BillEntryDateSplit;
import kd.wtc.wtbs.common.deduction.QTApplyReq;
import kd.wtc.wtbs.common.deduction.QTWarnEvent;
import kd.wtc.wtbs.common.deduction.frozen.BillApplyEntryFrozenResult;
import kd.wtc.wtbs.common.deduction.frozen.FrozenApplyReq;
import kd.wtc.wtbs.common.deduction.frozen.FrozenQTInfo;
import kd.wtc.wtbs.common.deduction.frozen.FrozenResult;
import kd.wtc.wtbs.common.deduction.usable.AffluentUsableQuotaInfo;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaInfo;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryReq;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResp;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.ApplyBillTimeUnitEnum;
import kd.wtc.wtbs.common.enums.BusinessTypeEnum;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.helper.WTCScaleCommonHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.ValidateErrorInfo;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillExpandInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;
import kd.wtc.wtp.business.cumulate.QTService;
import kd.wtc.wtp.business.cumulate.trading.QTOuterParamUtils;
import kd.wtc.wtp.business.vaqt.VAQuotaHelper;

/**
 * 休假单外部请求辅助类
 */
public class VaBaseService {
    private static final Log LOG = LogFactory.getLog(VaBaseService.class);

    /**
     * Returns a new instance on every call, so no state is shared between callers and the scale
     * and rounding settings are read again for each instance.
     */
    public static VaBaseService getInstance() {
        return new VaBaseService();
    }

    /**
     * Number of decimal places applied to every day and hour duration and to every usable quota
     * value before it is sent to or shown from the quota service; obtained from
     * WTCScaleCommonHelper when the instance is created, with 6 passed as the argument.
     */
    private Integer scale = WTCScaleCommonHelper.getWTCAccuracy(6);
    /**
     * Rounding mode paired with scale in every instance-scale setScale call of this class; the
     * fixed two-decimal formatting in the message builders uses HALF_UP directly instead.
     */
    private RoundingMode roundingMode = WTCScaleCommonHelper.getWTCAccuracyRoundingMode(RoundingMode.HALF_UP);

    /**
     * 根据给定参数构造请求对象
     *
     * @param deductRuleVIds 定额抵减规则版本id集合
     * @return 可用额度查询请求
     */
    public UsableQuotaQueryReq getVaQuotaParam(long billId, long parentBillId,
                                               long attFileBoId, long attFileVid,
                                               long personId, List<Long> deductRuleVIds) {
        // Only copies identifiers into the request and leaves the start and end dates unset;
        // callers that need a date window set them afterwards, as getQuotaInfo and
        // getVaTypeSelectVos do.
        UsableQuotaQueryReq queryReq = new UsableQuotaQueryReq();
        queryReq.setBillType(BusinessTypeEnum.VACATION.getCode());
        queryReq.setAttFileBoId(attFileBoId);
        queryReq.setAttFileVId(attFileVid);
        queryReq.setId(billId);
        queryReq.setParentId(parentBillId);
        queryReq.setPersonId(personId);
        queryReq.setDeductionRuleIds(deductRuleVIds);
        return queryReq;
    }

    /**
     * 假单/假单变更单获取使用版本时点
     * 1、时间范围按天：校验开始时间用开始日期过渡版本；校验结束时间用结束日期过渡版本；
     * 2、时间范围按小时：用所属日期判断；
     * 日期为空时取当天
     *
     * @param dyObject
     * @return 使用版本时点
     */
    public Date getUseVersionDate(DynamicObject dyObject, ApplyBillCheckEnum checkEnum) {
        // The entry's start method decides which date selects the rule version. For whole or
        // half-day ranges (HALF_UP, HALF_DOWN, DAY), the start or end date is used depending on
        // BillEntityCheckService.getCheckStartOrEnd(). Any other method uses the own date. For
        // example, a DAY entry from the 3rd to the 5th resolves to the 3rd while the start side is
        // being checked and to the 5th otherwise.
        Date date;
        String startMethod = dyObject.getString(checkEnum.getStartMethod());
        if (StringUtils.equalsAny(startMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value,
                WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, WtcTimeRangeBtnTypeEnum.DAY.value)) {
            //开始时间
            if (BillEntityCheckService.getCheckStartOrEnd()) {
                date = dyObject.getDate(checkEnum.getStartDate());
                // 结束时间
            } else {
                date = dyObject.getDate(checkEnum.getEndDate());
            }
        } else {
            date = dyObject.getDate(checkEnum.getOwndate());
        }
        // A missing date falls back to today at midnight through LocalDate.now(). Otherwise a new
        // Date with the same time is returned, so a caller that mutates it does not change the
        // value held in the entity.
        if (date == null) {
            return WTCDateUtils.toDate(LocalDate.now());
        } else {
            return new Date(date.getTime());
        }
    }

    /**
     * 根据指定考勤档案获取考勤档案使用的定额抵减规则
     *
     * @param attFileBoId      考勤档案bo id
     * @param dataEntity       数据项
     * @param vaTypeId         通用休假类型
     * @param attFileF7AuthEntity 考勤档案F7权限实体
     * @return 定额抵减规则版本id
     */
    @Deprecated
    public Map<Long, Long> getDeductRuleVids(Long attFileBoId, DynamicObject dataEntity, long vaTypeId, String attFileF7AuthEntity) {
        // Wraps the F7 auth entity in an apply attribute for the "wtam" app with an empty bill
        // list, then delegates to the UnifyBillApplyAttr overload; the other deprecated overloads
        // in this class build their attribute the same way.
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
        applyAttr.setBillDys(WTCCollections.modifiableEmptyList());
        return getDeductRuleVids(attFileBoId, dataEntity, vaTypeId, applyAttr);
    }

    /**
     * 根据指定考勤档案获取考勤档案使用的定额抵减规则
     *
     * @param attFileBoId 考勤档案bo id
     * @param dataEntity  数据项
     * @return 定额抵减规则版本id
     */
    public Map<Long, Long> getDeductRuleVids(Long attFileBoId, DynamicObject dataEntity, long vaTypeId, UnifyBillApplyAttr applyAttr) {
        // Uses ApplyBillCheckEnum.VACATIONFORM, the form-level field keys, to read the dates and
        // start method before the version date is resolved.
        return getDeductRuleVids(attFileBoId, dataEntity, vaTypeId, applyAttr, ApplyBillCheckEnum.VACATIONFORM);
    }

    /**
     * 根据指定参数获取定额抵减规则
     *
     * @param attFileBoId      考勤档案bo id
     * @param dataEntity       数据项
     * @param vaTypeId         通用休假类型
     * @param applyAttr
     * @param applyBillCheckEnum
     * @return 定额抵减规则版本id
     */
    public Map<Long, Long> getDeductRuleVids(Long attFileBoId, DynamicObject dataEntity, long vaTypeId, UnifyBillApplyAttr applyAttr, ApplyBillCheckEnum applyBillCheckEnum) {
        // Resolves one version date for the whole data entity and then looks up the rule versions
        // valid on that date.
        Date useVersionDate = this.getUseVersionDate(dataEntity, applyBillCheckEnum);
        return getDeductRuleVids(attFileBoId, useVersionDate, vaTypeId, applyAttr);
    }
    /**
     * 根据指定考勤档案、时间点获取考勤档案使用的定额抵减规则
     *
     * @param attFileBoId   考勤档案bo id
     * @param useVersionDate 使用版本时间点
     * @param vaTypeId      通用休假类型
     * @return 定额抵减规则版本id
     */
    @Deprecated
    public Map<Long, Long> getDeductRuleVids(Long attFileBoId, Date useVersionDate, long vaTypeId, String attFileF7AuthEntity) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
        applyAttr.setBillDys(WTCCollections.modifiableEmptyList());
        return getDeductRuleVids(attFileBoId, useVersionDate, vaTypeId, applyAttr);
    }

    public Map<Long, Long> getDeductRuleVids(Long attFileBoId, Date useVersionDate, long vaTypeId, UnifyBillApplyAttr applyAttr) {
        // Builds a single-day operator, reads the vacation rule valid on useVersionDate, and maps
        // each vacation type to the deduction rule version valid on the same date.
        LOG.info("getDeductRuleVids:attFileBoId:{}, useVersionDate:{}, applyAttr:{}", attFileBoId, useVersionDate, applyAttr);
        // Start and end are both useVersionDate, so the operator covers one day and getRuleDy
        // returns at most the rule keyed by that date.
        VaAutoOperator singleOperator = getSingleVaAutoOperator(attFileBoId, useVersionDate, useVersionDate, vaTypeId, applyAttr);
        Map<Date, DynamicObject> ruleDyMap = singleOperator.getRuleDy(attFileBoId, useVersionDate, useVersionDate);
        DynamicObject ruleDy = ruleDyMap.get(useVersionDate);
        // No vacation rule on that date means no deduction rules at all, and a new empty mutable
        // map is returned.
        if (ruleDy == null) {
            return new HashMap<>(0);
        }
        // 休假类型id -> 定额抵减规则boid
        Map<Long, Long> deductRuleBoIdMap = ruleDy.getDynamicObjectCollection("entryentity").stream().filter(
                dy -> ((vaTypeId == 0 || vaTypeId == dy.getLong("vatype.id")) && dy.getBoolean("isquota"))
        ).collect(
                Collectors.toMap(
                        dy -> dy.getLong("vatype.id"),
                        dy -> dy.getLong("deductrule.id"),
                        (o1, o2) -> o2
                )
        );
        // The map built above keeps only rule entries with isquota set. A vaTypeId of 0 keeps
        // every type, and when two entries share a type the later one wins. The version query
        // below is narrowed by a filter built from the same date.
        QFilter dateQFilter = WTCHisServiceHelper.getDateQFilter(useVersionDate);
        // One query loads the versions of all referenced rules, grouped by rule boid, instead of
        // one query per vacation type.
        Map<Long, List<DynamicObject>> deductHisDyMap = this.getDeductRuleVersionMap(deductRuleBoIdMap.values(), dateQFilter);
        Map<Long, Long> retMap = Maps.newHashMapWithExpectedSize(deductRuleBoIdMap.size());
        for (Map.Entry<Long, Long> deductRuleBoIdEntry : deductRuleBoIdMap.entrySet()) {
            List<DynamicObject> hisDys = deductHisDyMap.get(deductRuleBoIdEntry.getValue());
            // A rule boid with no loaded version is skipped, so that vacation type is absent from
            // the result rather than mapped to 0.
            if (hisDys == null) {
                continue;
            }
            // getSeqHisDyByDate picks, among the loaded versions of this boid, the one for
            // useVersionDate; when it finds none the type is likewise left out.
            DynamicObject seqHisDyByDate = UnifyBillCommonHelper.getSeqHisDyByDate(
                    deductRuleBoIdEntry.getValue(),
                    useVersionDate,
                    hisDys
            );
            if (seqHisDyByDate == null) {
                continue;
            }
            // The result maps vacation type id to the deduction rule version id, which is the
            // version row's id and not its boid.
            retMap.put(
                    deductRuleBoIdEntry.getKey(),
                    seqHisDyByDate.getLong("id")
            );
        }
        return retMap;
    }

    private Map<Long, List<DynamicObject>> getDeductRuleVersionMap(Collection<Long> boIds, QFilter dateQFilter) {
        // Combines the boid filter, the valid-data-status filter and the caller's date filter into
        // one query on wtp_qtdeducrule, reading only id, boid, bsed and bsled.
        QFilter boQFilter = WTCHisServiceHelper.boQFilter(boIds);
        QFilter dataStatusValidQFilter = WTCHisServiceHelper.dataStatusValidQFilter();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_qtdeducrule");
        DynamicObject[] deductHisDys = helper.query(
                "id,boid,bsed,bsled",
                new QFilter[]{dateQFilter, boQFilter, dataStatusValidQFilter}
        );
        // Groups the rows by boid. A boid with no rows is simply absent from the map, and both
        // callers check for that.
        return Arrays.stream(deductHisDys).collect(
                Collectors.groupingBy(
                        dy -> dy.getLong("boid")
                )
        );
    }

    /**
     * 假单/假单变更单定额校验，当前直接返回成功
     *
     * @param parentDy
     * @param dataEntity
     * @param timeResult
     * @param attFileF7AuthEntity
     */
    @Deprecated
    public BillResponse popValidateQuota(DynamicObject parentDy, DynamicObject dataEntity, BillApplyTimeResult timeResult, String attFileF7AuthEntity) {
        // Returns success without looking at any argument.
        return BillResponse.success();
    }

    /**
     * 假单/假单变更单定额校验，当前直接返回成功
     *
     * @param parentDy    父单
     * @param dataEntity  子单
     * @param timeResult  时间转换结果
     * @param applyAttr
     * @return 校验结果
     */
    @Deprecated
    public BillResponse popValidateQuota(DynamicObject parentDy, DynamicObject dataEntity, BillApplyTimeResult timeResult, UnifyBillApplyAttr applyAttr) {
        // Like the other overload, always returns success; no quota check runs here.
        return BillResponse.success();
    }

    /**
     * 对调冻结或者解冻的请求对象初始化
     *
     * 冻结/ 解冻
     * @param billDys 需要冻结/ 解冻的单据
     * @param operateType FROZEN TRYFROZEN UNFROZEN
     * @return 冻结请求
     */
    public FrozenApplyReq genQuotaFrozeReqs(List<DynamicObject> billDys, String operateType, VaAutoOperator vaAutoOperator) {
        // Builds one frozen request for all bills. Each bill becomes one BillApply whose entries
        // carry the rule version, normalised durations and split days.
        FrozenApplyReq frozenApplyReq = new FrozenApplyReq();
        // 业务类型
        frozenApplyReq.setBillType(BusinessTypeEnum.VACATION.getCode());
        // 操作类型
        frozenApplyReq.setOperateType(operateType);

        Map<String, Long> deductRuleVidMap = Maps.newHashMap();
        // Rule versions are resolved only for FROZEN and TRYFROZEN. For UNFROZEN the map stays
        // empty and every entry gets deduction rule id 0.
        if ( StringUtils.equalsAny(operateType, "FROZEN", "TRYFROZEN")) {
            deductRuleVidMap = this.getDeductRuleVIdMap(billDys, vaAutoOperator);
        }

        // Field keys are read through ApplyBillCheckEnum.VACATION, the entry-level date and type
        // keys.
        ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
        List<BillApply> billApplyList = Lists.newArrayListWithCapacity(billDys.size());
        for (DynamicObject billDy: billDys) {
            // The operator is needed here even for UNFROZEN, because the entry builder asks it for
            // each entry's version date and calculation rule.
            BillApply billApply = getBillApply(deductRuleVidMap, checkEnum, billDy, vaAutoOperator);
            billApplyList.add(billApply);
        }
        frozenApplyReq.setBillApplyList(billApplyList);
        return frozenApplyReq;
    }

    /**
     * 消耗额度的请求对象初始化
     * @param billDys 需要消耗额度的单据
     * @param operateType 操作类型，如 USE
     * @return 消耗请求
     */
    public QTApplyReq genQuotaApplyReqs(List<DynamicObject> billDys, String operateType) {
        // Builds the USE request that audit later publishes for incremental calculation. Unlike
        // the freeze request, it resolves no rule versions, applies no scaling and attaches no
        // split days.
        QTApplyReq applyReq = new QTApplyReq();
        // 业务类型
        applyReq.setBillType(BusinessTypeEnum.VACATION.getCode());
        // 操作类型
        applyReq.setOperateType(operateType);

        ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
        List<BillApply> billApplyList = Lists.newArrayListWithCapacity(billDys.size());
        for (DynamicObject billDy: billDys) {
            // The empty map gives every entry deduction rule id 0, and this overload needs no
            // operator.
            BillApply billApply = getBillApply(Maps.newHashMap(), checkEnum, billDy);
            billApplyList.add(billApply);
        }
        applyReq.setBillApplyList(billApplyList);
        return applyReq;
    }

    private BillApply getBillApply(DynamicObject billDy) {
        // Copies the header-level identifiers shared by the freeze and use requests; entries are
        // filled in by the overloads that call this one. Paths such as personid.id and
        // attfile.boid must be loaded on the bill, which addOpFields arranges for operations.
        BillApply billApply = new BillApply();
        long billId = billDy.getLong("id");
        long parentBillId = billDy.getLong("parentid");
        long personId = billDy.getLong("personid.id");
        String billNo = billDy.getString("billno");
        long attFileBoId = billDy.getLong("attfile.boid");
        long attFileVid = billDy.getLong("attfilebasef7.id");
        long orgId = billDy.getLong("org.id");

        // 单据号
        billApply.setBillNo(billNo);
        // 单据id
        billApply.setId(billId);
        // attFileBoId
        billApply.setAttFileBoId(attFileBoId);
        // attFileVid
        billApply.setAttFileVId(attFileVid);
        // orgId
        billApply.setOrgId(orgId);
        // 申请人id
        billApply.setPersonId(personId);
        // 父单id
        billApply.setParentId(parentBillId);
        return billApply;
    }

    private BillApply getBillApply(Map<String, Long> deductRuleVIdMap, ApplyBillCheckEnum checkEnum, DynamicObject billDy) {
        // Entries keep their raw dates and durations. The rule version is looked up under the
        // billId-seq key from genEntryKey and defaults to 0.
        BillApply billApply = getBillApply(billDy);
        long billId = billDy.getLong("id");
        DynamicObjectCollection entryEntities = billDy.getDynamicObjectCollection("entryentity");
        List<BillApplyEntry> billApplyEntries = Lists.newArrayListWithCapacity(entryEntities.size());
        for (DynamicObject dyObject: entryEntities) {
            long deductRuleVId = deductRuleVIdMap.getOrDefault(genEntryKey(billId, dyObject.getInt("seq")), 0L);
            BigDecimal valDay = dyObject.getBigDecimal("entryvatimeday");
            BigDecimal valHour = dyObject.getBigDecimal("entryvatimehour");
            String vacationType = dyObject.getString("entryvacationtype.name");
            Date startDate = dyObject.getDate(checkEnum.getStartDate());
            Date endDate = dyObject.getDate(checkEnum.getEndDate());
            BillApplyEntry billApplyEntry = new BillApplyEntry();
            // 分录开始日期
            billApplyEntry.setStartDate(startDate);
            // 分录结束日期
            billApplyEntry.setEndDate(endDate);
            // 定额抵减规则版本ID
            billApplyEntry.setDeductionRuleId(deductRuleVId);
            // 分录的申请天
            billApplyEntry.setVaTimeDay(valDay);
            // 分录的申请小时
            billApplyEntry.setVaTimeHour(valHour);
            // 休假类型
            billApplyEntry.setVacationType(vacationType);
            // 分录Id
            billApplyEntry.setEntryId(dyObject.getLong("id"));
            //是否一次性休假
            billApplyEntry.setDisposable(dyObject.getBoolean("isdisposable"));
            billApplyEntries.add(billApplyEntry);
        }
        billApply.setEntryEntities(billApplyEntries);
        return billApply;
    }

    private BillApply getBillApply(Map<String, Long> deductRuleVIdMap, ApplyBillCheckEnum checkEnum, DynamicObject billDy, VaAutoOperator vaAutoOperator) {
        // For each entry that has a vacation type, this finds the calculation rule valid on the
        // entry's version date, copies the quota, split and disposable flags, normalises the
        // durations and narrows the dates to the split days.
        BillApply billApply = getBillApply(billDy);
        long billId = billDy.getLong("id");
        DynamicObjectCollection entryEntities = billDy.getDynamicObjectCollection("entryentity");
        // Split days are grouped by entry id once per bill so that each entry can pick its own
        // list below.
        Map<Long, List<BillEntryDateSplit>> entrySplitMap = dealSplitList(billDy);
        boolean isCancelBill = billDy.containsProperty(WTCBillChangeEnum.VACATION.getCancelKey())
                && billDy.getBoolean(WTCBillChangeEnum.VACATION.getCancelKey());
        List<BillApplyEntry> billApplyEntries = Lists.newArrayListWithCapacity(entryEntities.size());
        for (DynamicObject dyObject: entryEntities) {
            Date useVersionDate = vaAutoOperator.getUseVersionDate(dyObject, checkEnum);
            long vaTypeId = dyObject.getLong(checkEnum.getType() + "." + "id");
            // Entries without a vacation type are dropped from the request, so the quota service
            // never sees them.
            if (vaTypeId == 0) {
                continue;
            }
            // Rules are fetched for the entry's own start-to-end window, keyed by date, and the
            // one for the version date is used. When there is none, the entry is treated as
            // non-quota and not split.
            Map<Date, DynamicObject> ruleCalDyMap = vaAutoOperator.getRuleCalDy(billDy.getLong("attfile.id"), dyObject.getDate(checkEnum.getStartDate()), dyObject.getDate(checkEnum.getEndDate()), vaTypeId);
            DynamicObject ruleCalDy = ruleCalDyMap.get(useVersionDate);
            boolean isQuota = false;
            boolean split = false;
            if (ruleCalDy != null) {
                isQuota = ruleCalDy.getBoolean("isquota");
                split = ruleCalDy.getBoolean("issplit");
            }
            // Version id resolved earlier by getDeductRuleVIdMap under the billId-seq key; it is 0
            // when none was found or when unfreezing.
            long deductRuleVId = deductRuleVIdMap.getOrDefault(genEntryKey(billId, dyObject.getInt("seq")), 0L);
            BigDecimal valDay = dyObject.getBigDecimal("entryvatimeday");
            BigDecimal valHour = dyObject.getBigDecimal("entryvatimehour");
            // Durations are rounded to the instance scale so that they compare exactly with the
            // split days, which use the same scale.
            valDay = valDay.setScale(scale, roundingMode); //标准化申请天
            valHour = valHour.setScale(scale, roundingMode); //标准化申请小时
            String vacationType = dyObject.getString("entryvacationtype.name");
            Date startDate = dyObject.getDate(checkEnum.getStartDate()); //开始时间
            Date endDate = dyObject.getDate(checkEnum.getEndDate());//结束时间
            BillApplyEntry billApplyEntry = new BillApplyEntry();
            // 定额抵减规则版本ID
            billApplyEntry.setDeductionRuleId(deductRuleVId);
            // 分录的申请天
            billApplyEntry.setVaTimeDay(valDay);
            // 分录的申请小时
            billApplyEntry.setVaTimeHour(valHour);
            // 休假类型
            billApplyEntry.setVacationType(vacationType);
            // 分录Id
            billApplyEntry.setEntryId(dyObject.getLong("id"));
            //是否一次性休假
            billApplyEntry.setDisposable(dyObject.getBoolean("isdisposable"));
            // The non-quota flag is set only for entries that are not disposable; for disposable
            // entries setNonQuota is never called.
            if (!dyObject.getBoolean("isdisposable")){
                billApplyEntry.setNonQuota(!isQuota);
            }
            billApplyEntry.setSplit(split);
            List<BillEntryDateSplit> billEntryDateSplits = entrySplitMap.get(dyObject.getLong("id"));
            billApplyEntry.setSplitList(billEntryDateSplits);

            // The request dates come from the split days when there are any, and otherwise from
            // the entry's own start and end.
            Tuple<Date, Date> belongDateRange = getRealBelongDate(startDate, endDate, billEntryDateSplits);
            billApplyEntry.setStartDate(belongDateRange.getKey());
            billApplyEntry.setEndDate(belongDateRange.getValue());

            billApplyEntries.add(billApplyEntry);
        }
        // Runs after all entries are built, so the last split day of each entry can absorb the
        // rounding difference against the entry total.
        dealSplitListWithScale(entrySplitMap, billApplyEntries);
        billApply.setEntryEntities(billApplyEntries);
        return billApply;
    }

    /**
     * 有拆分日期时，取拆分日期的最早和最晚日期作为起止日期
     * @param startDate
     * @param endDate
     * @param billEntryDateSplits
     */
    private Tuple<Date, Date> getRealBelongDate(Date startDate, Date endDate, List<BillEntryDateSplit> billEntryDateSplits) {
        // With no splits, or only splits without a date, the original range is kept. Otherwise the
        // splits are sorted by date and the first and last give the range: splits on the 3rd, 1st
        // and 2nd yield the 1st to the 3rd. The input list is not reordered, because sorting
        // happens on a stream copy.
        if (WTCCollections.isEmpty(billEntryDateSplits)) {
            return new Tuple<>(startDate, endDate);
        } else {
            List<BillEntryDateSplit> sortedList = billEntryDateSplits.stream()
                    .filter(item -> item.getDate() != null)
                    .sorted(Comparator.comparing(BillEntryDateSplit::getDate))
                    .collect(Collectors.toList());
            if (WTCCollections.isEmpty(sortedList)){
                return new Tuple<>(startDate, endDate);
            }
            Date startDateTemp = sortedList.get(0).getDate();
            Date endDateTemp = sortedList.get(sortedList.size() - 1).getDate();
            return new Tuple<>(startDateTemp, endDateTemp);
        }
    }

    private Map<Long, List<BillEntryDateSplit>> dealSplitList(DynamicObject billDy) {
        // Reads the bill-level datesplitentry rows, keeps those with usable durations, rounds them
        // to the instance scale and groups them by the vacation entry id they point to.
        List<BillEntryDateSplit> splitList = WTCCollections.modifiableList();
        DynamicObjectCollection dateSplitEntities = billDy.getDynamicObjectCollection("datesplitentry");
        for (DynamicObject dateSplitEntity : dateSplitEntities) {
            // 拆分天和小时均大于0才处理
            if (!(BigDecimal.ZERO.compareTo(dateSplitEntity.getBigDecimal("splittimeday")) < 0 && BigDecimal.ZERO.compareTo(dateSplitEntity.getBigDecimal("splittimehour")) < 0)) {
                continue;
            }
            BillEntryDateSplit dateSplitVo = new BillEntryDateSplit(
                    dateSplitEntity.getLong("vaentryid"),
                    dateSplitEntity.getDate("splitdate"),
                    dateSplitEntity.getBigDecimal("splittimeday").setScale(scale, roundingMode),
                    dateSplitEntity.getBigDecimal("splittimehour").setScale(scale, roundingMode));
            splitList.add(dateSplitVo);
        }
        // groupingBy keeps row order within each entry. This matters because
        // dealSplitListWithScale treats the last row of each entry as the balancing one.
        return splitList.stream().collect(Collectors.groupingBy(BillEntryDateSplit::getEntryId));
    }

    private void dealSplitListWithScale(Map<Long, List<BillEntryDateSplit>> splitMap, List<BillApplyEntry> billApplyEntryList) {
        // Walks every entry; an entry without splits gets an empty list and nothing changes. The
        // split objects are changed in place, and they are the same objects already attached to
        // the entries through setSplitList.
        for (BillApplyEntry entryEntity : billApplyEntryList) {
            BigDecimal valDay = entryEntity.getVaTimeDay();
            BigDecimal valHour = entryEntity.getVaTimeHour();
            valDay = valDay.setScale(scale, roundingMode); //标准化申请天
            valHour = valHour.setScale(scale, roundingMode); //标准化申请小时
            List<BillEntryDateSplit> entryDateSplitList = splitMap.getOrDefault(entryEntity.getEntryId(), Lists.newArrayList());
            BigDecimal sumDay = BigDecimal.ZERO;
            BigDecimal sumHour = BigDecimal.ZERO;
            for (int index = 0; index < entryDateSplitList.size(); index++) {
                BillEntryDateSplit billEntryDateSplit = entryDateSplitList.get(index);
                // All splits except the last are summed as they are, and the last is overwritten
                // with the entry total minus that sum. Example: an entry of 1.5 days with splits
                // 0.5, 0.5 and 0.6 leaves the last at 1.5 - 1.0 = 0.5, so the splits total the
                // entry. Hours are balanced the same way, independently.
                if (index < entryDateSplitList.size() - 1) {
                    sumDay = sumDay.add(billEntryDateSplit.getVaTimeDay());
                    sumHour = sumHour.add(billEntryDateSplit.getVaTimeHour());
                } else {
                    // 最后一个拆分日期取汇总时长与前面拆分之和的差值，保证拆分明细与汇总时长一致
                    billEntryDateSplit.setVaTimeDay(valDay.subtract(sumDay));
                    billEntryDateSplit.setVaTimeHour(valHour.subtract(sumHour));
                }
            }
        }
    }


    private DynamicObject getRuleCalDy(VaAutoOperator vaAutoOperator, DynamicObject billDy, DynamicObject dyObject, ApplyBillCheckEnum checkEnum) {
        // Same lookup as in the entry builder: the rule valid on the entry's version date within
        // the entry's start-to-end window, or null when the entry has no vacation type or no rule
        // exists for that date.
        Date useVersionDate = vaAutoOperator.getUseVersionDate(dyObject, checkEnum);
        long vaTypeId = dyObject.getLong(checkEnum.getType() + "." + "id");
        if (vaTypeId == 0) {
            LOG.info("解析处理休假规则异常！");
            return null;
        }
        Map<Date, DynamicObject> ruleCalDyMap  = vaAutoOperator.getRuleCalDy(billDy.getLong("attfile.id"), dyObject.getDate(checkEnum.getStartDate()), dyObject.getDate(checkEnum.getEndDate()), vaTypeId);
        return ruleCalDyMap.get(useVersionDate);

    }

    private Map<String, Long> getDeductRuleVIdMap(List<DynamicObject> frozeVaBillDys, VaAutoOperator vaAutoOperator) {
        // Works in two passes. The first collects, per entry key, the deduction rule boid from the
        // rule valid on the entry's version date. A single query then loads the versions of those
        // rules, and the second pass picks, for each entry, the version for its own version date.
        Map<String, Long> deductBoIdMap = Maps.newHashMap();
        ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
        for (DynamicObject billDy: frozeVaBillDys) {
            long billId = billDy.getLong("id");
            long attFileBoId = billDy.getLong("attfile.boid");
            DynamicObjectCollection entryEntities = billDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject dyObject: entryEntities) {
                Date useVersionDate = vaAutoOperator.getUseVersionDate(dyObject, checkEnum);
                long vaTypeId = dyObject.getLong(checkEnum.getType() + "." + "id");
                // Entries without a type, without a rule on their version date, or with deduction
                // rule id 0 get no key here, so they end up with version id 0 in the request.
                if (vaTypeId == 0) {
                    continue;
                }
                Map<Date, DynamicObject> ruleCalDyMap = vaAutoOperator.getRuleCalDy(attFileBoId, dyObject.getDate(checkEnum.getStartDate()), dyObject.getDate(checkEnum.getEndDate()), vaTypeId);
                DynamicObject ruleCalDy = ruleCalDyMap.get(useVersionDate);
                if (ruleCalDy == null) {
                    continue;
                }
                long deductRuleId = ruleCalDy.getLong("deductrule.id");
                if (deductRuleId != 0) {
                    deductBoIdMap.put(genEntryKey(billId, dyObject.getInt("seq")), deductRuleId);
                }
            }
        }

        // Passes null where a date filter would go; choosing the version for each entry's date is
        // done below by getSeqHisDyByDate.
        Map<Long, List<DynamicObject>> deductRuleVersionMap = this.getDeductRuleVersionMap(
                deductBoIdMap.values(),
                null
        );
        Map<String, Long> retMap = Maps.newHashMapWithExpectedSize(deductBoIdMap.size());
        for (DynamicObject billDy: frozeVaBillDys) {
            long billId = billDy.getLong("id");
            DynamicObjectCollection entryEntities = billDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject dyObject: entryEntities) {
                // The version date is computed again for each entry and must equal the one used in
                // the first pass for the same entry.
                Date useVersionDate = vaAutoOperator.getUseVersionDate(dyObject, checkEnum);
                String entryKey = genEntryKey(
                        billId,
                        dyObject.getInt("seq")
                );
                Long deductRuleId = deductBoIdMap.get(entryKey);
                if (deductRuleId == null) {
                    continue;
                }
                DynamicObject seqHisDyByDate = UnifyBillCommonHelper.getSeqHisDyByDate(
                        deductRuleId,
                        useVersionDate,
                        deductRuleVersionMap.get(deductRuleId)
                );
                // When no version exists for that date the key is left out, and the entry builder
                // turns that into 0.
                if (seqHisDyByDate == null) {
                    continue;
                }
                retMap.put(
                        entryKey,
                        seqHisDyByDate.getLong("id")
                );
            }
        }
        return retMap;
    }

    @Deprecated
    public VaAutoOperator getSingleVaAutoOperator(long attFileBoId, Date startDate, Date endDate, long typeId, String attFileF7AuthEntity) {
        // Wraps the auth entity in a "wtam" apply attribute with an empty bill list and delegates
        // to the UnifyBillApplyAttr overload.
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
        applyAttr.setBillDys(WTCCollections.modifiableEmptyList());
        return this.getSingleVaAutoOperator(attFileBoId, startDate, endDate, typeId, applyAttr);
    }

    public VaAutoOperator getSingleVaAutoOperator(long attFileBoId, Date startDate, Date endDate, long typeId, UnifyBillApplyAttr applyAttr) {
        // Builds an operator around one synthetic entry for typeId from startDate to endDate, with
        // both range methods forced to DAY, under bill id 0.
        UnifyBillApplyServiceEntryInitInfo unifyBillApplyServiceEntryInitInfo = new UnifyBillApplyServiceEntryInitInfo(
                startDate,
                endDate,
                typeId
        );
        unifyBillApplyServiceEntryInitInfo.setExpandInfo(
                new UnifyBillExpandInfo(
                        WtcTimeRangeBtnTypeEnum.DAY.value,
                        WtcTimeRangeBtnTypeEnum.DAY.value
                )
        );
        UnifyBillApplyInitInfo unifyApplyInitInfo = new UnifyBillApplyInitInfo(0L, attFileBoId, Collections.singletonList(
                unifyBillApplyServiceEntryInitInfo));
        // When the apply attribute carries bills, the first one is attached to the init info;
        // otherwise no bill is attached.
        if (WTCCollections.isNotEmpty(applyAttr.getBillDys())) {
            unifyApplyInitInfo.setBillDy(applyAttr.getBillDys().get(0));
        }
        return new VaAutoOperator(
                new UnifyBillInfoContext(
                        Collections.singletonList(
                                unifyApplyInitInfo
                        ),
                        applyAttr
                )
        );
    }


    @Deprecated
    public VaAutoOperator getVaAutoOperator(List<DynamicObject> billDys, String attFileF7AuthEntity) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
        applyAttr.setBillDys(WTCCollections.modifiableList());
        return this.getVaAutoOperator(billDys, applyAttr);
    }

    public VaAutoOperator getVaAutoOperator(List<DynamicObject> billDys, UnifyBillApplyAttr applyAttr) {
        // Turns every bill and entry into init infos for one shared context, so a single operator
        // answers rule lookups for all bills in the batch. Each entry keeps its index, id, the
        // entryentity key and the entry object, plus its own start and end methods, whereas
        // getSingleVaAutoOperator forces DAY.
        ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
        List<UnifyBillApplyInitInfo> billInfos = Lists.newArrayListWithCapacity(billDys.size());
        for (DynamicObject billDy: billDys) {
            long attFileBoId = billDy.getLong("attfile.boid");
            DynamicObjectCollection entryEntities = billDy.getDynamicObjectCollection("entryentity");
            List<UnifyBillApplyServiceEntryInitInfo> entryInfos = Lists.newArrayListWithCapacity(entryEntities.size());
            for (int index = 0; index < entryEntities.size(); index++) {
                DynamicObject dyObject = entryEntities.get(index);
                Date startDate = dyObject.getDate(checkEnum.getStartDate());
                Date endDate = dyObject.getDate(checkEnum.getEndDate());
                long type = dyObject.getLong(checkEnum.getType() + "." + "id");
                String startMethod = dyObject.getString(checkEnum.getStartMethod());
                String endMethod = dyObject.getString(checkEnum.getEndMethod());
                UnifyBillApplyServiceEntryInitInfo unifyBillApplyServiceEntryInitInfo = new UnifyBillApplyServiceEntryInitInfo(
                        startDate,
                        endDate,
                        type
                );
                unifyBillApplyServiceEntryInitInfo.setEntryId(dyObject.getLong("id"));
                unifyBillApplyServiceEntryInitInfo.setEntryIndex(index);
                unifyBillApplyServiceEntryInitInfo.setEntryKey("entryentity");
                unifyBillApplyServiceEntryInitInfo.setBillEntryDy(dyObject);
                unifyBillApplyServiceEntryInitInfo.setExpandInfo(
                        new UnifyBillExpandInfo(startMethod, endMethod)
                );
                entryInfos.add(unifyBillApplyServiceEntryInitInfo);
            }
            UnifyBillApplyInitInfo unifyBillApplyInitInfo = new UnifyBillApplyInitInfo(
                    billDy.getPkValue(),
                    attFileBoId,
                    entryInfos
            );
            unifyBillApplyInitInfo.setBillDy(billDy);
            billInfos.add(unifyBillApplyInitInfo);
        }
        UnifyBillInfoContext unifyBillInfoContext = new UnifyBillInfoContext(billInfos, applyAttr);
        return new VaAutoOperator(unifyBillInfoContext);
    }

    /**
     * 获取休假类型的定额天/小时信息
     * @param dataEntity 子单据
     * @param isAll      是否全部
     * @param parentDy   父单据
     * @param attFileF7AuthEntity
     * @return Map(休假类型id:休假类型的定额信息拼接结果)
     */
    @Deprecated
    public Map<Long, String> getQuotaInfo(DynamicObject dataEntity, boolean isAll, DynamicObject parentDy, String attFileF7AuthEntity) {
        // Wraps the auth entity in a "wtam" apply attribute with an empty bill list and delegates.
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
        applyAttr.setBillDys(WTCCollections.modifiableEmptyList());
        return this.getQuotaInfo(dataEntity, isAll, parentDy, applyAttr);
    }

    /**
     * 获取休假类型的定额天/小时信息
     * @param dataEntity 子单据
     * @param isAll      是否全部
     * @param billDy     父单据
     * @return Map(休假类型id:休假类型的定额信息拼接结果)
     */
    @Deprecated
    public Map<Long, String> getQuotaInfo(DynamicObject dataEntity, boolean isAll, DynamicObject billDy, UnifyBillApplyAttr applyAttr) {
        // Vacation type 0 is used when isAll is set, so getDeductRuleVids returns rules for every
        // quota type. The version date comes from the form-level fields of dataEntity.
        VaQuotaInfoVo vaQuotaInfoVo = new VaQuotaInfoVo()
                .setBillId(billDy.getLong("id"))
                .setParentBillId(billDy.getLong("parentid"))
                .setUseDate(this.getUseVersionDate(dataEntity, ApplyBillCheckEnum.VACATIONFORM))
                .setAttPersonId(billDy.getLong("personid.id"))
                .setVacationType(isAll ? 0L : dataEntity.getLong("vacationtype.id"))
                .setAttFileVid(billDy.getLong("attfilebasef7.id"))
                .setApplyAttr(applyAttr);
        vaQuotaInfoVo.setAttFileBoid(billDy.getLong("attfile.id"));
        vaQuotaInfoVo.setStartDate(dataEntity.getDate("startdate"));
        vaQuotaInfoVo.setEndDate(dataEntity.getDate("enddate"));
        return getQuotaInfo(vaQuotaInfoVo);
    }

    /**
     *
     * @param attFileBoId attFileBoId
     * @param useDate
     * @param typeId
     * @param attFileVId
     * @param personId personId
     * @param attFileF7AuthEntity
     * @return 休假类型ID-定额信息
     */
    @Deprecated
    public Map<Long, String> getQuotaInfo(long attFileBoId, Date useDate, long typeId, long attFileVId, long personId, long billId, long parentBillId, String attFileF7AuthEntity) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
        applyAttr.setBillDys(WTCCollections.modifiableEmptyList());
        return this.getQuotaInfo(attFileBoId, useDate, typeId, attFileVId, personId, billId, parentBillId, applyAttr);
    }

    /**
     * 获取定额信息返回休假类型 ：定额
     * @param attFileBoId attFileBoId
     * @param useDate 使用时点
     * @param typeId 假期类型id
     * @param attFileVId attFileVid
     * @param personId personId
     * @return 休假类型ID-定额信息
     */
    @Deprecated
    public Map<Long, String> getQuotaInfo(long attFileBoId, Date useDate, long typeId, long attFileVId, long personId, long billId, long parentBillId, UnifyBillApplyAttr applyAttr) {
        // Each step runs on a new instance. The result maps vacation type id to formatted quota
        // text, and the request carries no date window.
        Map<Long, Long> deductRuleVidMap = VaBaseService.getInstance().getDeductRuleVids(attFileBoId, useDate, typeId, applyAttr);
        UsableQuotaQueryReq vaQuotaParam = VaBaseService.getInstance().getVaQuotaParam(billId, parentBillId, attFileBoId, attFileVId, personId, new ArrayList<>(deductRuleVidMap.values()));
        return VaBaseService.getInstance().getVaQuotasMap(vaQuotaParam, deductRuleVidMap);
    }

    /**
     * 获取定额信息返回休假类型 ：定额
     *
     * @param vaQuotaInfoVo 查询参数
     * @return 休假类型ID-定额信息
     */
    @Deprecated
    public Map<Long, String> getQuotaInfo(VaQuotaInfoVo vaQuotaInfoVo) {
        // Same chain as the overload above, but the request also carries the start and end dates
        // from the value object.
        Map<Long, Long> deductRuleVidMap = VaBaseService.getInstance().getDeductRuleVids(vaQuotaInfoVo.getAttFileBoid(), vaQuotaInfoVo.getUseDate(), vaQuotaInfoVo.getVacationType(), vaQuotaInfoVo.getApplyAttr());
        UsableQuotaQueryReq vaQuotaParam = VaBaseService.getInstance().getVaQuotaParam(vaQuotaInfoVo.getBillId(), vaQuotaInfoVo.getParentBillId(), vaQuotaInfoVo.getAttFileBoid(),
                vaQuotaInfoVo.getAttFileVid(), vaQuotaInfoVo.getAttPersonId(), new ArrayList<>(deductRuleVidMap.values()));
        vaQuotaParam.setStartDate(vaQuotaInfoVo.getStartDate());
        vaQuotaParam.setEndDate(vaQuotaInfoVo.getEndDate());
        return VaBaseService.getInstance().getVaQuotasMap(vaQuotaParam, deductRuleVidMap);
    }

    /**
     * 获取休假类型额度
     * @param vaQuotaInfoVo
     * @return 休假类型ID-额度信息
     */
    public Map<Long, VaQuotaResInfo> getVaTypeQuotaInfo(VaQuotaInfoVo vaQuotaInfoVo) {
        // Resolves rule versions for the value object's date and type and queries usable quota for
        // its date window. It returns structured quota info per vacation type rather than only the
        // formatted text.
        Map<Long, Long> deductRuleVidMap = VaBaseService.getInstance().getDeductRuleVids(vaQuotaInfoVo.getAttFileBoid(), vaQuotaInfoVo.getUseDate(), vaQuotaInfoVo.getVacationType(), vaQuotaInfoVo.getApplyAttr());
        UsableQuotaQueryReq vaQuotaParam = VaBaseService.getInstance().getVaQuotaParam(vaQuotaInfoVo.getBillId(), vaQuotaInfoVo.getParentBillId(), vaQuotaInfoVo.getAttFileBoid(),
                vaQuotaInfoVo.getAttFileVid(), vaQuotaInfoVo.getAttPersonId(), new ArrayList<>(deductRuleVidMap.values()));
        vaQuotaParam.setStartDate(vaQuotaInfoVo.getStartDate());
        vaQuotaParam.setEndDate(vaQuotaInfoVo.getEndDate());
        return VaBaseService.getInstance().getVaTypeQuotasMap(vaQuotaParam, deductRuleVidMap);
    }

    private Map<Long, String> getVaQuotasMap(UsableQuotaQueryReq usableQuotaQueryReq, Map<Long, Long> deductRuleVidMap) {
        // Reduces the structured result to its quota string. When nothing is found an immutable
        // empty map is returned, so callers must not add to it.
        Map<Long, VaQuotaResInfo> vaTypeQuotasMap = this.getVaTypeQuotasMap(usableQuotaQueryReq, deductRuleVidMap);
        if (WTCMaps.isNotEmpty(vaTypeQuotasMap)) {
            Map<Long, String> result = Maps.newHashMapWithExpectedSize(vaTypeQuotasMap.size());
            for (Map.Entry<Long, VaQuotaResInfo> vaQuotaResInfoEntry : vaTypeQuotasMap.entrySet()) {
                result.put(vaQuotaResInfoEntry.getKey(), vaQuotaResInfoEntry.getValue().getQuotaStr());
            }
            return result;
        } else {
            return Collections.emptyMap();
        }
    }

    private Map<Long, VaQuotaResInfo> getVaTypeQuotasMap(UsableQuotaQueryReq usableQuotaQueryReq, Map<Long, Long> deductRuleVidMap) {
        // Only the first response is read because a single request was sent, so the helper must
        // return at least one response.
        List<UsableQuotaQueryResp> vaQuotaInfos = this.getVAQuotaInfos(Lists.newArrayList(usableQuotaQueryReq));

        // 已定额的集合
        UsableQuotaQueryResp usableQuotaQueryResult = vaQuotaInfos.get(0);
        Map<Long, VaQuotaResInfo> deductQuotaMap = Maps.newHashMapWithExpectedSize(usableQuotaQueryResult.getResult().size());
        //transform:deductId-vaTypeQuota

        for (UsableQuotaQueryResult quotaQueryResult : usableQuotaQueryResult.getResult()) {
            // The displayed amount adds usable, source-bill used, source-bill frozen and overdraft
            // allowance, skipping nulls. Example: usable 2, srcBillUsed 1, srcBillFrozen 0.5 and
            // overdraft null give 3.5, which is then rounded to the instance scale.
            BigDecimal usable = BigDecimal.ZERO;
            if (quotaQueryResult.getUsable() != null) {
                usable = usable.add(quotaQueryResult.getUsable());
            }
            if (quotaQueryResult.getSrcBillUsed() != null) {
                usable = usable.add(quotaQueryResult.getSrcBillUsed());
            }
            if (quotaQueryResult.getSrcBillFrozen() != null) {
                usable = usable.add(quotaQueryResult.getSrcBillFrozen());
            }
            if (quotaQueryResult.getCanBeOverdraft() != null) {
                usable = usable.add(quotaQueryResult.getCanBeOverdraft());
            }
            usable = usable.setScale(scale, roundingMode);
            // Fills the localized quota format with the plain number followed by the localized
            // unit name; with a scale of 6, 3.5 appears as 3.500000 followed by the unit.
            String quotaStr = MessageFormat.format(WTCBaseKDString.getQuotaFmt(), usable.toPlainString() + BaseSetTimeUnitEnum.getLocalName(quotaQueryResult.getUnit()));
            VaQuotaResInfo vaTypeQuotaInfo = new VaQuotaResInfo(
                    usable.setScale(scale, roundingMode).toPlainString(),
                    quotaQueryResult.getUnit(),
                    BaseSetTimeUnitEnum.getLocalName(quotaQueryResult.getUnit()),
                    quotaStr);
            // Results are keyed by deduction rule version id, and a second result for the same id
            // overwrites the first.
            deductQuotaMap.put(quotaQueryResult.getDeductionRuleId(), vaTypeQuotaInfo);
        }


        // Re-keys the results by vacation type. Types that share one rule version get the same
        // info object, and types whose version returned no result are left out.
        Map<Long, VaQuotaResInfo> vaQuotasMaps = Maps.newHashMapWithExpectedSize(deductRuleVidMap.size());
        for (Map.Entry<Long, Long> entry : deductRuleVidMap.entrySet()) {
            VaQuotaResInfo vaTypeQuotaInfo = deductQuotaMap.get(entry.getValue());
            if (vaTypeQuotaInfo != null) {
                vaQuotasMaps.put(entry.getKey(), vaTypeQuotaInfo);
            }
        }

        return vaQuotasMaps;
    }

    /**
     * 获取可用的额度信息的接口
     *
     * @param usableQuotaQueryReqs 请求参数
     * @return 结果
     */
    public List<UsableQuotaQueryResp> getVAQuotaInfos(List<UsableQuotaQueryReq> usableQuotaQueryReqs) {
        // Logs the full request and response at info level around VAQuotaHelper.handleQueryReq.
        LOG.info("getVAQuotaInfos.params:{}", usableQuotaQueryReqs);
        List<UsableQuotaQueryResp> ret = VAQuotaHelper.handleQueryReq(usableQuotaQueryReqs);
        LOG.info("getVAQuotaInfos.result:{}", ret);
        return ret;
    }

    /**
     * Key that matches entries across passes: bill 100 with entry seq 2 gives "100-2". It uses seq
     * rather than entry id, so seq must not change between the passes.
     */
    public String genEntryKey(long billId, int entrySeq) {
        return billId + "-" + entrySeq;
    }

    /**
     * 添加操作引用的字段到fieldKeys
     * @param fieldKeys
     */
    public void addOpFields(List<String> fieldKeys) {
        // Appends the bill, entry, detail and split field keys that the quota and rule code reads,
        // so that they are loaded for the operation. Keys are appended without checking whether
        // they are already in the list.
        fieldKeys.add("isneedhand");
        fieldKeys.add("handperson");
        fieldKeys.add("handreason");
        fieldKeys.add("attfilebasef7");
        fieldKeys.add("entryentity");
        fieldKeys.add("vaplan");
        fieldKeys.add("personid");
        fieldKeys.add("entryentity.seq");
        fieldKeys.add("entryvabeset");
        fieldKeys.add("entryvacationtype");
        fieldKeys.add("entryvacationtype.name");
        fieldKeys.add("entrystartdate");
        fieldKeys.add("entryenddate");
        fieldKeys.add("owndate");
        fieldKeys.add("entryvatimehour");
        fieldKeys.add("entryvatimeday");
        fieldKeys.add("entryvalidtimehour");
        fieldKeys.add("entryvalidtimeday");
        fieldKeys.add("entryreason");
        fieldKeys.add("isreasonrequire");
        fieldKeys.add("vacationtypelist");
        fieldKeys.add("attfile");
        fieldKeys.add("attfile.boid");
        fieldKeys.add("unit");
        fieldKeys.add("applytime");
        fieldKeys.add("vatime");
        fieldKeys.add("startdatestr");
        fieldKeys.add("enddatestr");
        fieldKeys.add("startdate");
        fieldKeys.add("enddate");
        fieldKeys.add("parentid");
        fieldKeys.add("submitter");
        fieldKeys.add("submitdate");
        fieldKeys.add("isnotleave");
        fieldKeys.add("entryvatime");
        fieldKeys.add("entryapplytime");
        fieldKeys.add("entryunit");
        fieldKeys.add("entrystartmethod");
        fieldKeys.add("entryendmethod");
        fieldKeys.add("ischange");
        fieldKeys.add("ishavechange");
        fieldKeys.add("entryparentid");
        fieldKeys.add("specialvatype");
        fieldKeys.add("specialvamethod");
        fieldKeys.add("specialextjson");
        fieldKeys.add("vadetailentry");
        fieldKeys.add("vaentryid");
        fieldKeys.add("splitdate");
        fieldKeys.add("splittimehour");
        fieldKeys.add("splittimeday");
        fieldKeys.add("vaentrydate");
        fieldKeys.add("vaentrystarttime");
        fieldKeys.add("vaentryendtime");
        fieldKeys.add("vaentrydatetype");
        fieldKeys.add("vaentryapplytimeday");
        fieldKeys.add("vaentryapplytimehour");
        fieldKeys.add("vaentryunit");
        fieldKeys.add("vaentryseq");
        fieldKeys.add("applytyperadio");
        fieldKeys.add("isdisposable");
        fieldKeys.add("storageto");
        fieldKeys.add("mid");
        fieldKeys.add(WTCBillChangeEnum.VACATION.getCancelKey());
        fieldKeys.add("entryentity.vadetailentry");
    }

    /**
     * 【冻结】、【解冻】、【消耗】额度接口
     * @param operateKey
     * @param billDys
     * @param vaAutoOperator
     * @param attFileF7AuthEntity
     */
    @Deprecated
    public void invokeQuotaInterface(String operateKey, List<DynamicObject> billDys, VaAutoOperator vaAutoOperator, String attFileF7AuthEntity) {
        // Wraps the auth entity in a "wtam" apply attribute whose bill list is a modifiable empty
        // list, then delegates.
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
        applyAttr.setBillDys(WTCCollections.modifiableList());
        this.invokeQuotaInterface(operateKey, billDys, vaAutoOperator, applyAttr);
    }

    /**
     * 【冻结】、【解冻】、【消耗】额度接口
     * @param operateKey
     * @param billDys
     * @param vaAutoOperator
     * @param applyAttr
     */
    public void invokeQuotaInterface(String operateKey, List<DynamicObject> billDys, VaAutoOperator vaAutoOperator, UnifyBillApplyAttr applyAttr) {
        // Dispatches by operation key. submit freezes quota and rejects over-quota bills; unsubmit
        // and the two workflow rejection keys unfreeze; submiteffect freezes and then continues
        // into the audit branch; audit publishes a USE request for incremental calculation. Any
        // other key does nothing.
        LOG.info("invokeQuotaInterface.params:{},{}", operateKey, billDys.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        // An operator is built from the bills for every freeze and unfreeze key; audit uses
        // whatever operator was passed in.
        if (vaAutoOperator == null && StringUtils.equalsAny(operateKey, "submit", "unsubmit", "wfauditnotpass", "wfrejecttosubmit", "submiteffect")) {
            vaAutoOperator = VaBaseService.getInstance().getVaAutoOperator(billDys, applyAttr);
        }
        switch (operateKey) {
            case "submit":
                // freezeVAQuota throws on the first failed bill, so parseFResult only sees
                // successful results and checks them for rule-based warnings per entry.
                List<FrozenResult> frozenResults = this.freezeVAQuota(billDys, "FROZEN", vaAutoOperator);
                // 解析冻结结果，超额时抛出异常
                parseFResult(frozenResults, billDys, vaAutoOperator);
                break;
            case "unsubmit":
            case "wfauditnotpass":
            case "wfrejecttosubmit":
                // 解冻
                this.freezeVAQuota(billDys, "UNFROZEN", vaAutoOperator);
                break;
            case "submiteffect":
                // 提交并生效：先冻结，再继续执行消耗
                frozenResults = this.freezeVAQuota(billDys, "FROZEN", vaAutoOperator);
                parseFResult(frozenResults, billDys, vaAutoOperator);
            case "audit":
                // 假单/变更单审批通过，消耗额度
                QTApplyReq qtApplyReq = this.genQuotaApplyReqs(billDys, "USE");
                //发送单据增量计算消息
                VaBaseService.getInstance().sendBillIncrCalcMessage(qtApplyReq.getBillApplyList());
                LOG.info("VaBaseService.invokeQuotaInterface sendBillIncrCalcMessage end");

                break;
            default:
                break;
        }
    }

    /**
     * 试冻结额度接口
     * @param billDys
     * @param vaAutoOperator
     * @param applyAttr
     * @return 各单据试冻结结果
     */
    public List<BillResponse> invokeTryFrozenQuota(List<DynamicObject> billDys, VaAutoOperator vaAutoOperator, UnifyBillApplyAttr applyAttr) {
        // A trial freeze never throws on a quota failure: it calls doFreezeVAQuota directly
        // instead of freezeVAQuota, and failures come back as error responses, at most one per
        // bill.
        LOG.info("invokeTryFrozenQuota.params:{}", billDys.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        if (vaAutoOperator == null) {
            vaAutoOperator = VaBaseService.getInstance().getVaAutoOperator(billDys, applyAttr);
        }
        List<FrozenResult> frozenResults = this.doFreezeVAQuota(billDys, "TRYFROZEN", vaAutoOperator);
        return parseTryFrozenResult(frozenResults, billDys, vaAutoOperator, applyAttr);
    }


    private void parseFResult(List<FrozenResult> frozenResults, List<DynamicObject> billDys, VaAutoOperator vaAutoOperator) {
        // Indexes the results by bill id, keeping the first on duplicates.
        Map<Long, FrozenResult> collectFrozenResult = frozenResults.stream()
                .collect(Collectors.toMap(
                        FrozenResult::getId,
                        res -> res,
                        (vo1, vo2) -> vo1
                ));
        for (DynamicObject billDy : billDys) {
            // The result is read without a null check, so every bill passed in must appear in
            // frozenResults.
            FrozenResult frozenResult = collectFrozenResult.get(billDy.getLong("id"));
            List<BillApplyEntryFrozenResult> billFrozenResultList = frozenResult.getBillFrozenResultList();
            DynamicObjectCollection entryDyns = billDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryDyn : entryDyns) {
                // Entry results are matched by entry id, and entries without a result are not
                // checked.
                Optional<BillApplyEntryFrozenResult> first = billFrozenResultList.stream()
                        .filter(res -> entryDyn.getLong("id") == res.getEntryId())
                        .findFirst();
                if (first.isPresent()) {
                    BillApplyEntryFrozenResult entryFrozenResult = first.get();
                    // Each entry gets a new empty message cache, so the once-per-rule-and-type
                    // de-duplication in parseTryFrozenRes never spans entries here.
                    DynamicObject matchRule = getRuleCalDy(vaAutoOperator, billDy, entryDyn, ApplyBillCheckEnum.VACATION);
                    BillResponse response = parseTryFrozenRes(billDy, entryFrozenResult,
                            entryDyn.getDynamicObject("entryvacationtype"),
                            matchRule,
                            Lists.newArrayListWithCapacity(10)
                    );
                    if (!response.isSuccess()) {
                        // A failure stops the whole operation with the first message, except on
                        // bills flagged isnotleave, where it is ignored.
                        boolean isNotLeave = billDy.getBoolean("isnotleave");
                        // 非不休假单据直接抛出异常
                        if (!isNotLeave) {
                            throw new KDBizException(response.getMessage().get(0));
                        }
                    }
                }
            }

        }
    }

    private List<BillResponse> parseTryFrozenResult(List<FrozenResult> frozenResults, List<DynamicObject> billDys, VaAutoOperator vaAutoOperator, UnifyBillApplyAttr applyAttr) {
        // Produces error responses only. A bill with no failure adds nothing, so the list can be
        // shorter than billDys and is empty when everything passes.
        Map<Long, FrozenResult> collectFrozenResult = frozenResults.stream()
                .collect(Collectors.toMap(
                        FrozenResult::getId,
                        res -> res,
                        (vo1, vo2) -> vo1
                ));
        List<BillResponse> result = WTCCollections.modifiableList();
        VaCommonService vaCommonService = new VaCommonService();
        // All bills share one error map. It is keyed by bill index, and the same map instance is
        // attached to every error response, so each response carries the errors of all bills
        // recorded up to that point.
        Map<Integer, List<ValidateErrorInfo>> validErrorInfoMap = WTCCollections.modifiableEmptyMap();
        for (int index = 0, size = billDys.size(); index < size; index++) {
            DynamicObject billDy = billDys.get(index);
            List<ValidateErrorInfo> errInfos = WTCCollections.modifiableEmptyList();
            FrozenResult frozenResult = collectFrozenResult.get(billDy.getLong("id"));
            // A bill with no result is reported with the lock error text and -1 as the entry
            // index.
            if (frozenResult == null) {
                String tryLockErr = VaKDStringHelper.tryLockErr();
                errInfos.add(new ValidateErrorInfo(-1L, BillValidFailEnum.QUOTA_FROZEN, Lists.newArrayList(tryLockErr)));
                validErrorInfoMap.put(index, errInfos);
                result.add(
                        BillResponse.error(
                                billDy,
                                WTCCollections.modifiableList(tryLockErr),
                                validErrorInfoMap
                        )
                );
            } else {
                String quotaExeptionDesc = getQuotaExeptionDesc(frozenResult);
                // A failed freeze that has a description is reported at bill level, and its
                // entries are not examined.
                if (!frozenResult.isSuccess() && StringUtils.isNotEmpty(quotaExeptionDesc)) {
                    errInfos.add(new ValidateErrorInfo(-1L, BillValidFailEnum.QUOTA_FROZEN, Lists.newArrayList(quotaExeptionDesc)));
                    validErrorInfoMap.put(index, errInfos);
                    BillResponse response = BillResponse.error(
                            billDy,
                            WTCCollections.modifiableList(quotaExeptionDesc),
                            validErrorInfoMap
                    );
                    result.add(response);
                    continue;
                }
                List<BillApplyEntryFrozenResult> billFrozenResultList = frozenResult.getBillFrozenResultList();
                DynamicObjectCollection entryDyns = billDy.getDynamicObjectCollection("entryentity");
                // Otherwise the entries are checked in order, and the first failing one becomes
                // the bill's response; later entries are not checked.
                for (int entryIndex = 0; entryIndex < entryDyns.size(); entryIndex++) {
                    DynamicObject entryDyn = entryDyns.get(entryIndex);
                    Optional<BillApplyEntryFrozenResult> first = billFrozenResultList.stream()
                            .filter(res -> entryDyn.getLong("id") == res.getEntryId())
                            .findFirst();
                    if (first.isPresent()) {
                        BillApplyEntryFrozenResult entryFrozenResult = first.get();
                        DynamicObject matchRule = getRuleCalDy(vaAutoOperator, billDy, entryDyn, ApplyBillCheckEnum.VACATION);
                        BillResponse response = parseTryFrozenRes(billDy, entryFrozenResult,
                                entryDyn.getDynamicObject("entryvacationtype"),
                                matchRule,
                                Lists.newArrayListWithCapacity(10)
                        );
                        if (!response.isSuccess()) {
                            // For imported bills, VaCommonService.getMsg rewrites the message
                            // using the entry count and index, before the text is copied into the
                            // error info.
                            if (BillSourceTypeEnum.IMPORT.equals(applyAttr.getSourceType())) {
                                String message = vaCommonService.getMsg(entryDyns.size(), entryIndex, response.getMessage().get(0));
                                response.setMessage(
                                        WTCCollections.modifiableList(message)
                                );
                            }
                            // The tip defaults to the trial-freeze text and is replaced by the
                            // response's first message when there is one.
                            String defaultTip = VaKDStringHelper.tryFrozenDefault();
                            if (WTCCollections.isNotEmpty(response.getMessage())) {
                                Optional<String> eleFromList = WTCCollectionIndexUtil.getEleFromList(response.getMessage(), 0);
                                if (eleFromList.isPresent()) {
                                    defaultTip = eleFromList.get();
                                }
                            }
                            errInfos.add(new ValidateErrorInfo(entryIndex, BillValidFailEnum.QUOTA_FROZEN, Lists.newArrayList(defaultTip)));
                            response.setData(billDy);
                            validErrorInfoMap.put(index, errInfos);
                            response.setValidateErrorInfoMap(validErrorInfoMap);
                            result.add(response);
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取冻结结果异常信息
     * @param frozenResult
     * @return 异常描述
     */
    public String getQuotaExeptionDesc(FrozenResult frozenResult) {
        // Turns a freeze result into user text. A successful result yields text only for
        // ILLEGAL_DISPOSABLE and an empty string otherwise. A failed result starts from the
        // generic processing error, which is kept when the code is empty or matches none of the
        // codes below.
        String errorMsg;
        String errcode = frozenResult.getErrCode();

        if (frozenResult.isSuccess()) {
            if ("ILLEGAL_DISPOSABLE".equals(errcode)) {
                Map<String, Object> errEntryRetData = frozenResult.getErrEntryRetData();
                String vaCationType = (String) errEntryRetData.get("vacationType");
                // For ILLEGAL_DISPOSABLE, the vacation type name is read from errEntryRetData, so
                // that map must be present in this case.
                return ResManager.loadKDString("%1$s为一次性假，建议一次性休完，若未休完，剩余额度将自动失效。", "VaBaseService_11", "wtc-wtabm-business", vaCationType);
            } else {
                return "";
            }
        } else {
            errorMsg = ResManager.loadKDString("处理异常，请联系考勤员。", "VaBaseService_8", "wtc-wtabm-business");
            if (StringUtils.isEmpty(errcode)) {
                return errorMsg;
            }
        }

        // For INSUFFICIENT_QUOTA, the uncovered date from errEntryRetData is added to the message
        // when the map holds one. With an empty or missing map, the shorter message without a date
        // is used.
        if ("INSUFFICIENT_QUOTA".equals(errcode)) {
            Map<String, Object> errEntryRetData = frozenResult.getErrEntryRetData();
            String dateFormat = "";
            if (MapUtils.isNotEmpty(errEntryRetData)) {
                Object obj = errEntryRetData.get("unCoverDate");
                Date unCoverDate = obj == null || obj instanceof Date ? (Date) obj : null;
                dateFormat = WTCDateUtils.format(WTCDateUtils.toLocalDate(unCoverDate));
            }

            if (!dateFormat.isEmpty()) {
                errorMsg = ResManager.loadKDString("已超出可用时长，%1$s的额度不足，无法申请。", "VaBaseService_12", "wtc-wtabm-business", dateFormat);
            } else {
                errorMsg = ResManager.loadKDString("已超出可用时长。", "VaBaseService_14", "wtc-wtabm-business");
            }
        } else if ("UN_COVER".equals(errcode)) {
            errorMsg = ResManager.loadKDString("申请范围内无可用额度。", "VaBaseService_2", "wtc-wtabm-business");
        } else if ("CONCURRENT_FAIL".equals(errcode)) {
            errorMsg = ResManager.loadKDString("人员正在定额核算任务中，请稍后再试。", "VaBaseService_3", "wtc-wtabm-business");
        } else if ("UN_KNOW".equals(errcode)) {
            errorMsg = ResManager.loadKDString("定额处理异常，请联系考勤员。", "VaBaseService_9", "wtc-wtabm-business");
        } else if ("FROZEN_DUPLICATE".equals(errcode)) {
            errorMsg = ResManager.loadKDString("单据已提交，无需重复申请。", "VaBaseService_5", "wtc-wtabm-business");
        } else if ("LOCK_FAIL".equals(errcode)) {
            errorMsg = ResManager.loadKDString("单据已发生变更，不能再次变更。", "VaBaseService_7", "wtc-wtabm-business");
        } else if ("GRADIENT_LIMIT".equals(errcode)) {
            // The gradient value is rounded to two decimals and joined with the unit description,
            // after the quota unit is converted to the bill unit; 0.5 becomes 0.50 followed by the
            // unit text.
            Map<String, Object> errEntryRetData = frozenResult.getErrEntryRetData();
            BigDecimal gradientValue = (BigDecimal) errEntryRetData.get("gradientValue");
            gradientValue = gradientValue.setScale(2, RoundingMode.HALF_UP);
            Object gradientUnit = errEntryRetData.get("gradientUnit");
            String timeDesc = gradientValue + ApplyBillTimeUnitEnum.getDesc(QTOuterParamUtils.convert2OuterBillUnit(String.valueOf(gradientUnit)));
            String vaCationType = (String) errEntryRetData.get("vacationType");
            errorMsg = ResManager.loadKDString("申请时长不符合单位时长%1$s的整倍数。", "VaBaseService_31", "wtc-wtabm-business", timeDesc);
        } else if ("NONEXISTENT_DEDUCT_RULE".equals(errcode)) {
            errorMsg = ResManager.loadKDString("未找到定额扣减规则，无法申请。", "VaBaseService_10", "wtc-wtabm-business");
        } else if ("LOCK_FROZEN".equals(errcode)) {
            errorMsg = ResManager.loadKDString("原单定额数据未更新，请联系考勤员进行定额核算后再试。", "VaBaseService_6", "wtc-wtabm-business");
        } else if ("SPLIT_DATE_EMPTY".equals(errcode)) {
            errorMsg = ResManager.loadKDString("请按天拆分休假日期，并传输给定额。", "VaBaseService_15", "wtc-wtabm-business");
        } else if ("ENTRY_APPLY_NEGATIVE".equals(errcode) || "ENTRY_SPLIT_DATE_APPLY_NEGATIVE".equals(errcode)) {
            errorMsg = ResManager.loadKDString("二次开发休假时长应大于0。", "VaBaseService_16", "wtc-wtabm-business");
        } else if ("ENTRY_SPLIT_DATE_SUM_ILLEGAL".equals(errcode)) {
            errorMsg = ResManager.loadKDString("二次开发休假每日拆分明细时长不等于总时长，请检查每日申请明细信息。", "VaBaseService_13", "wtc-wtabm-business");
        }

        return errorMsg;
    }


    private List<FrozenResult> freezeVAQuota(List<DynamicObject> billDys, String frozenOp, VaAutoOperator vaAutoOperator) throws KDBizException {
        // Freezes or unfreezes and throws KDBizException on the first failed result, so later
        // results are not checked. Bills from a batch source get their message reshaped by
        // parseBatchQTMsg first.
        List<FrozenResult> frozenResults = doFreezeVAQuota(billDys, frozenOp, vaAutoOperator);

        for (FrozenResult frozenResult : frozenResults) {
            if (!frozenResult.isSuccess()) {
                String quotaExeptionDesc = this.getQuotaExeptionDesc(frozenResult);
                quotaExeptionDesc = parseBatchQTMsg(vaAutoOperator, billDys, frozenResult, quotaExeptionDesc);
                throw new KDBizException(quotaExeptionDesc);
            }
        }
        return frozenResults;
    }

    private String parseBatchQTMsg(VaAutoOperator vaAutoOperator, List<DynamicObject> billDys, FrozenResult frozenResult, String errMsg) {
        // Leaves the message unchanged unless the operator, its context and its apply attribute
        // all exist and the source type is BATCH. In that case the failing bill is found by id and
        // BatchBillUnifyService formats the message with that bill and the batch error prefix.
        if (vaAutoOperator == null) {
            return errMsg;
        }
        UnifyBillInfoContext infoContext = vaAutoOperator.getInfoContext();
        if (infoContext == null) {
            return errMsg;
        }
        UnifyBillApplyAttr applyAttr = infoContext.getApplyAttr();
        if (applyAttr == null) {
            return errMsg;
        }
        boolean isBatch = BillSourceTypeEnum.BATCH == applyAttr.getSourceType();
        if (!isBatch) {
            return errMsg;
        }
        long id = frozenResult.getId();
        Optional<DynamicObject> first = billDys.stream().filter(item -> item.getLong("id") == id).findFirst();
        if (first.isPresent()) {
            DynamicObject billDy = first.get();
            errMsg = BatchBillUnifyService.getInstance().handleBatchBillFailMsg(
                    billDy,
                    errMsg,
                    BatchBillKDString.errorPrefix()
            );
        }
        return errMsg;
    }

    private List<FrozenResult> doFreezeVAQuota(List<DynamicObject> billDys, String frozenOp, VaAutoOperator vaAutoOperator) {
        // Builds the request on a new instance. When there are no bill applies, for example with
        // an empty bill list, the quota service is not called and an empty list is returned.
        FrozenApplyReq frozenApplyReq = VaBaseService.getInstance().genQuotaFrozeReqs(billDys, frozenOp, vaAutoOperator);

        if (WTCCollections.isEmpty(frozenApplyReq.getBillApplyList())) {
            return Lists.newArrayListWithCapacity(2);
        }
        LOG.info("handleFrozenApplyReq.params:{}", frozenApplyReq);
        List<FrozenResult> frozenResults = VAQuotaHelper.handleFrozenApplyReq(frozenApplyReq);
        LOG.info("handleFrozenApplyReq.result:{}", frozenResults);

        return frozenResults;
    }

    public FrozenResult freezeVAQuota(DynamicObject billDy, String frozenOp, VaAutoOperator vaAutoOperator) {
        // Freezes one bill without throwing. If the service returns nothing, a new FrozenResult
        // with the bill id and the value set through setFrozenResult is returned; otherwise the
        // first returned result replaces it.
        List<FrozenResult> frozenResults = this.doFreezeVAQuota(Lists.newArrayList(billDy), frozenOp, vaAutoOperator);
        FrozenResult result = new FrozenResult();
        result.setFrozenResult("A");
        result.setId(billDy.getLong("id"));
        if (CollectionUtils.isNotEmpty(frozenResults)) {
            result = frozenResults.get(0);
        }
        return result;
    }

    /**
     * 1. 遍历休假类型，获取配置的休假规则:定额抵减规则
     * 2. 将休假类型id与对应的定额抵减规则id 放入map中 k:休假类型id v:定额抵减规则id
     * 3. k:休假类型id  v:VaTypeSelectVo
     * 4.根据休假类型id 获取定额抵减规则id，请求接口，查询请求结果
     * 5.将结果放入到 k:休假类型id  v:VaTypeSelectVo中
     * 6.处理返回
     * @return 补充额度信息后的休假类型
     */
    @Deprecated
    public List<VaTypeSelectVo> getVaTypeSelectVos(List<VaTypeSelectVo> vaTypeSelectVos, long attFileBoid, DynamicObject dynamicObject, DynamicObject parentBillDyn, String attFileF7AuthEntity) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
        return this.getVaTypeSelectVos(vaTypeSelectVos, attFileBoid, dynamicObject, parentBillDyn, applyAttr);
    }

    /**
     * 1. 遍历休假类型，获取配置的休假规则:定额抵减规则
     * 2. 将休假类型id与对应的定额抵减规则id 放入map中 k:休假类型id v:定额抵减规则id
     * 3. k:休假类型id  v:VaTypeSelectVo
     * 4.根据休假类型id 获取定额抵减规则id，请求接口，查询请求结果
     * 5.将结果放入到 k:休假类型id  v:VaTypeSelectVo中
     * 6.处理返回
     * @return 补充额度信息后的休假类型
     */
    public List<VaTypeSelectVo> getVaTypeSelectVos(List<VaTypeSelectVo> vaTypeSelectVos, long attFileBoid, DynamicObject dynamicObject, DynamicObject parentBillDyn, UnifyBillApplyAttr applyAttr) {
        // Fills remaining quota into each selectable vacation type. Identifiers come from the
        // parent bill, or 0 when it is null, and one version date taken from the entry-level
        // fields of dynamicObject drives a single rule lookup for all types.
        long attFileVId = parentBillDyn == null ? 0 : parentBillDyn.getLong("attfilebasef7.id");

        long personId = parentBillDyn == null ? 0 : parentBillDyn.getLong("personid.id");
        long billId = parentBillDyn == null ? 0 : parentBillDyn.getLong("id");
        long parentBillId = parentBillDyn == null ? 0 : parentBillDyn.getLong("id");

        Date useDate = VaBaseService.getInstance().getUseVersionDate(dynamicObject, ApplyBillCheckEnum.VACATION);
        long typeId = 0;
        // Type id 0 asks for the rule versions of every quota vacation type at once.
        Map<Long, Long> deductRuleVidMap = VaBaseService.getInstance().getDeductRuleVids(attFileBoid, useDate, typeId, applyAttr);

        Map<Long, UsableQuotaQueryResult> resultMap = Maps.newHashMap();
        // The quota service is called only when at least one rule was found. Its first response is
        // indexed by rule version id, keeping the first result on duplicates.
        if (MapUtils.isNotEmpty(deductRuleVidMap)) {
            UsableQuotaQueryReq vaQuotaParam = VaBaseService.getInstance().getVaQuotaParam(billId, parentBillId, attFileBoid, attFileVId, personId, new ArrayList<>(deductRuleVidMap.values()));
            vaQuotaParam.setStartDate(dynamicObject.getDate("entrystartdate"));
            vaQuotaParam.setEndDate(dynamicObject.getDate("entryenddate"));
            List<UsableQuotaQueryResp> vaQuotaInfos = VaBaseService.getInstance().getVAQuotaInfos(Lists.newArrayList(vaQuotaParam));
            UsableQuotaQueryResp usableQuotaQueryResult = vaQuotaInfos.get(0);
            List<UsableQuotaQueryResult> result = usableQuotaQueryResult.getResult();
            resultMap = result.stream().collect(Collectors.toMap(UsableQuotaQueryResult::getDeductionRuleId, quotaRes -> quotaRes, (r1, r2) -> r1));
        }

        // Types without a rule version or without a quota result are left as they were. Matched
        // types get the summed usable amount, the unit and the deduction flag.
        for (VaTypeSelectVo typeSelectVo : vaTypeSelectVos) {
            Long deductionId = deductRuleVidMap.get(typeSelectVo.getVaTypeId());
            if (deductionId == null) {
                continue;
            }
            UsableQuotaQueryResult quotaQueryResult = resultMap.get(deductionId);
            if (quotaQueryResult == null) {
                continue;
            }
            // Same sum as getVaTypeQuotasMap: usable plus source-bill used, source-bill frozen and
            // overdraft, skipping nulls.
            BigDecimal usable = BigDecimal.ZERO;
            if (quotaQueryResult.getUsable() != null) {
                usable = usable.add(quotaQueryResult.getUsable());
            }
            if (quotaQueryResult.getSrcBillUsed() != null) {
                usable = usable.add(quotaQueryResult.getSrcBillUsed());
            }
            if (quotaQueryResult.getSrcBillFrozen() != null) {
                usable = usable.add(quotaQueryResult.getSrcBillFrozen());
            }
            if (quotaQueryResult.getCanBeOverdraft() != null) {
                usable = usable.add(quotaQueryResult.getCanBeOverdraft());
            }
            usable = usable.setScale(scale, roundingMode);
            typeSelectVo.setRemainTime(usable);
            typeSelectVo.setRemainUnit(quotaQueryResult.getUnit());
            typeSelectVo.setDeduction(true);
        }
        return vaTypeSelectVos;
    }

    /**
     * 1. 遍历休假类型，获取配置的休假规则:定额抵减规则
     * 2. 将休假类型id与对应的定额抵减规则id 放入map中 k:休假类型id v:定额抵减规则id
     * 3.根据休假类型id 获取定额抵减规则id，请求接口，查询请求结果
     * 4.将结果放入到 k:休假类型id  v:UsableQuotaQueryResult中
     * 5.处理返回
     *
     * @return 休假类型id-可用额度结果
     */
    @Deprecated
    public Map<Long, UsableQuotaQueryResult> getVaTypeSelectVos(long attFileBoid, DynamicObject billDyn, long parentBillId, String attFileF7AuthEntity) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
        return this.getVaTypeSelectVos(attFileBoid, billDyn, parentBillId, applyAttr);
    }

    /**
     * 1. 遍历休假类型，获取配置的休假规则:定额抵减规则
     * 2. 将休假类型id与对应的定额抵减规则id 放入map中 k:休假类型id v:定额抵减规则id
     * 3.根据休假类型id 获取定额抵减规则id，请求接口，查询请求结果
     * 4.将结果放入到 k:休假类型id  v:UsableQuotaQueryResult中
     * 5.处理返回
     *
     * @return 休假类型id-可用额度结果
     */
    public Map<Long, UsableQuotaQueryResult> getVaTypeSelectVos(long attFileBoid, DynamicObject billDyn, long parentBillId, UnifyBillApplyAttr applyAttr) {
        // Per-entry variant: each entry gets its own version date, a rule lookup for its vacation
        // type and a request for the entry's date window, and all requests go to the quota service
        // in one call. A null bill gives an empty collection and therefore an empty map.
        long attFileVId = billDyn == null ? 0 : billDyn.getLong("attfilebasef7.id");
        long personId = billDyn == null ? 0 : billDyn.getLong("personid.id");
        long billId = billDyn == null ? 0 : billDyn.getLong("id");

        DynamicObjectCollection entryEntities = billDyn == null ? new DynamicObjectCollection() : billDyn.getDynamicObjectCollection("entryentity");

        List<UsableQuotaQueryReq> request = Lists.newArrayList();

        Map<Long, Long> deductRuleVidMap = new HashMap<>(16);
        for (DynamicObject entryDyn : entryEntities) {
            Date useDate = VaBaseService.getInstance().getUseVersionDate(entryDyn, ApplyBillCheckEnum.VACATION);
            long typeId = entryDyn.getLong("entryvacationtype.id");
            Map<Long, Long> deductRuleVids = VaBaseService.getInstance().getDeductRuleVids(attFileBoid, useDate, typeId, applyAttr);
            // Entries of the same type merge into one map, and a later entry's version id replaces
            // an earlier one for that type.
            deductRuleVidMap.putAll(deductRuleVids);

            UsableQuotaQueryReq vaQuotaParam = VaBaseService.getInstance().getVaQuotaParam(billId,
                    parentBillId, attFileBoid, attFileVId, personId, Lists.newArrayList(deductRuleVids.values()));
            vaQuotaParam.setStartDate(entryDyn.getDate("entrystartdate"));
            vaQuotaParam.setEndDate(entryDyn.getDate("entryenddate"));
            request.add(vaQuotaParam);
        }

        List<UsableQuotaQueryResult> result = Lists.newArrayList();
        // Results from all responses are flattened into one list before they are indexed by rule
        // version id, with the first result winning.
        if (MapUtils.isNotEmpty(deductRuleVidMap)) {
            List<UsableQuotaQueryResp> vaQuotaInfos = this.getVAQuotaInfos(request);
            result = vaQuotaInfos.stream().map(UsableQuotaQueryResp::getResult).flatMap(Collection::stream).collect(Collectors.toList());
        }

        Map<Long, UsableQuotaQueryResult> resultMap = new HashMap<>(deductRuleVidMap.size());
        Map<Long, UsableQuotaQueryResult> deductionResMap = result.stream().collect(Collectors.toMap(UsableQuotaQueryResult::getDeductionRuleId, quotaRes -> quotaRes, (r1, r2) -> r1));
        // Every mapped type gets an entry, even when no result came back for its rule version;
        // such types map to null, which HashMap accepts.
        deductRuleVidMap.forEach((vaTypeId, deductionRuleId) -> resultMap.put(vaTypeId, deductionResMap.get(deductionRuleId)));

        return resultMap;
    }

    /**
     * 发送单据增量计算消息
     *
     * @param billApplyList
     */
    public void sendBillIncrCalcMessage(List<BillApply> billApplyList) {
        // Bills whose entry list is empty are filtered out, and nothing is published when none
        // remain.
        LOG.info("incrCalc.scene=sendMessage,billApplyList={}", billApplyList);
        List<BillApply> calcList = CollectionUtils.isEmpty(billApplyList) ?
                Lists.newArrayList() :
                billApplyList.stream().filter(list -> CollectionUtils.isNotEmpty(list.getEntryEntities()))
                        .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(calcList)) {
            MessagePublisher mp = null;
            BillApply billApply = null;
            try {
                // Publishes each bill to wtc_bill_incr_calc_queue through publishInDbTranscation.
                // billApply tracks the bill being sent so that a failure can be logged with its
                // number and id.
                mp = MQFactory.get().createSimplePublisher("wtc", "wtc_bill_incr_calc_queue");
                for (BillApply apply : calcList) {
                    billApply = apply;
                    mp.publishInDbTranscation("wtc", billApply);
                }
            } catch (Exception exception) {
                if (billApply != null) {
                    LOG.warn("incrCalc.billNo={},billId={},scene=sendMessage.exception,billApply={}", billApply.getBillNo(), billApply.getId(), billApply, exception);
                } else {
                    LOG.warn("incrCalc.{}", "INCR_CALC_MQ_ERROR", exception);
                }
                // Any publish failure becomes a KDBizException with code INCR_CALC_MQ_ERROR, which
                // stops the calling operation; the publisher is closed in finally in either case.
                throw new KDBizException(ResManager.loadKDString(
                        "单据增量计算异常，失败代码：{0}，请检查相关配置或者联系管理员后再试。",
                        "VaBaseService_1",
                        "wtc-wtabm-business",
                        "INCR_CALC_MQ_ERROR"
                ));
            } finally {
                if (mp != null) {
                    mp.close();
                }
            }
        }
    }

    /**
     * 试冻结请求结果解析
     *
     * @param entryFrozenResult
     * @return 解析结果
     */
    @Deprecated
    public BillResponse parseTryFrozenRes(BillApplyEntryFrozenResult entryFrozenResult, DynamicObject vaTypeDyn, DynamicObject matchRule, List<VaNonQtApplyCache> cacheVos) {
        // Passes a null bill, and the main overload returns success for a null bill, so this
        // overload always succeeds.
        return this.parseTryFrozenRes(null, entryFrozenResult, vaTypeDyn, matchRule, cacheVos);
    }

    /**
     * 试冻结请求结果解析
     *
     * @param entryFrozenResult
     * @return 解析结果
     */
    public BillResponse parseTryFrozenRes(DynamicObject billDyn, BillApplyEntryFrozenResult entryFrozenResult, DynamicObject vaTypeDyn, DynamicObject matchRule, List<VaNonQtApplyCache> cacheVos) {
        // Returns a warning or an error for one entry's trial freeze. Null bills and cancellation
        // bills always succeed. Otherwise the matched calculation rule decides the outcome:
        // non-quota rules warn while quota vacation is still available, split-quota rules reject
        // deductions spread over several quota types, and disposable rules pass with a tip.
        if (billDyn == null) {
            return BillResponse.success();
        }
        boolean isCancelBill = billDyn.containsProperty(WTCBillChangeEnum.VACATION.getCancelKey())
                && billDyn.getBoolean(WTCBillChangeEnum.VACATION.getCancelKey());
        if (isCancelBill) {
            return BillResponse.success();
        }
        // matchRule comes from getRuleCalDy and supplies all the flags, plus the deduction rule
        // boid that the de-duplication below uses. Without a rule on the version date the entry
        // is treated as non-quota, as in the freeze request.
        boolean isQuota = matchRule != null && matchRule.getBoolean("isquota");
        boolean isNonQuotaApply = matchRule != null && matchRule.getBoolean("isnonquotaapply");
        boolean isSplit = matchRule != null && matchRule.getBoolean("issplit");
        boolean isDisposable = matchRule != null && matchRule.getBoolean("isdisposable");
        long deductRuleId = matchRule == null ? 0L : matchRule.getLong("deductrule.id");

        String vaTypeName = "";
        if (vaTypeDyn.containsProperty("name")) {
            vaTypeName= vaTypeDyn.getString("name");
        } else {
            LOG.warn("【冻结/试冻结】vaTypeDyn无name属性，请检查!：{}", vaTypeDyn.getPkValue());
        }

        // 个人 申请人文本
        String applierName = ResManager.loadKDString("申请人", "VaInfoService_10", "wtc-wtabm-business");
        // An applytyperadio of "0" switches the subject of the messages from the applicant label
        // to the second-person text.
        if (billDyn != null && "0".equals(billDyn.getString("applytyperadio"))) {
            applierName = ResManager.loadKDString("你", "VaInfoService_11", "wtc-wtabm-business");
        }
        // Non-quota branch: only quota entries with a positive actual usable value count; zero or
        // negative ones are dropped before deciding whether to warn.
        if (!isQuota) {
            // 非定额扣减，查看是否有可用额度假
            List<AffluentUsableQuotaInfo> quotaInfoList = entryFrozenResult.getQuotaInfoList();
            if (CollectionUtils.isNotEmpty(quotaInfoList)) {
                // 过滤实际可用时长为0的值
                quotaInfoList = quotaInfoList.stream()
                        .filter(qtInfo -> qtInfo.getActualCanBeUseValue().compareTo(BigDecimal.ZERO) > 0)
                        .collect(Collectors.toList());
            }

            // 非定额扣减有可用额度，给出提示
            if (CollectionUtils.isNotEmpty(quotaInfoList)) {
                String quotaTypeDesc = this.parseAffluentQtInfos(quotaInfoList);
                ArrayList<String> responseMsgs = Lists.newArrayListWithCapacity(10);
                // When the rule allows a non-quota application, the message suggests using quota
                // first; otherwise the user is told to apply separately.
                if (isNonQuotaApply) {
                    String msg = MessageFormat.format(
                            ResManager.loadKDString(
                                    "{0}当前有{1}请优先申请额度假。无可用额度时，可申请{2}。",
                                    "VaInfoService_6",
                                    "wtc-wtabm-business"),
                            applierName, quotaTypeDesc, vaTypeName);
                    responseMsgs.add(msg);
                } else {
                    // 同一定额抵减规则和休假类型只提示一次
                    String msg = MessageFormat.format(
                            ResManager.loadKDString(
                                    "{0}当前有{1}请分开申请。",
                                    "VaInfoService_7",
                                    "wtc-wtabm-business"),
                            applierName, quotaTypeDesc);
                    // cacheVos remembers the deduction rule and vacation type pairs already warned
                    // about. A repeated pair adds no message, but a response with an empty message
                    // list is still returned.
                    Optional<VaNonQtApplyCache> first = cacheVos.stream()
                            .filter(cacheVo -> cacheVo.getDeductRuleId() == deductRuleId
                                    && cacheVo.getVaTypeId() == vaTypeDyn.getLong("id"))
                            .findFirst();

                    if (!first.isPresent()) {
                        responseMsgs.add(msg);
                        cacheVos.add(new VaNonQtApplyCache(deductRuleId, vaTypeDyn.getLong("id")));
                    }
                }

                // The response's first argument is the negation of isnonquotaapply, and the
                // collected messages are attached.
                return new BillResponse(!isNonQuotaApply, responseMsgs, "");
            }
        } else {
            // 分别定额扣减时需要给出提示
            if (isSplit) {
                List<FrozenQTInfo> frozenQTInfoList = entryFrozenResult.getFrozenQTInfoList();
                if (CollectionUtils.isNotEmpty(frozenQTInfoList)) {
                    // 按定额类型分组扣额时长大于0的值
                    Map<Long, List<FrozenQTInfo>> groupedFrozenQtInfo;
                    // Split-quota branch: frozen lines with a positive amount drawn from the pool
                    // are grouped by quota type. More than one group means the entry would be
                    // deducted from several types, which is returned as an error listing each
                    // type's balance.
                    groupedFrozenQtInfo = frozenQTInfoList.stream()
                            .filter(qtInfo -> qtInfo.getApplyFromPool() != null
                                    && qtInfo.getApplyFromPool().compareTo(BigDecimal.ZERO) > 0)
                            .collect(Collectors.groupingBy(FrozenQTInfo::getQtTypeId));
                    if (groupedFrozenQtInfo.size() > 1) {
                        List<AffluentUsableQuotaInfo> beforeQuotaList = entryFrozenResult.getEntryBeforeQuotaInfoList();

                        String msg = this.parseQtSplitInfos(applierName, beforeQuotaList, groupedFrozenQtInfo);
                        // 多种定额分别扣额，提示分开申请
                        return BillResponse.error("", Lists.newArrayList(msg));
                    }
                }
            }

            // 一次性假给出提示
            if (isDisposable) {
                // Disposable branch: when the warn events contain disposableExtraFreeze, a tip is
                // returned with success; otherwise plain success is returned.
                String quotaEntryDesc = this.getQuotaEntryDesc(entryFrozenResult, vaTypeName);
                if (StringUtils.isNotEmpty(quotaEntryDesc)) {
                    return BillResponse.success("", Lists.newArrayList(quotaEntryDesc));
                }
            }
        }

        return BillResponse.success();
    }

    /**
     * 分别定额扣减时，提示各定额类型的可用额度
     *
     * @param applierName
     * @param beforeQuotaList
     * @param groupedFrozenQtInfo
     */
    private String parseQtSplitInfos(String applierName, List<AffluentUsableQuotaInfo> beforeQuotaList, Map<Long, List<FrozenQTInfo>> groupedFrozenQtInfo) {
        // Builds the balance list for the split error. For each quota type being drawn from, it
        // sums that type's before-freeze balances to two decimals and appends the type name, the
        // sum, the unit and the common separator.
        StringBuilder quotaMsgbuilder = new StringBuilder();
        Map<Long, List<AffluentUsableQuotaInfo>> groupedBeforeQtInfo = beforeQuotaList.stream()
                .collect(Collectors.groupingBy(UsableQuotaInfo::getQtTypeId));
        List<Long> qtTypeIds = Lists.newArrayList(groupedFrozenQtInfo.keySet());
        // Quota type names are loaded in one query for all type ids.
        List<DynamicObject> qtDyns = QTService.queryQtType(qtTypeIds);
        Map<Long, DynamicObject> qtDynMap = qtDyns.stream().collect(Collectors.toMap(qtDyn -> qtDyn.getLong("id"),
                dyn -> dyn, (vo1, vo2) -> vo1));
        for (int idx = 0; idx < qtTypeIds.size(); idx++) {
            Long qtTypeId = qtTypeIds.get(idx);
            DynamicObject qtDyn = qtDynMap.get(qtTypeId);
            String unit = "";
            BigDecimal sum = BigDecimal.ZERO;
            List<AffluentUsableQuotaInfo> qtInfos = groupedBeforeQtInfo.get(qtTypeId);
            if (CollectionUtils.isNotEmpty(qtInfos)) {
                // The sum includes both the actual usable value and the overdraft value: entries
                // of 2 + 1 and 3 + 0 give 6.00. The unit comes from the last entry and stays empty
                // when the type has no before-freeze entry, which still prints 0.00.
                for (AffluentUsableQuotaInfo qtInfo : qtInfos) {
                    // 累计实际可用与可透支额度
                    sum = sum.add(qtInfo.getActualCanBeUseValue()).add(qtInfo.getCanBeOdValue());
                    unit = qtInfo.getUnit();
                }
            }

            sum = sum.setScale(2, RoundingMode.HALF_UP);
            quotaMsgbuilder.append(qtDyn.getString("name"))
                    .append(sum);
            // 拼接扣减额度单位【时/天】
            quotaMsgbuilder.append(ApplyBillTimeUnitEnum.getDesc(unit));
            //拼接单位分割符号
            quotaMsgbuilder.append(WTCSymbolMultiLanguageUtil.getCommonSymbol());
        }
        return ResManager.loadKDString("{0}当前有{1}请分开申请。", "VaInfoService_8", "wtc-wtabm-business", applierName,
                quotaMsgbuilder.toString());
    }

    /**
     * 一次性假的提示信息
     *
     * @param billFrozenResult
     * @return 提示信息
     */
    private String getQuotaEntryDesc(BillApplyEntryFrozenResult billFrozenResult, String vaTypeName) {
        // Returns the disposable tip with the vacation type name when any warn event equals
        // disposableExtraFreeze, stopping at the first match; otherwise returns an empty string.
        String errorMsg = "";
        String tipsMsg = "";
        List<QTWarnEvent> warnEventList = billFrozenResult.getWarnEventList();
        if (CollectionUtils.isNotEmpty(warnEventList)) {
            for (QTWarnEvent qtWarnEvent : warnEventList) {
                if (QTWarnEvent.disposableExtraFreeze.equals(qtWarnEvent)) {
                    tipsMsg = MessageFormat.format(ResManager.loadKDString("{0}为一次性假，建议一次性休完，若未休完，剩余额度将自动失效。"
                            , "VaBaseService_4", "wtc-wtabm-business"), vaTypeName);
                    break;
                }
            }
        }
        if (StringUtils.isEmpty(errorMsg)) {
            errorMsg = tipsMsg;
        }
        return errorMsg;
    }

    /**
     * 拼接非定额扣减，休假类型及额度时长
     *
     * @param quotaInfoList
     */
    private String parseAffluentQtInfos(List<AffluentUsableQuotaInfo> quotaInfoList) {
        // Names the quota types with one query, groups the infos by quota type and sums each
        // group's actual usable values to two decimals. Example: 1.25 and 0.5 of one type give the
        // type name, 1.75 and the unit text. Every item, including the last, ends with the
        // separator.
        List<Long> qtTypeIds = quotaInfoList.stream().map(UsableQuotaInfo::getQtTypeId)
                .collect(Collectors.toList());
        List<DynamicObject> qtDyns = QTService.queryQtType(qtTypeIds);
        Map<Long, DynamicObject> qtDynMap = qtDyns.stream().collect(Collectors.toMap(qtDyn -> qtDyn.getLong("id"),
                qtDyn -> qtDyn, (vo1, vo2) -> vo1));
        Map<Long, List<AffluentUsableQuotaInfo>> groupedQuotaInfo;
        groupedQuotaInfo = quotaInfoList.stream()
                .collect(Collectors.groupingBy(UsableQuotaInfo::getQtTypeId));
        StringBuilder result = new StringBuilder();
        // 同一个休假类型的额度时长累计在一起展示。
        groupedQuotaInfo.forEach((qtTypeId, qtInfos) -> {
            BigDecimal sum = BigDecimal.ZERO;
            String unit = null;
            for (AffluentUsableQuotaInfo qtInfo : qtInfos) {
                sum = sum.add(qtInfo.getActualCanBeUseValue());
                unit = qtInfo.getUnit();
            }
            sum = sum.setScale(2, RoundingMode.HALF_UP);
            DynamicObject qtTypeDyn = qtDynMap.get(qtTypeId);
            result.append(qtTypeDyn.getString("name"))
                    .append(sum)
                    // 拼接扣减额度单位【时/天】
                    .append(ApplyBillTimeUnitEnum.getDesc(unit));
            //拼接单位分割符号
            result.append(WTCSymbolMultiLanguageUtil.getCommonSymbol());
        });
        return result.toString();
    }

    public void setModelId(DynamicObject dataEntity, boolean setEntryId) {
        // Assigns generated ids to a bill and, optionally, to its entries, but only where the id
        // is null or 0. A null entity does nothing.
        if(dataEntity == null) {
            return;
        }
        DynamicObjectCollection vaBillEntryColl = dataEntity.getDynamicObjectCollection("entryentity");
        // 分录唯一id
        int needIdCount = setEntryId ? vaBillEntryColl.size() + 1 : 1;
        long[] ids = ID.genLongIds(needIdCount);
        Object id = dataEntity.get("id");
        // The id is cast to Long, so a non-null value in this property must be a Long.
        if (id == null || (Long)id == 0) {
            dataEntity.set("id", ids[0]);
        }
        if (!setEntryId) {
            return;
        }
        for (int index = 0; index < vaBillEntryColl.size(); index++) {
            DynamicObject vaEntryDy = vaBillEntryColl.get(index);
            Object entryId = vaEntryDy.get("id");
            if (entryId == null || (Long) entryId == 0) {
                vaEntryDy.set("id", ids[index + 1]);
            }
        }
    }

    /**
     * 批量假单是否按行政组织限制，不限制时返回0
     *
     * @param adminOrgId
     * @return 行政组织id
     */
    public  long getBatchVaLimitAdminOrg(long adminOrgId) {
        // Returns the given org id when the project parameter turns on the batch admin-org limit,
        // and 0 otherwise, which the doc comment above calls the unlimited case.
        boolean isLimit = VaProjectParamsUtils.batchVaAdminOrgLimit();
        if (!isLimit) {
            adminOrgId = 0;
        }
        return adminOrgId;
    }
}
