// Stand-in for the time base services' BillCheckService: the shared check chain over a list of bills, written for this module's callers.
package kd.wtc.wtbs.business.web.applybill.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.common.bill.BillCommonKDString;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.helper.WTCScaleCommonHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.ValidateErrorInfo;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillExpandInfo;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;

/**
 * checkAll runs, merging every response (errors keyed by bill index, entry errors re-indexed to their row):
 * checkLactation, the entry chain (per bill and entryentity row: getBillEntityCheckService, checkBeforeGenerateApplyTime,
 * generateApplyTime + setCustomEntry, checkApplyTime(result), checkApplyTime(time by unit), checkSubEntryInfo and a
 * recomputation of special rows), checkMustInput, checkPersonInfo, checkAdviceAndAfter, checkBillRepeat, checkWarnInfo.
 * Rule checks of a bill are skipped when BatchBillUnifyService.isNeedCheck says so; a KDBizException of a step becomes
 * that step's failure. A failure that names no bill counts for every bill. Subclasses supply the entity check service
 * and the bill kind's checks (the check steps here pass).
 */
public abstract class BillCheckService {

    private static final String ENTRY = "entryentity";

    private final ApplyBillCheckEnum checkEnum;
    private final List<DynamicObject> dyList;
    private final UnifyBillApplyAttr billApplyAttr;
    private final WtcAbstractUnityBillOperator check;
    /** true while only apply times are computed (getApplyTime / refresh): base-setting rule checks are skipped */
    protected boolean onlyCalApplyTime;

    /** unifyBillEnum names the bill kind for the subclass; the shared chain itself does not need it. */
    public BillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> dyList,
            WtcAbstractUnityBillOperator operator, UnifyBillApplyAttr attr) {
        this.checkEnum = checkEnum;
        this.dyList = dyList == null ? new ArrayList<>() : dyList;
        this.billApplyAttr = attr == null ? new UnifyBillApplyAttr() : attr;
        this.check = operator != null ? operator : initContext(this.dyList, this.billApplyAttr);
    }

    /** Hook building the operator when none is given; none here. */
    protected WtcAbstractUnityBillOperator initContext(List<DynamicObject> dyList, UnifyBillApplyAttr attr) {
        return null;
    }

    public ApplyBillCheckEnum getCheckEnum() {
        return checkEnum;
    }

    public List<DynamicObject> getDyList() {
        return dyList;
    }

    public UnifyBillApplyAttr getBillApplyAttr() {
        return billApplyAttr;
    }

    public WtcAbstractUnityBillOperator getCheck() {
        return check;
    }

    /** One init info per bill (bill id, attendance file boid, one entry info per entryentity row). */
    public static List<UnifyBillApplyInitInfo> createUnifyBillApplyInfo(List<DynamicObject> dyList, ApplyBillCheckEnum checkEnum) {
        List<UnifyBillApplyInitInfo> infos = new ArrayList<>();
        for (DynamicObject bill : dyList == null ? Collections.<DynamicObject>emptyList() : dyList) {
            long attFileBoId = bill.getLong(checkEnum.getAttfile() + ".boid");
            if (attFileBoId == 0L) {
                attFileBoId = bill.getLong(checkEnum.getAttfile() + ".id");
            }
            DynamicObjectCollection entries = bill.getDynamicObjectCollection(ENTRY);
            List<UnifyBillApplyServiceEntryInitInfo> entryInfos = new ArrayList<>(entries.size());
            for (int index = 0; index < entries.size(); index++) {
                entryInfos.add(createEntryInitInfo(entries.get(index), index, ENTRY, checkEnum));
            }
            UnifyBillApplyInitInfo info = new UnifyBillApplyInitInfo(bill.getPkValue() == null ? 0L : bill.getPkValue(), attFileBoId, entryInfos);
            info.setBillDy(bill);
            infos.add(info);
        }
        return infos;
    }

    /** Init info of one entry row (range, type, methods, id, index; entry key "entryentity" when none is given). */
    static UnifyBillApplyServiceEntryInitInfo createEntryInitInfo(DynamicObject entry, int index, String entryKey,
            ApplyBillCheckEnum checkEnum) {
        UnifyBillApplyServiceEntryInitInfo entryInfo = new UnifyBillApplyServiceEntryInitInfo(entry.getDate(checkEnum.getStartDate()),
                entry.getDate(checkEnum.getEndDate()), entry.getLong(checkEnum.getType() + ".id"));
        entryInfo.setEntryId(entry.getLong("id"));
        entryInfo.setEntryIndex(index);
        entryInfo.setEntryKey(entryKey == null ? ENTRY : entryKey);
        entryInfo.setBillEntryDy(entry);
        entryInfo.setExpandInfo(new UnifyBillExpandInfo(entry.getString(checkEnum.getStartMethod()),
                entry.getString(checkEnum.getEndMethod())));
        return entryInfo;
    }

    // ---- hooks ----

    /** Entity check service of one entry row (the subclass stores the context on the apply attributes first). */
    protected abstract BillEntityCheckService getBillEntityCheckService(DynamicObject entry, UnifyBillEntityCheckContext info);

    /** Called after an entry's apply time is computed; writes the unit here. */
    protected void setCustomEntry(DynamicObject entry, BillApplyTimeResult timeResult) {
        entry.set(checkEnum.getUnit(), timeResult.getUnit());
    }

    /** Per-entry hook run after the apply time; an error fails the entry. */
    protected BillResponse checkSubEntryInfo(DynamicObject billDy, DynamicObject entry, BillEntityCheckService checkService) {
        return BillResponse.success();
    }

    // ---- check steps (subclasses replace them) ----

    public BillResponse checkMustInput() {
        return BillResponse.success();
    }

    public BillResponse checkPersonInfo() {
        return BillResponse.success();
    }

    public BillResponse checkLactation() {
        return BillResponse.success();
    }

    public BillResponse checkAdviceAndAfter() {
        return forEachEntry(BillEntityCheckService::checkAdviceAndAfter);
    }

    public BillResponse checkBillRepeat() {
        return BillResponse.success();
    }

    public BillResponse checkWarnInfo() {
        return BillResponse.success();
    }

    // ---- entry points ----

    public BillResponse checkAll() {
        Merger merger = new Merger();
        merger.add(step(this::checkLactation));
        merger.add(entryChain());
        merger.add(step(this::checkMustInput));
        merger.add(step(this::checkPersonInfo));
        merger.add(step(this::checkAdviceAndAfter));
        merger.add(step(this::checkBillRepeat));
        merger.add(step(this::checkWarnInfo));
        return merger.result();
    }

    /** Recomputes apply times, split and detail rows of the bills; base-setting rule checks do not fail it. */
    public BillResponse refresh() {
        return getApplyTime();
    }

    /** Apply times of the bills (written onto their entries); errors keyed by bill index. */
    public BillResponse getApplyTime() {
        boolean old = onlyCalApplyTime;
        onlyCalApplyTime = true;
        try {
            Merger merger = new Merger();
            merger.add(entryChain());
            return merger.result();
        } finally {
            onlyCalApplyTime = old;
        }
    }

    /** Refreshes owndate of custom-time rows: the roster day whose shift contains the start time (re-read from the operator). */
    public void checkRoster() {
        if (!(check instanceof WtcAbstractUnityBillAutoOperator)) {
            return;
        }
        WtcAbstractUnityBillAutoOperator operator = (WtcAbstractUnityBillAutoOperator) check;
        for (DynamicObject bill : dyList) {
            long attFileBoId = bill.getLong(checkEnum.getAttfile() + ".id");
            for (DynamicObject entry : bill.getDynamicObjectCollection(ENTRY)) {
                Date start = entry.getDate(checkEnum.getStartDate());
                Date end = entry.getDate(checkEnum.getEndDate());
                if (start == null || end == null
                        || !WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(entry.getString(checkEnum.getStartMethod()))) {
                    continue;
                }
                Date from = WTCDateUtils.addDays(WTCDateUtils.getZeroDate(start), -1);
                Date ownDate = null;
                for (Tuple<DutyShift, Shift> roster : operator.getDutyShiftsRange(attFileBoId, from, end)) {
                    Date day = roster.item1.getRosterDate();
                    Shift shift = roster.item2;
                    if (day != null && shift != null && !start.before(ShiftParseUtil.getRosterBeginDate(shift, day))
                            && start.before(ShiftParseUtil.getRosterEndDate(shift, day))) {
                        ownDate = day;
                    }
                }
                entry.set(checkEnum.getOwndate(), ownDate != null ? ownDate : WTCDateUtils.getZeroDate(start));
            }
        }
    }

    // ---- helpers for subclasses ----

    /** Per-entry prefixed message ("entry n: msg", n = index + 1) when the bill has more than one entry. */
    public String getMsg(int count, int index, String msg) {
        return count <= 1 ? msg : BillCommonKDString.entryPrefix(index + 1, msg);
    }

    /** The error infos moved to the given entry index. */
    public List<ValidateErrorInfo> resetEntryIndex(List<ValidateErrorInfo> errInfos, int entryIndex) {
        List<ValidateErrorInfo> result = new ArrayList<>();
        for (ValidateErrorInfo info : errInfos == null ? Collections.<ValidateErrorInfo>emptyList() : errInfos) {
            result.add(new ValidateErrorInfo(entryIndex, info.getFailCode(), info.getFailReasonList()));
        }
        return result;
    }

    /** Per-day previews of detail rows (grouped by the day of their start time, else their date), sorted by date. */
    public List<VaDetailPreviewVo> transFormDetailList(DynamicObjectCollection detailRows) {
        List<VaDetailPreviewVo> result = new ArrayList<>();
        if (detailRows == null) {
            return result;
        }
        int scale = WTCScaleCommonHelper.getWTCAccuracy(6);
        RoundingMode roundingMode = WTCScaleCommonHelper.getWTCAccuracyRoundingMode(RoundingMode.HALF_UP);
        Map<Date, List<DynamicObject>> byDay = new TreeMap<>();
        for (DynamicObject row : detailRows) {
            Date date = row.getDate("vaentrystarttime") != null ? row.getDate("vaentrystarttime") : row.getDate("vaentrydate");
            if (date != null) {
                byDay.computeIfAbsent(WTCDateUtils.getZeroDate(date), k -> new ArrayList<>()).add(row);
            }
        }
        for (Map.Entry<Date, List<DynamicObject>> day : byDay.entrySet()) {
            List<VaDetailItemPreviewVo> items = new ArrayList<>();
            BigDecimal days = BigDecimal.ZERO;
            BigDecimal hours = BigDecimal.ZERO;
            VaDetailItemPreviewVo item = null;
            for (DynamicObject row : day.getValue()) {
                item = new VaDetailItemPreviewVo().setDate(row.getDate("vaentrydate")).setStartTime(row.getDate("vaentrystarttime"))
                        .setEndTime(row.getDate("vaentryendtime")).setDateTypeId(row.getLong("vaentrydatetype.id"))
                        .setApplyTimeHour(row.getBigDecimal("vaentryapplytimehour")).setApplyTimeDay(row.getBigDecimal("vaentryapplytimeday"))
                        .setUnit(row.getString("vaentryunit")).setRowSeq(row.getInt("vaentryseq"));
                items.add(item);
                days = days.add(item.getApplyTimeDay());
                hours = hours.add(item.getApplyTimeHour());
            }
            result.add(new VaDetailPreviewVo().setDate(day.getKey()).setApplyTimeDay(days.setScale(scale, roundingMode))
                    .setApplyTimeHour(hours.setScale(scale, roundingMode)).setDateType(item.getDateTypeId())
                    .setUnit(item.getUnit()).setItemVos(items));
        }
        result.sort(Comparator.comparing(VaDetailPreviewVo::getDate));
        return result;
    }

    // ---- chain ----

    /** Apply time and entry checks of every entry of every bill. */
    private BillResponse entryChain() {
        Merger merger = new Merger();
        for (int billIndex = 0; billIndex < dyList.size(); billIndex++) {
            DynamicObject bill = dyList.get(billIndex);
            boolean needCheck = BatchBillUnifyService.getInstance().isNeedCheck(bill, UnifyCallChainEnum.init);
            DynamicObjectCollection entries = bill.getDynamicObjectCollection(ENTRY);
            for (int index = 0; index < entries.size(); index++) {
                BillResponse response;
                try {
                    response = checkEntry(bill, entries.get(index), index, needCheck);
                } catch (KDBizException e) {
                    response = BillEntityCheckService.entryError(BillValidFailEnum.RULE, e.getMessage());
                }
                if (!response.isSuccess()) {
                    merger.addEntry(billIndex, index, entries.size(), response);
                }
            }
        }
        return merger.result();
    }

    private BillResponse checkEntry(DynamicObject bill, DynamicObject entry, int index, boolean needCheck) {
        UnifyBillEntityCheckContext context = new UnifyBillEntityCheckContext(bill, entry, index, ENTRY);
        BillEntityCheckService service = getBillEntityCheckService(entry, context);
        service.setOnlyCalVaApplyTime(onlyCalApplyTime || !needCheck);
        if (entry.getDate(checkEnum.getStartDate()) == null || entry.getDate(checkEnum.getEndDate()) == null) {
            return BillResponse.success();
        }
        BillResponse response = service.checkBeforeGenerateApplyTime();
        if (!response.isSuccess()) {
            return response;
        }
        BillApplyTimeResult time = service.generateApplyTime();
        setCustomEntry(entry, time);
        if (needCheck) {
            response = service.checkApplyTime(time);
            if (!response.isSuccess()) {
                return response;
            }
            response = service.checkApplyTime(time.getTimeByUnit());
            if (!response.isSuccess()) {
                return response;
            }
        }
        service.checkBaseSetSuccess = true;
        response = checkSubEntryInfo(bill, entry, service);
        if (!response.isSuccess()) {
            return response;
        }
        // special (lactation) rows may have got new detail rows: their total is recomputed from them
        if (StringUtils.isNotEmpty(entry.getString(checkEnum.getSpecialVaType()))) {
            setCustomEntry(entry, service.generateApplyTime());
        }
        return response;
    }

    /** Runs a step; a KDBizException becomes the step's failure (of every bill, see Merger). */
    private BillResponse step(Supplier<BillResponse> step) {
        try {
            BillResponse response = step.get();
            return response == null ? BillResponse.success() : response;
        } catch (KDBizException e) {
            List<String> msgs = new ArrayList<>(1);
            msgs.add(e.getMessage());
            return BillResponse.error(null, msgs);
        }
    }

    /** Runs an entity check on every entry of the bills still to be checked. */
    private BillResponse forEachEntry(Function<BillEntityCheckService, BillResponse> entryCheck) {
        Merger merger = new Merger();
        for (int billIndex = 0; billIndex < dyList.size(); billIndex++) {
            DynamicObject bill = dyList.get(billIndex);
            if (!BatchBillUnifyService.getInstance().isNeedCheck(bill, UnifyCallChainEnum.init)) {
                continue;
            }
            DynamicObjectCollection entries = bill.getDynamicObjectCollection(ENTRY);
            for (int index = 0; index < entries.size(); index++) {
                BillResponse response = entryCheck.apply(getBillEntityCheckService(entries.get(index),
                        new UnifyBillEntityCheckContext(bill, entries.get(index), index, ENTRY)));
                if (response != null && !response.isSuccess()) {
                    merger.addEntry(billIndex, index, entries.size(), response);
                }
            }
        }
        return merger.result();
    }

    /**
     * Merges responses: failure if any failed, unique messages of the failures, errors and warnings per bill index.
     * A failure whose errors name no bill is an error (whole bill, RULE) of every bill.
     */
    private final class Merger {
        private boolean success = true;
        private final Set<String> messages = new LinkedHashSet<>();
        private final Map<Integer, List<ValidateErrorInfo>> errors = new LinkedHashMap<>();
        private boolean warningSuccess = true;
        private final Set<String> warnMessages = new LinkedHashSet<>();
        private final Map<Integer, List<ValidateErrorInfo>> warnings = new LinkedHashMap<>();

        void add(BillResponse response) {
            if (!response.isSuccess()) {
                success = false;
                messages.addAll(response.getMessage());
                boolean placed = putAll(errors, response.getValidateErrorInfoMap());
                if (!placed && !response.getMessage().isEmpty()) {
                    for (int billIndex = 0; billIndex < dyList.size(); billIndex++) {
                        put(errors, billIndex, new ValidateErrorInfo(-1L, BillValidFailEnum.RULE, response.getMessage()));
                    }
                }
            }
            if (!response.isWarningSuccess()) {
                warningSuccess = false;
                warnMessages.addAll(response.getWarnMessage());
                putAll(warnings, response.getWarningInfo());
            }
        }

        /** An entity-level failure: key-0 errors moved to the entry's index, messages prefixed with the entry. */
        void addEntry(int billIndex, int entryIndex, int entryCount, BillResponse response) {
            success = false;
            for (String msg : response.getMessage()) {
                messages.add(getMsg(entryCount, entryIndex, msg));
            }
            List<ValidateErrorInfo> infos = response.getValidateErrorInfoMap() == null ? null : response.getValidateErrorInfoMap().get(0);
            if (infos == null || infos.isEmpty()) {
                put(errors, billIndex, new ValidateErrorInfo(entryIndex, BillValidFailEnum.RULE, response.getMessage()));
            } else {
                for (ValidateErrorInfo info : resetEntryIndex(infos, entryIndex)) {
                    put(errors, billIndex, info);
                }
            }
        }

        private boolean putAll(Map<Integer, List<ValidateErrorInfo>> target, Map<Integer, List<ValidateErrorInfo>> source) {
            boolean placed = false;
            if (source != null) {
                for (Map.Entry<Integer, List<ValidateErrorInfo>> entry : source.entrySet()) {
                    for (ValidateErrorInfo info : entry.getValue() == null ? Collections.<ValidateErrorInfo>emptyList() : entry.getValue()) {
                        put(target, entry.getKey(), info);
                        placed = true;
                    }
                }
            }
            return placed;
        }

        private void put(Map<Integer, List<ValidateErrorInfo>> target, Integer billIndex, ValidateErrorInfo info) {
            List<ValidateErrorInfo> list = target.computeIfAbsent(billIndex, k -> new ArrayList<>());
            for (ValidateErrorInfo known : list) {
                if (known.getEntryIndex() == info.getEntryIndex() && known.getFailCode() == info.getFailCode()
                        && String.valueOf(known.getFailReasonList()).equals(String.valueOf(info.getFailReasonList()))) {
                    return;
                }
            }
            list.add(info);
        }

        BillResponse result() {
            BillResponse response = success ? BillResponse.success() : BillResponse.error(null, new ArrayList<>(messages), errors);
            if (!warningSuccess) {
                response.setWarningSuccess(false);
                response.setWarnMessage(new ArrayList<>(warnMessages));
                response.setWarningInfo(warnings);
            }
            return response;
        }
    }
}
