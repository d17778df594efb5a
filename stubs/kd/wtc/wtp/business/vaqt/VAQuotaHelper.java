// Stand-in for the time plan module's VAQuotaHelper: small quota engine keeping a real ledger in the stand-in store, written from this module's callers.
package kd.wtc.wtp.business.vaqt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.deduction.BillEntryDateSplit;
import kd.wtc.wtbs.common.deduction.QTWarnEvent;
import kd.wtc.wtbs.common.deduction.frozen.BillApplyEntryFrozenResult;
import kd.wtc.wtbs.common.deduction.frozen.FrozenApplyReq;
import kd.wtc.wtbs.common.deduction.frozen.FrozenQTInfo;
import kd.wtc.wtbs.common.deduction.frozen.FrozenResult;
import kd.wtc.wtbs.common.deduction.usable.AffluentUsableQuotaInfo;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryReq;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResp;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.cumulate.trading.QTOuterParamUtils;

/**
 * Ledger: wtp_quotadetail (granted, used, frozen, overdraft per file, quota type and period) and
 * wtp_qtfrozen (one row per quota line a bill entry draws; status "frozen" or "used").
 * Balance of a detail = granted - used - frozen; overdraft room = overdraft + min(0, balance).
 */
public class VAQuotaHelper {
    private static final Log LOG = LogFactory.getLog(VAQuotaHelper.class);
    private static final String RULE = "wtp_qtdeducrule";
    private static final String DETAIL = "wtp_quotadetail";
    private static final String DRAW = "wtp_qtfrozen";
    private static final String FROZEN = "frozen";
    private static final String USED = "used";
    private static final BigDecimal ZERO = BigDecimal.ZERO;

    /** Usable quota per deduction rule version of each request (one response per request, in order). */
    public static synchronized List<UsableQuotaQueryResp> handleQueryReq(List<UsableQuotaQueryReq> reqs) {
        List<UsableQuotaQueryResp> resps = new ArrayList<>();
        for (UsableQuotaQueryReq req : ListUtils.emptyIfNull(reqs)) {
            UsableQuotaQueryResp resp = new UsableQuotaQueryResp();
            resps.add(resp);
            Date start = WTCDateUtils.getZeroDate(ObjectUtils.firstNonNull(req.getStartDate(), req.getEndDate(), new Date()));
            Date end = WTCDateUtils.getZeroDate(ObjectUtils.firstNonNull(req.getEndDate(), start));
            List<DynamicObject> details = details(req.getAttFileBoId());
            // amounts the request's own bill and its source bill hold, by detail id + status
            Map<String, BigDecimal> src = new HashMap<>();
            List<Long> srcBills = bills(req.getId(), req.getParentId());
            if (!srcBills.isEmpty()) {
                for (DynamicObject w : draws(new QFilter("billid", "in", srcBills), null)) {
                    src.merge(w.getLong("quotadetail") + w.getString("status"), w.getBigDecimal("amount"), BigDecimal::add);
                }
            }
            for (Long ruleId : new LinkedHashSet<>(ListUtils.emptyIfNull(req.getDeductionRuleIds()))) {
                DynamicObject rule = ruleId == null ? null : rule(ruleId);
                if (rule == null) {
                    continue;
                }
                List<Long> types = qtTypes(rule);
                UsableQuotaQueryResult res = new UsableQuotaQueryResult();
                res.setDeductionRuleId(ruleId);
                res.setUnit(QTOuterParamUtils.convert2OuterBillUnit(unit(rule)));
                for (DynamicObject d : details) {
                    if (!types.contains(d.getLong("qttype")) || !overlaps(d, start, end)) {
                        continue;
                    }
                    AffluentUsableQuotaInfo info = info(d, balance(d));
                    res.setUsable(res.getUsable().add(info.getActualCanBeUseValue()));
                    res.setCanBeOverdraft(res.getCanBeOverdraft().add(info.getCanBeOdValue()));
                    res.setSrcBillUsed(res.getSrcBillUsed().add(src.getOrDefault(d.getLong("id") + USED, ZERO)));
                    res.setSrcBillFrozen(res.getSrcBillFrozen().add(src.getOrDefault(d.getLong("id") + FROZEN, ZERO)));
                    res.getUseableQuotaInfos().add(info);
                }
                resp.getResult().add(res);
            }
        }
        return resps;
    }

    /**
     * FROZEN keeps the freeze (replacing the bill's earlier one), TRYFROZEN only answers, UNFROZEN releases.
     * In one TRYFROZEN call each bill is answered against what the bills before it left.
     */
    public static synchronized List<FrozenResult> handleFrozenApplyReq(FrozenApplyReq req) {
        List<FrozenResult> results = new ArrayList<>();
        Map<Long, BigDecimal> tried = new HashMap<>();
        String op = req == null ? null : req.getOperateType();
        for (BillApply bill : req == null ? new ArrayList<BillApply>() : ListUtils.emptyIfNull(req.getBillApplyList())) {
            FrozenResult fr;
            try {
                if ("UNFROZEN".equals(op)) {
                    fr = unfreeze(bill);
                } else if ("FROZEN".equals(op) || "TRYFROZEN".equals(op)) {
                    fr = freeze(bill, "FROZEN".equals(op), tried);
                } else {
                    fr = failed(bill, "UN_KNOW");
                }
            } catch (RuntimeException e) {
                LOG.error("VAQuotaHelper." + op + " failed for bill " + bill.getId(), e);
                fr = failed(bill, "UN_KNOW");
            }
            results.add(fr);
        }
        return results;
    }

    private static FrozenResult freeze(BillApply bill, boolean keep, Map<Long, BigDecimal> tried) {
        // a change bill may not be frozen while another change of the same original holds a freeze
        if (bill.getParentId() != 0) {
            for (DynamicObject w : draws(new QFilter("parentid", "=", bill.getParentId()), FROZEN)) {
                if (w.getLong("billid") != bill.getId()) {
                    return failed(bill, "LOCK_FAIL");
                }
            }
        }
        List<DynamicObject> details = details(bill.getAttFileBoId());
        Map<Long, BigDecimal> bal = new HashMap<>();
        for (DynamicObject d : details) {
            bal.put(d.getLong("id"), balance(d).subtract(tried.getOrDefault(d.getLong("id"), ZERO)));
        }
        // the bill's own freeze is replaced; what its source bill holds serves the change bill
        List<Long> own = bills(bill.getId(), bill.getParentId());
        if (!own.isEmpty()) {
            for (DynamicObject w : draws(new QFilter("billid", "in", own), null)) {
                bal.computeIfPresent(w.getLong("quotadetail"), (k, v) -> v.add(w.getBigDecimal("amount")));
            }
        }
        FrozenResult fr = new FrozenResult();
        fr.setId(bill.getId());
        List<DynamicObject> newDraws = new ArrayList<>();
        for (BillApplyEntry e : ListUtils.emptyIfNull(bill.getEntryEntities())) {
            BillApplyEntryFrozenResult er = entry(bill, e, details, bal, newDraws);
            fr.getBillFrozenResultList().add(er);
            if (!er.isSuccess() && fr.getErrCode() == null) {
                fr.setErrCode(er.getErrCode());
                fr.setErrEntryRetData(er.getErrEntryRetData());
            }
        }
        fr.setFrozenResult(fr.getErrCode() == null ? "A" : "B");
        if (keep && fr.isSuccess()) {
            Map<Long, BigDecimal> delta = release(bill.getId());
            for (DynamicObject w : newDraws) {
                delta.merge(w.getLong("quotadetail"), w.getBigDecimal("amount"), BigDecimal::add);
            }
            if (!newDraws.isEmpty()) {
                new HRBaseServiceHelper(DRAW).save(newDraws.toArray(new DynamicObject[0]));
            }
            addFrozen(delta);
        } else if (fr.isSuccess()) {
            for (DynamicObject w : newDraws) {
                tried.merge(w.getLong("quotadetail"), w.getBigDecimal("amount"), BigDecimal::add);
            }
        }
        return fr;
    }

    private static BillApplyEntryFrozenResult entry(BillApply bill, BillApplyEntry e, List<DynamicObject> details,
                                                    Map<Long, BigDecimal> bal, List<DynamicObject> newDraws) {
        BillApplyEntryFrozenResult er = new BillApplyEntryFrozenResult();
        er.setEntryId(e.getEntryId());
        Map<String, Object> ret = new HashMap<>();
        ret.put("vacationType", e.getVacationType());
        Date first = WTCDateUtils.getZeroDate(ObjectUtils.firstNonNull(e.getStartDate(), e.getEndDate(), new Date()));
        if (e.isNonQuota()) {
            // not drawn; tell the caller which quotas the person still has in the entry's range
            Date last = WTCDateUtils.getZeroDate(ObjectUtils.firstNonNull(e.getEndDate(), first));
            for (DynamicObject d : details) {
                if (overlaps(d, first, last)) {
                    er.getQuotaInfoList().add(info(d, bal.get(d.getLong("id"))));
                }
            }
            return er;
        }
        DynamicObject rule = rule(e.getDeductionRuleId());
        if (rule == null) {
            return fail(er, "NONEXISTENT_DEDUCT_RULE", ret);
        }
        boolean byDay = "D".equals(unit(rule));
        BigDecimal need = nz(byDay ? e.getVaTimeDay() : e.getVaTimeHour());
        if (nz(e.getVaTimeDay()).signum() < 0 || nz(e.getVaTimeHour()).signum() < 0) {
            return fail(er, "ENTRY_APPLY_NEGATIVE", ret);
        }
        List<BillEntryDateSplit> splits = ListUtils.emptyIfNull(e.getSplitList());
        if (splits.isEmpty() && rule.getBoolean("isdatesplit") || splits.stream().anyMatch(s -> s.getDate() == null)) {
            return fail(er, "SPLIT_DATE_EMPTY", ret);
        }
        List<Pair<Date, BigDecimal>> chunks = new ArrayList<>();
        BigDecimal sum = ZERO;
        for (BillEntryDateSplit s : splits) {
            if (nz(s.getVaTimeDay()).signum() < 0 || nz(s.getVaTimeHour()).signum() < 0) {
                return fail(er, "ENTRY_SPLIT_DATE_APPLY_NEGATIVE", ret);
            }
            BigDecimal amount = nz(byDay ? s.getVaTimeDay() : s.getVaTimeHour());
            sum = sum.add(amount);
            chunks.add(Pair.of(WTCDateUtils.getZeroDate(s.getDate()), amount));
        }
        if (splits.isEmpty()) {
            chunks.add(Pair.of(first, need));
        } else if (sum.compareTo(need) != 0) {
            return fail(er, "ENTRY_SPLIT_DATE_SUM_ILLEGAL", ret);
        }
        BigDecimal step = rule.getBigDecimal("lowerlimit");
        if (step != null && step.signum() > 0 && need.setScale(2, RoundingMode.HALF_UP).remainder(step).signum() != 0) {
            ret.put("gradientValue", step);
            ret.put("gradientUnit", unit(rule));
            return fail(er, "GRADIENT_LIMIT", ret);
        }
        chunks.sort(Comparator.comparing(Pair::getLeft));
        List<Long> types = qtTypes(rule);
        Map<Long, BigDecimal> before = new HashMap<>(bal);
        Set<DynamicObject> touched = new LinkedHashSet<>();
        Date unCover = null;
        for (Pair<Date, BigDecimal> chunk : chunks) {
            // quota types in rule order, each type's periods by ending date
            List<DynamicObject> cands = details.stream()
                    .filter(d -> types.contains(d.getLong("qttype")) && overlaps(d, chunk.getLeft(), chunk.getLeft()))
                    .sorted(Comparator.comparingInt(d -> types.indexOf(d.getLong("qttype"))))
                    .collect(Collectors.toList());
            touched.addAll(cands);
            BigDecimal rest = chunk.getRight();
            // first the granted balances, then the overdraft room
            for (int pass = 0; pass < 2 && rest.signum() > 0; pass++) {
                for (DynamicObject d : cands) {
                    long id = d.getLong("id");
                    BigDecimal b = bal.get(id);
                    BigDecimal take = rest.min(pass == 0 ? b.max(ZERO) : odRoom(d, b));
                    if (take.signum() <= 0) {
                        continue;
                    }
                    bal.put(id, b.subtract(take));
                    rest = rest.subtract(take);
                    FrozenQTInfo q = new FrozenQTInfo();
                    q.setQtTypeId(d.getLong("qttype"));
                    q.setQuotaDetailId(id);
                    q.setDate(chunk.getLeft());
                    q.setUnit(QTOuterParamUtils.convert2OuterBillUnit(unit(rule)));
                    if (pass == 0) {
                        q.setApplyFromPool(take);
                    } else {
                        q.setApplyFromOd(take);
                    }
                    er.getFrozenQTInfoList().add(q);
                    if (rest.signum() == 0) {
                        break;
                    }
                }
            }
            if (rest.signum() > 0 && unCover == null) {
                unCover = chunk.getLeft();
            }
        }
        for (DynamicObject d : touched) {
            er.getEntryBeforeQuotaInfoList().add(info(d, before.get(d.getLong("id"))));
        }
        if (unCover != null) {
            bal.putAll(before);
            er.getFrozenQTInfoList().clear();
            if (touched.isEmpty()) {
                return fail(er, "UN_COVER", ret);
            }
            ret.put("unCoverDate", unCover);
            return fail(er, "INSUFFICIENT_QUOTA", ret);
        }
        for (DynamicObject d : touched) {
            er.getQuotaInfoList().add(info(d, bal.get(d.getLong("id"))));
        }
        if (e.isDisposable() && er.getFrozenQTInfoList().stream().anyMatch(q -> bal.get(q.getQuotaDetailId()).signum() > 0)) {
            er.getWarnEventList().add(QTWarnEvent.disposableExtraFreeze);
        }
        for (FrozenQTInfo q : er.getFrozenQTInfoList()) {
            DynamicObject w = new DynamicObject(EntityMetadataCache.getDataEntityType(DRAW));
            w.set("billid", bill.getId());
            w.set("billno", bill.getBillNo());
            w.set("parentid", bill.getParentId());
            w.set("attfileboid", bill.getAttFileBoId());
            w.set("entryid", e.getEntryId());
            w.set("vacationtype", e.getVacationType());
            w.set("quotadetail", q.getQuotaDetailId());
            w.set("qttype", q.getQtTypeId());
            w.set("date", q.getDate());
            w.set("amount", q.getApplyFromPool().add(q.getApplyFromOd()));
            w.set("odamount", q.getApplyFromOd());
            w.set("status", FROZEN);
            newDraws.add(w);
        }
        return er;
    }

    private static FrozenResult unfreeze(BillApply bill) {
        FrozenResult fr = new FrozenResult();
        fr.setId(bill.getId());
        Map<Long, BillApplyEntryFrozenResult> byEntry = new LinkedHashMap<>();
        for (BillApplyEntry e : ListUtils.emptyIfNull(bill.getEntryEntities())) {
            byEntry.put(e.getEntryId(), entryResult(e.getEntryId()));
        }
        for (DynamicObject w : draws(new QFilter("billid", "=", bill.getId()), FROZEN)) {
            FrozenQTInfo q = new FrozenQTInfo();
            q.setQtTypeId(w.getLong("qttype"));
            q.setQuotaDetailId(w.getLong("quotadetail"));
            q.setDate(w.getDate("date"));
            q.setApplyFromOd(w.getBigDecimal("odamount"));
            q.setApplyFromPool(w.getBigDecimal("amount").subtract(q.getApplyFromOd()));
            byEntry.computeIfAbsent(w.getLong("entryid"), VAQuotaHelper::entryResult).getFrozenQTInfoList().add(q);
        }
        addFrozen(release(bill.getId()));
        fr.getBillFrozenResultList().addAll(byEntry.values());
        fr.setFrozenResult("A");
        return fr;
    }

    /** Deletes the bill's frozen draws; gives the amounts to take off each detail's frozen (negative). */
    private static Map<Long, BigDecimal> release(long billId) {
        Map<Long, BigDecimal> delta = new HashMap<>();
        QFilter[] mine = {new QFilter("billid", "=", billId), new QFilter("status", "=", FROZEN)};
        HRBaseServiceHelper helper = new HRBaseServiceHelper(DRAW);
        DynamicObject[] old = helper.loadDynamicObjectArray(mine);
        for (DynamicObject w : old) {
            delta.merge(w.getLong("quotadetail"), w.getBigDecimal("amount").negate(), BigDecimal::add);
        }
        if (old.length > 0) {
            helper.deleteByFilter(mine);
        }
        return delta;
    }

    private static void addFrozen(Map<Long, BigDecimal> delta) {
        delta.values().removeIf(v -> v.signum() == 0);
        if (delta.isEmpty()) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(DETAIL);
        DynamicObject[] details = helper.loadDynamicObjectArray(delta.keySet().toArray());
        for (DynamicObject d : details) {
            d.set("frozen", d.getBigDecimal("frozen").add(delta.get(d.getLong("id"))));
        }
        helper.save(details);
    }

    private static BillApplyEntryFrozenResult entryResult(long entryId) {
        BillApplyEntryFrozenResult er = new BillApplyEntryFrozenResult();
        er.setEntryId(entryId);
        return er;
    }

    private static BillApplyEntryFrozenResult fail(BillApplyEntryFrozenResult er, String code, Map<String, Object> ret) {
        er.setSuccess(false);
        er.setErrCode(code);
        er.setErrEntryRetData(ret);
        return er;
    }

    private static FrozenResult failed(BillApply bill, String code) {
        FrozenResult fr = new FrozenResult();
        fr.setId(bill.getId());
        fr.setFrozenResult("B");
        fr.setErrCode(code);
        fr.setErrEntryRetData(new HashMap<>());
        return fr;
    }

    private static AffluentUsableQuotaInfo info(DynamicObject d, BigDecimal balance) {
        AffluentUsableQuotaInfo info = new AffluentUsableQuotaInfo();
        info.setQtTypeId(d.getLong("qttype"));
        Object type = d.get("qttype");
        info.setQtTypeName(type instanceof DynamicObject ? ((DynamicObject) type).getString("name") : null);
        info.setQuotaDetailId(d.getLong("id"));
        info.setPeriodStart(d.getDate("periodstart"));
        info.setPeriodEnd(d.getDate("periodend"));
        info.setGranted(d.getBigDecimal("granted"));
        info.setUsed(d.getBigDecimal("used"));
        info.setFrozen(d.getBigDecimal("frozen"));
        info.setUnit(QTOuterParamUtils.convert2OuterBillUnit(d.getString("unit")));
        info.setActualCanBeUseValue(balance.max(ZERO));
        info.setCanBeOdValue(odRoom(d, balance));
        return info;
    }

    private static BigDecimal balance(DynamicObject d) {
        return d.getBigDecimal("granted").subtract(d.getBigDecimal("used")).subtract(d.getBigDecimal("frozen"));
    }

    private static BigDecimal odRoom(DynamicObject d, BigDecimal balance) {
        return d.getBigDecimal("overdraft").add(balance.min(ZERO)).max(ZERO);
    }

    private static DynamicObject rule(long ruleVid) {
        return ruleVid == 0 ? null : new HRBaseServiceHelper(RULE).loadSingle(ruleVid);
    }

    /** Rule unit: "D" days, anything else hours ("H"). */
    private static String unit(DynamicObject rule) {
        return "D".equals(rule.getString("unit")) ? "D" : "H";
    }

    /** Quota types the rule draws on, in drawing order. */
    private static List<Long> qtTypes(DynamicObject rule) {
        return rule.getDynamicObjectCollection("entryentity").stream()
                .map(row -> row.getLong("qttype")).filter(id -> id != 0).distinct().collect(Collectors.toList());
    }

    private static List<DynamicObject> details(long attFileBoId) {
        DynamicObject[] arr = new HRBaseServiceHelper(DETAIL).loadDynamicObjectArray(new QFilter[]{new QFilter("attfileboid", "=", attFileBoId)});
        List<DynamicObject> list = new ArrayList<>(Arrays.asList(arr));
        list.sort(Comparator.comparing((DynamicObject d) -> d.getDate("periodend"), Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparingLong(d -> d.getLong("id")));
        return list;
    }

    private static DynamicObject[] draws(QFilter filter, String status) {
        return new HRBaseServiceHelper(DRAW).loadDynamicObjectArray(
                new QFilter[]{filter, status == null ? null : new QFilter("status", "=", status)});
    }

    private static List<Long> bills(long id, long parentId) {
        List<Long> ids = new ArrayList<>();
        if (id != 0) {
            ids.add(id);
        }
        if (parentId != 0 && parentId != id) {
            ids.add(parentId);
        }
        return ids;
    }

    private static boolean overlaps(DynamicObject d, Date start, Date end) {
        return UnifyBillCommonHelper.isDayRangeOverlap(d.getDate("periodstart"), d.getDate("periodend"), start, end);
    }

    private static BigDecimal nz(BigDecimal value) {
        return value == null ? ZERO : value;
    }
}
