// Stand-in for the time base services' BillEntityCheckService: per-entry check state and the shared entry checks, written for this module's callers.
package kd.wtc.wtbs.business.web.applybill.service;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.daterange.DateRangeServiceImpl;
import kd.wtc.wtbs.business.daterange.IDateRangeService;
import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.business.web.billservice.baseset.BillBaseStateLessService;
import kd.wtc.wtbs.common.bill.BillCommonKDString;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.ValidateErrorInfo;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Checks one entry row. Rules and base settings come only from the operator (getBaseSetDy, getRuleCalDy,
 * getChangeSetDy); when several versions cover the range, the operator's pickVersion chooses (earliest if
 * isUseStartOrEnd, else latest). Subclasses compute the duration (generateApplyTime) and may replace getBaseSetDy, ...
 */
public abstract class BillEntityCheckService {

    private static final ThreadLocal<Boolean> CHECK_START = ThreadLocal.withInitial(() -> Boolean.TRUE);

    protected long attfileBo;
    protected ApplyBillCheckEnum checkEnum;
    protected DynamicObject dyObject;
    protected UnifyBillEnum unifyBillEnum;
    protected WtcAbstractUnityBillAutoOperator billAutoOperator;
    protected Shift firstDateShift;
    protected Shift lastDateShift;
    /** true once the entry passed the base-setting checks; detail generation needs it */
    protected boolean checkBaseSetSuccess;
    /** true once the service is configured */
    protected boolean init;
    /** true when only the duration is computed: rule checks are skipped */
    protected boolean onlyCalVaApplyTime;
    /** asked for by callers; the stand-in has no permission model, so no file-permission check follows from it */
    private boolean needCheckAttFileAuth;
    private UnifyBillApplyAttr billApplyAttr;
    private final IDateRangeService dateRangeService = new DateRangeServiceImpl();

    /** true while the start side of the range picks the rule version (operator isUseStartOrEnd), false for the end side */
    public static boolean getCheckStartOrEnd() {
        return CHECK_START.get();
    }

    protected static void setCheckStartOrEnd(boolean startSide) {
        CHECK_START.set(startSide);
    }

    // ---- state ----

    public long getAttfileBo() {
        return attfileBo;
    }

    public void setAttfileBo(long attfileBo) {
        this.attfileBo = attfileBo;
    }

    public ApplyBillCheckEnum getCheckEnum() {
        return checkEnum;
    }

    public void setCheckEnum(ApplyBillCheckEnum checkEnum) {
        this.checkEnum = checkEnum;
    }

    public DynamicObject getDyObject() {
        return dyObject;
    }

    public void setDyObject(DynamicObject dyObject) {
        this.dyObject = dyObject;
    }

    public void setUnifyBillEnum(UnifyBillEnum unifyBillEnum) {
        this.unifyBillEnum = unifyBillEnum;
    }

    public WtcAbstractUnityBillAutoOperator getBillAutoOperator() {
        return billAutoOperator;
    }

    public void setBillAutoOperator(WtcAbstractUnityBillAutoOperator billAutoOperator) {
        this.billAutoOperator = billAutoOperator;
    }

    public UnifyBillApplyAttr getBillApplyAttr() {
        return billApplyAttr;
    }

    public void setBillApplyAttr(UnifyBillApplyAttr billApplyAttr) {
        this.billApplyAttr = billApplyAttr;
    }

    public void setNeedCheckAttFileAuth(boolean needCheckAttFileAuth) {
        this.needCheckAttFileAuth = needCheckAttFileAuth;
    }

    public void setOnlyCalVaApplyTime(boolean onlyCalVaApplyTime) {
        this.onlyCalVaApplyTime = onlyCalVaApplyTime;
    }

    // ---- lookups through the operator ----

    /** Base setting of the entry's type over its range; null when none (subclasses may throw instead). */
    public DynamicObject getBaseSetDy() {
        return matchOverRange(billAutoOperator == null ? null : billAutoOperator::getBaseSetDy);
    }

    /** Leave rule (rule entry: isquota, isdisposable, deductrule, vachangesetid ...) matched for the entry; null if none. */
    public DynamicObject getMatchRule() {
        return matchOverRange(billAutoOperator == null ? null : billAutoOperator::getRuleCalDy);
    }

    /** Change set matched for the entry; null if none. */
    public DynamicObject getMatchChangeSet() {
        return matchOverRange(billAutoOperator == null ? null : billAutoOperator::getChangeSetDy);
    }

    /** Flags of the base setting that make fields required ("isreasonrequire" = reason required). */
    public List<String> getMustInput() {
        List<String> must = new ArrayList<>(2);
        DynamicObject baseSet;
        try {
            baseSet = getBaseSetDy();
        } catch (KDBizException e) {
            return must;
        }
        if (baseSet != null && baseSet.getBoolean("isreasonrequire")) {
            must.add("isreasonrequire");
        }
        return must;
    }

    // ---- checks ----

    public BillResponse checkBeforeGenerateApplyTime() {
        return BillResponse.success();
    }

    /** Duration of the entry (days and hours, unit of the base setting, per-day details). */
    public abstract BillApplyTimeResult generateApplyTime();

    /** Generic checks of a computed duration; also fixes which side of the range picks rule versions. */
    public BillResponse checkApplyTime(BillApplyTimeResult applyTimeResult) {
        setCheckStartOrEnd(billAutoOperator == null || billAutoOperator.isUseStartOrEnd());
        if (applyTimeResult == null) {
            return entryError(BillValidFailEnum.RULE, BillCommonKDString.applyTimeIllegal());
        }
        return BillResponse.success(applyTimeResult);
    }

    /** Generic checks of a duration value: present and not negative. */
    public BillResponse checkApplyTime(BigDecimal applyTime) {
        if (applyTime == null || applyTime.signum() < 0) {
            return entryError(BillValidFailEnum.MAXTIME, BillCommonKDString.applyTimeIllegal());
        }
        return BillResponse.success(applyTime);
    }

    /** Base setting present, then the duration is computed and checked (span, method, maximum ...); data = the duration. */
    public BillResponse checkBaseSetBaseInfo() {
        if (startDate() == null || endDate() == null || typeId() == 0L) {
            return BillResponse.success();
        }
        DynamicObject baseSet;
        try {
            baseSet = getBaseSetDy();
        } catch (KDBizException e) {
            return entryError(BillValidFailEnum.RULE, e.getMessage());
        }
        if (baseSet == null) {
            return entryError(BillValidFailEnum.RULE, BillCommonKDString.noBaseSet());
        }
        BillResponse response = checkBeforeGenerateApplyTime();
        if (!response.isSuccess()) {
            return response;
        }
        BillApplyTimeResult time = generateApplyTime();
        response = checkApplyTime(time);
        if (!response.isSuccess()) {
            return response;
        }
        response = checkApplyTime(time.getTimeByUnit());
        if (!response.isSuccess()) {
            return response;
        }
        checkBaseSetSuccess = true;
        return BillResponse.success(time);
    }

    /**
     * Advance (isahead / aheadperiod / maxaheadtime_real) and late-submission (isrepair / repairperiod /
     * maxrepairtime_real) limits of the base setting: leave starting today or later must respect the first,
     * earlier leave the second. The days are the entry's dates (own date for custom times).
     */
    public BillResponse checkAdviceAndAfter() {
        DynamicObject baseSet;
        try {
            baseSet = getBaseSetDy();
        } catch (KDBizException e) {
            return BillResponse.success();
        }
        List<LocalDate> days = checkDays();
        if (baseSet == null || days.isEmpty()) {
            return BillResponse.success();
        }
        LocalDate today = LocalDate.now();
        BillBaseStateLessService service = new BillBaseStateLessService();
        BillServiceAdvAfterResp advance = service.check(BillAdvanceAfterEnum.ADVANCE,
                fields("aheadperiod", "maxaheadtime_real", "isahead"), baseSet, days, today);
        BillServiceAdvAfterResp after = service.check(BillAdvanceAfterEnum.AFTER,
                fields("repairperiod", "maxrepairtime_real", "isrepair"), baseSet, days, today);
        if (advance.isPassCheck() || after.isPassCheck()) {
            return BillResponse.success();
        }
        boolean future = !Collections.min(days).isBefore(today);
        BillServiceAdvAfterResp failed = future ? advance : after;
        String info = BillCommonKDString.unitInfo(failed.getLimitNum(), failed.getLimitUnit());
        String msg = failed.getBillPeriodInfoResp() != null ? failed.getBillPeriodInfoResp().getTipInfo()
                : future ? BillCommonKDString.advanceLimit(info) : BillCommonKDString.afterLimit(info);
        return entryError(BillValidFailEnum.MAX_LIMIT_ADVANCE, msg);
    }

    /** true when the day lies in the usage date range of the entry's base setting (none set: true). */
    public boolean isSatisfyDateRange(WtcAbstractUnityBillAutoOperator operator, UnifyBillEntityCheckContext context, Date day) {
        WtcAbstractUnityBillAutoOperator op = operator != null ? operator : billAutoOperator;
        if (op == null || day == null || dyObject == null) {
            return true;
        }
        Date dayStart = getDate(day);
        DynamicObject baseSet = op.pickVersion(op.getBaseSetDy(attfileBo, dayStart, dayStart, typeId()));
        return dateRangeService.isInDateRange(baseSet, dayStart);
    }

    /** false when the start day only counts from its second half (HALF_DOWN start). */
    public boolean beginDayIsHoleDay(String startMethod, String endMethod, Date startDate, Date endDate) {
        return !WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(startMethod);
    }

    /** true when the new start lies before the original start (times of day from firstDateShift). */
    public boolean checkStartNotBefore(Date oldStart, String oldStartMethod, Date newStart, String newStartMethod) {
        return instant(newStart, newStartMethod, true, firstDateShift) < instant(oldStart, oldStartMethod, true, firstDateShift);
    }

    /** true when the new end lies after the original end (times of day from lastDateShift). */
    public boolean checkEndNotAfter(Date oldEnd, String oldEndMethod, Date newEnd, String newEndMethod) {
        return instant(newEnd, newEndMethod, false, lastDateShift) > instant(oldEnd, oldEndMethod, false, lastDateShift);
    }

    public Shift getfirstShift(Map<Date, Shift> shiftMap) {
        return shiftMap == null || shiftMap.isEmpty() ? null : new TreeMap<>(shiftMap).firstEntry().getValue();
    }

    public Shift getlastShift(Map<Date, Shift> shiftMap) {
        return shiftMap == null || shiftMap.isEmpty() ? null : new TreeMap<>(shiftMap).lastEntry().getValue();
    }

    /** Day start of the date (null stays null). */
    public Date getDate(Date date) {
        return date == null ? null : WTCDateUtils.getZeroDate(date);
    }

    /** One init info holding this entry (bill and row from the current check context when there is one). */
    public List<UnifyBillApplyInitInfo> createUnifyBillApplyInfo(DynamicObject entry) {
        UnifyBillEntityCheckContext context = billApplyAttr == null ? null : billApplyAttr.getBillEntityCheckContext();
        DynamicObject bill = context == null ? null : context.getBillDy();
        List<UnifyBillApplyServiceEntryInitInfo> entryInfos = new ArrayList<>(1);
        entryInfos.add(BillCheckService.createEntryInitInfo(entry, context == null ? 0 : context.getRowIndex(),
                context == null ? null : context.getEntryKey(), checkEnum));
        UnifyBillApplyInitInfo info = new UnifyBillApplyInitInfo(bill == null || bill.getPkValue() == null ? 0L : bill.getPkValue(),
                attfileBo, entryInfos);
        if (bill != null) {
            info.setBillDy(bill);
        }
        List<UnifyBillApplyInitInfo> infos = new ArrayList<>(1);
        infos.add(info);
        return infos;
    }

    // ---- helpers ----

    /** Error of this entry: messages plus one error info at row 0 under key 0. */
    protected static BillResponse entryError(BillValidFailEnum code, String msg) {
        List<String> msgs = new ArrayList<>(1);
        msgs.add(msg);
        List<ValidateErrorInfo> errors = new ArrayList<>(1);
        errors.add(new ValidateErrorInfo(0, code, msgs));
        Map<Integer, List<ValidateErrorInfo>> map = new TreeMap<>();
        map.put(0, errors);
        return BillResponse.error(null, msgs, map);
    }

    /** What the operator holds for the entry's file and type over the entry's days, as pickVersion chooses; null if none. */
    private DynamicObject matchOverRange(RangeLookup lookup) {
        if (lookup == null || startDate() == null || endDate() == null) {
            return null;
        }
        return billAutoOperator.pickVersion(lookup.find(attfileBo, getDate(startDate()), getDate(endDate()), typeId()));
    }

    private Date startDate() {
        return dyObject == null ? null : dyObject.getDate(checkEnum.getStartDate());
    }

    private Date endDate() {
        return dyObject == null ? null : dyObject.getDate(checkEnum.getEndDate());
    }

    private long typeId() {
        return dyObject == null ? 0L : dyObject.getLong(checkEnum.getType() + ".id");
    }

    private List<LocalDate> checkDays() {
        if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(dyObject.getString(checkEnum.getStartMethod()))
                && dyObject.getDate(checkEnum.getOwndate()) != null) {
            Date ownDate = dyObject.getDate(checkEnum.getOwndate());
            return WTCDateUtils.getLocalDateRange(ownDate, ownDate);
        }
        return WTCDateUtils.getLocalDateRange(startDate(), endDate());
    }

    private static Map<BillAdvanceAfterFieldEnum, String> fields(String unit, String offset, String ctrl) {
        Map<BillAdvanceAfterFieldEnum, String> fields = new EnumMap<>(BillAdvanceAfterFieldEnum.class);
        fields.put(BillAdvanceAfterFieldEnum.UNIT, unit);
        fields.put(BillAdvanceAfterFieldEnum.OFFSET, offset);
        fields.put(BillAdvanceAfterFieldEnum.CTRL, ctrl);
        return fields;
    }

    /** Point in time a range side stands for: custom = the time itself; else shift start / middle / shift end of the day. */
    private static long instant(Date date, String method, boolean startSide, Shift shift) {
        if (date == null) {
            return startSide ? Long.MAX_VALUE : Long.MIN_VALUE;
        }
        if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(method)) {
            return date.getTime();
        }
        Date point;
        if (WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(method) && startSide
                || WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(method) && !startSide) {
            point = ShiftParseUtil.getRosterMiddleDate(shift, date);
        } else if (shift == null) {
            point = WTCDateUtils.addDays(WTCDateUtils.getZeroDate(date), startSide ? 0 : 1);
        } else {
            point = startSide ? ShiftParseUtil.getRosterBeginDate(shift, date) : ShiftParseUtil.getRosterEndDate(shift, date);
        }
        return point.getTime();
    }

    /** One of the operator's range lookups (getBaseSetDy, getRuleCalDy, getChangeSetDy). */
    private interface RangeLookup {
        Map<Date, DynamicObject> find(long attFileId, Date start, Date end, long typeId);
    }
}
