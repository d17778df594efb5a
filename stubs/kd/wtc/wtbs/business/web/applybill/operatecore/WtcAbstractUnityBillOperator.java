// Stand-in for the time base services' WtcAbstractUnityBillOperator: small working replacement written from this module's callers.
package kd.wtc.wtbs.business.web.applybill.operatecore;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.attfile.FileEmpPosOrgRelDto;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;

/**
 * Operator over the bills of a context: answers attendance-file, roster and shift questions from the store
 * (wtp_attfilebase, wts_roster, wtbd_shift, hrpi_empposorgrel). Versioned records are read once per operator.
 */
public abstract class WtcAbstractUnityBillOperator {

    protected static final String ATT_FILE = "wtp_attfilebase";
    private static final int DAY_SECONDS = 86400;
    private static final String OT = OutWorkType.OT.code;
    private static final String BREAK = OutWorkType.BREAK.code;

    private final UnifyBillInfoContext infoContext;
    private boolean useStartOrEnd = true;
    private final Map<String, List<DynamicObject>> versionCache = new HashMap<>();
    private final Map<String, DynamicObject> recordCache = new HashMap<>();
    private final Map<Long, Shift> shiftCache = new HashMap<>();

    protected WtcAbstractUnityBillOperator(UnifyBillInfoContext infoContext) {
        this.infoContext = infoContext;
    }

    public UnifyBillInfoContext getInfoContext() {
        return infoContext;
    }

    /** true: the version at the earliest date of a range applies (start date), false: the latest (end date). */
    public boolean isUseStartOrEnd() {
        return useStartOrEnd;
    }

    public void setUseStartOrEnd(boolean useStartOrEnd) {
        this.useStartOrEnd = useStartOrEnd;
    }

    /** Date whose versions apply to the entry: start / end date for day and half-day ranges, else the own date; today if empty. */
    public Date getUseVersionDate(DynamicObject entry, ApplyBillCheckEnum checkEnum) {
        String startMethod = entry.getString(checkEnum.getStartMethod());
        Date date;
        if (StringUtils.equalsAny(startMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value,
                WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, WtcTimeRangeBtnTypeEnum.DAY.value)) {
            date = entry.getDate(isUseStartOrEnd() ? checkEnum.getStartDate() : checkEnum.getEndDate());
        } else {
            date = entry.getDate(checkEnum.getOwndate());
        }
        return date == null ? WTCDateUtils.getZeroDate(new Date()) : new Date(date.getTime());
    }

    /** Work-experience records of the file's person (hrpi_empposorgrel), by start date; empty when none. */
    public List<FileEmpPosOrgRelDto> getWorkExpByAttFileBoId(long attFileId) {
        long fileBo = getAttFileBoId(attFileId);
        long personId = getAttPersonId(fileBo, null);
        List<FileEmpPosOrgRelDto> exps = new ArrayList<>();
        if (personId == 0L) {
            return exps;
        }
        for (DynamicObject dy : new HRBaseServiceHelper("hrpi_empposorgrel").loadDynamicObjectArray(
                new QFilter[]{new QFilter("person.id", "=", personId)})) {
            FileEmpPosOrgRelDto dto = new FileEmpPosOrgRelDto();
            dto.setAttFileBoId(fileBo);
            dto.setPersonId(personId);
            dto.setAdminOrgId(dy.getLong("adminorg.id"));
            dto.setPositionId(dy.getLong("position.id"));
            dto.setStartDate(dy.getDate("startdate"));
            dto.setEndDate(dy.getDate("enddate"));
            exps.add(dto);
        }
        exps.sort(Comparator.comparing(FileEmpPosOrgRelDto::getStartDate, Comparator.nullsFirst(Comparator.naturalOrder())));
        return exps;
    }

    /** Roster of the file: duty shift and shift of each rostered day from start to end (day starts), ascending. */
    public List<Tuple<DutyShift, Shift>> getDutyShiftsRange(long attFileId, Date start, Date end) {
        List<Tuple<DutyShift, Shift>> result = new ArrayList<>();
        if (start == null || end == null) {
            return result;
        }
        long fileBo = getAttFileBoId(attFileId);
        Date from = WTCDateUtils.getZeroDate(start);
        Date to = WTCDateUtils.getZeroDate(end);
        QFilter byFile = new QFilter("attfile.boid", "=", fileBo).or(new QFilter("attfile.id", "=", fileBo));
        Map<Date, DynamicObject> days = new TreeMap<>();
        for (DynamicObject row : new HRBaseServiceHelper("wts_roster").loadDynamicObjectArray(new QFilter[]{byFile})) {
            Date day = row.getDate("rosterdate");
            if (day != null && UnifyBillCommonHelper.isDayRangeOverlap(from, to, day, day)) {
                days.putIfAbsent(WTCDateUtils.getZeroDate(day), row);
            }
        }
        days.forEach((day, row) -> {
            Shift shift = getShiftOf(row.getLong("shift.id"), row.getDynamicObject("shift"), day);
            if (shift != null) {
                long dateTypeId = row.getLong("datetype.id");
                if (dateTypeId == 0L) {
                    dateTypeId = row.getLong("shift.datetype.id");
                }
                result.add(new Tuple<>(new DutyShift(day, dateTypeId == 0L ? null : new DateType(dateTypeId)), shift));
            }
        });
        return result;
    }

    /** Shift of each rostered day in the range, keyed by day start, ascending. */
    public Map<Date, Shift> getShift(long attFileId, Date start, Date end) {
        Map<Date, Shift> result = new LinkedHashMap<>();
        for (Tuple<DutyShift, Shift> tuple : getDutyShiftsRange(attFileId, start, end)) {
            result.put(tuple.item1.getRosterDate(), tuple.item2);
        }
        return result;
    }

    // ---- store access ----

    /** Business id of an attendance file given its boid or one of its version ids. */
    protected long getAttFileBoId(long attFileId) {
        if (attFileId == 0L || !getVersions(ATT_FILE, attFileId).isEmpty()) {
            return attFileId;
        }
        DynamicObject file = getRecord(ATT_FILE, attFileId);
        return file == null || file.getLong("boid") == 0L ? attFileId : file.getLong("boid");
    }

    /** Person (attperson) of the file version in force on the date (null: the current or latest version). */
    protected long getAttPersonId(long fileBo, Date date) {
        DynamicObject file = date == null ? null : getVersionOn(ATT_FILE, fileBo, date);
        if (file == null) {
            file = BillAttFileService.getCurrentVersion(getFileVersions(fileBo));
        }
        return file == null ? 0L : file.getLong("attperson.id");
    }

    /** Versions in force of the file, ascending by bsed; the stored record itself when it has none. */
    protected List<DynamicObject> getFileVersions(long fileBo) {
        List<DynamicObject> versions = getVersions(ATT_FILE, fileBo);
        DynamicObject record = versions.isEmpty() ? getRecord(ATT_FILE, fileBo) : null;
        return record == null ? versions : Collections.singletonList(record);
    }

    /**
     * The version a range answers with (answers keyed by date, see versionDates): the earliest when
     * isUseStartOrEnd, else the latest; null when none.
     */
    public DynamicObject pickVersion(Map<Date, DynamicObject> versions) {
        if (versions == null || versions.isEmpty()) {
            return null;
        }
        TreeMap<Date, DynamicObject> sorted = new TreeMap<>(versions);
        return isUseStartOrEnd() ? sorted.firstEntry().getValue() : sorted.lastEntry().getValue();
    }

    /** Versions in force (valid data status) of the boid, ascending by bsed. */
    protected List<DynamicObject> getVersions(String entity, long boId) {
        return versionCache.computeIfAbsent(entity + "#" + boId, k -> {
            List<DynamicObject> list = new ArrayList<>();
            Collections.addAll(list, TimeSeqEntityGenerateUtils.getHisDyArr(entity, Collections.singleton(boId), null, null));
            return list;
        });
    }

    protected DynamicObject getRecord(String entity, long id) {
        String key = entity + "#" + id;
        if (!recordCache.containsKey(key)) {
            recordCache.put(key, id == 0L ? null : new HRBaseServiceHelper(entity).loadSingle(id));
        }
        return recordCache.get(key);
    }

    /**
     * Record referenced by id as in force on the date: the version of that boid effective on the day; a referenced
     * version id is followed to its boid; a record without boid (not versioned) is returned as it is.
     */
    protected DynamicObject getVersionOn(String entity, long refId, Date date) {
        if (refId == 0L) {
            return null;
        }
        List<DynamicObject> versions = getVersions(entity, refId);
        if (!versions.isEmpty()) {
            return UnifyBillCommonHelper.getSeqHisDyByDate(refId, date, versions);
        }
        DynamicObject record = getRecord(entity, refId);
        if (record == null) {
            return null;
        }
        long boId = record.getLong("boid");
        if (boId == 0L) {
            return record;
        }
        return boId == refId ? null : UnifyBillCommonHelper.getSeqHisDyByDate(boId, date, getVersions(entity, boId));
    }

    /** Keys of date-keyed answers: every day start from start to end plus the exact start and end; today if both empty. */
    protected static TreeSet<Date> versionDates(Date start, Date end) {
        TreeSet<Date> dates = new TreeSet<>();
        Date from = start != null ? start : end;
        Date to = end != null ? end : start;
        if (from == null) {
            dates.add(WTCDateUtils.getZeroDate(new Date()));
            return dates;
        }
        dates.add(new Date(from.getTime()));
        dates.add(new Date(to.getTime()));
        dates.addAll(WTCDateUtils.getDateRange(from, to));
        return dates;
    }

    // ---- shifts ----

    /** The shift version in force on the day (the referenced record itself when the store has no version). */
    private Shift getShiftOf(long shiftId, DynamicObject ref, Date day) {
        DynamicObject dy = getVersionOn("wtbd_shift", shiftId, day);
        DynamicObject shiftDy = dy != null ? dy : ref;
        return shiftDy == null ? null : shiftCache.computeIfAbsent(shiftDy.getLong("id"), id -> toShift(shiftDy));
    }

    /**
     * Shift model of a wtbd_shift record: periods from entryentity (outworktype, starttime/endtime seconds of day,
     * startrefday/endrefday RefDateType codes), shift span, standard seconds, all-day and middle-point rule.
     */
    private static Shift toShift(DynamicObject dy) {
        Shift shift = new Shift();
        shift.setId(dy.getLong("id"));
        shift.setNumber(dy.getString("number"));
        shift.setName(dy.getString("name"));
        shift.setOff(dy.getBoolean("isoff"));
        shift.setOffNonPlan(dy.getBoolean("offnonplan"));
        List<ShiftDetail> details = new ArrayList<>();
        for (DynamicObject row : dy.getDynamicObjectCollection("entryentity")) {
            ShiftDetail detail = new ShiftDetail();
            detail.setOutWorkType(row.getString("outworktype"));
            detail.setStartTime(row.getInt("starttime"));
            detail.setStartRefDay(StringUtils.defaultIfEmpty(row.getString("startrefday"), RefDateType.TODAY.code));
            detail.setEndTime(row.getInt("endtime"));
            detail.setEndRefDay(StringUtils.defaultIfEmpty(row.getString("endrefday"), RefDateType.TODAY.code));
            details.add(detail);
        }
        details.sort(Comparator.comparingInt(WtcAbstractUnityBillOperator::startOffset));
        shift.setShiftDetailList(details);
        int first = details.isEmpty() ? 0 : startOffset(details.get(0));
        int last = details.stream().mapToInt(WtcAbstractUnityBillOperator::endOffset).max().orElse(first);
        shift.setLastShiftStartDate(first);
        shift.setLastShiftEndDate(last >= DAY_SECONDS ? last - DAY_SECONDS : last);
        shift.setLastRefEndDay(last >= DAY_SECONDS ? RefDateType.NEXTDAY.code : RefDateType.TODAY.code);
        int work = 0;
        int ot = 0;
        for (ShiftDetail detail : details) {
            int len = endOffset(detail) - startOffset(detail);
            if (OT.equals(detail.getOutWorkType())) {
                ot += len;
            } else if (!BREAK.equals(detail.getOutWorkType())) {
                work += len;
            }
        }
        if (dy.get("standardtime") != null && dy.getInt("standardtime") > 0) {
            work = dy.getInt("standardtime");
        }
        shift.setStandardTimeOfNoOt(work);
        shift.setStandardTime(work + ot);
        ShiftMiddleRule rule = new ShiftMiddleRule();
        rule.setAllday(dy.get("allday") == null ? BigDecimal.ONE : dy.getBigDecimal("allday"));
        BigDecimal allDayHour = dy.getBigDecimal("alldayhour");
        if (allDayHour == null || allDayHour.signum() == 0) {
            allDayHour = work > 0 ? BigDecimal.valueOf(work).divide(BigDecimal.valueOf(3600), 6, RoundingMode.HALF_UP)
                    .stripTrailingZeros() : BigDecimal.valueOf(8);
        }
        rule.setAlldayhour(allDayHour);
        int middle = dy.get("middlepoint") != null ? dy.getInt("middlepoint")
                + RefDateType.of(dy.getString("middlerefdate")).dayOffset * DAY_SECONDS : halfWorkPoint(details, work, first);
        rule.setMiddlepoint(middle >= DAY_SECONDS ? middle - DAY_SECONDS : middle);
        rule.setMiddleRefDate(middle >= DAY_SECONDS ? RefDateType.NEXTDAY : RefDateType.TODAY);
        shift.setShiftMiddleRule(rule);
        return shift;
    }

    /** Point (seconds from the roster day start) where half of the working time (no breaks, no overtime) is done. */
    private static int halfWorkPoint(List<ShiftDetail> details, int work, int first) {
        int rest = work / 2;
        for (ShiftDetail detail : details) {
            if (OT.equals(detail.getOutWorkType()) || BREAK.equals(detail.getOutWorkType())) {
                continue;
            }
            int len = endOffset(detail) - startOffset(detail);
            if (rest <= len) {
                return startOffset(detail) + rest;
            }
            rest -= len;
        }
        return first;
    }

    private static int startOffset(ShiftDetail detail) {
        return RefDateType.of(detail.getStartRefDay()).dayOffset * DAY_SECONDS + detail.getStartTime();
    }

    private static int endOffset(ShiftDetail detail) {
        int end = RefDateType.of(detail.getEndRefDay()).dayOffset * DAY_SECONDS + detail.getEndTime();
        return end > startOffset(detail) ? end : end + DAY_SECONDS;
    }
}
