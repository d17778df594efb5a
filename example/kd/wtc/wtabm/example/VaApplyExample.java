// Example host program: sets the request context, seeds the stand-in store with one person's leave data (attendance file,
// an hour-based leave type with base set, rule and quota, and a Mon-Fri 09:00-18:00 roster), builds leave bills as a caller
// does and asks the module for their durations (getVaApplyTime) and for validation (validateVaDy).
// Usage: VaApplyExample [startDate startMethod endDate endMethod]; methods "0" first half, "1" second half, "2" day,
// "3" custom (dates then "yyyy-MM-dd HH:mm" or "yyyy-MM-ddTHH:mm"). Default: a full Monday (ROSTER_START).
package kd.wtc.wtabm.example;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtabm.business.helper.validate.VaBillValidateErrorInfo;
import kd.sdk.wtc.wtabm.business.helper.validate.VaBillValidateResp;
import kd.sdk.wtc.wtbs.business.bill.BillUnifyResult;
import kd.sdk.wtc.wtbs.business.bill.BillValidateErrorInfo;
import kd.wtc.wtabm.business.vaapply.VaApplySdkHelper;

/**
 * The id constants are shared by seed(), which stores records under them, and newBill(), which
 * builds references to them. The bill therefore points at exactly the seeded file, person,
 * organization and leave type, and changing a constant changes both sides.
 */
public final class VaApplyExample {

    /**
     * USER_ID and ORG_ID go into the request context in seed(). ORG_ID is also the id of the
     * stored organization and of the bill's org reference.
     */
    public static final long USER_ID = 1001L;
    public static final long ORG_ID = 1002L;
    public static final long PERSON_ID = 2001L;
    /** attendance file: business id (boid) = id of its only version */
    public static final long ATTFILE_BOID = 3001L;
    /**
     * Number of the versioned attendance file record; the bill refers to the file by ATTFILE_BOID,
     * not by this number.
     */
    public static final String ATTFILE_NUMBER = "ATT-0001";
    public static final long VA_TYPE_ID = 4001L;
    public static final long BASE_SET_ID = 4101L;
    public static final long CHANGE_SET_ID = 4201L;
    public static final long ATT_POLICY_ID = 4301L;
    public static final long RULE_ID = 5001L;
    public static final long DEDUCT_RULE_ID = 6001L;
    public static final long QT_TYPE_ID = 6101L;
    /**
     * The quota detail is found through its attfileboid and quota type, which seed() sets to
     * ATTFILE_BOID and QT_TYPE_ID.
     */
    public static final long QUOTA_DETAIL_ID = 6201L;
    /** hours granted on the quota detail for the year of the roster; a whole week (40 h) is over it */
    public static final BigDecimal QUOTA_HOURS = new BigDecimal("24");
    public static final long WORK_SHIFT_ID = 7001L;
    public static final long REST_SHIFT_ID = 7002L;
    public static final long WORKDAY_TYPE_ID = 7101L;
    public static final long RESTDAY_TYPE_ID = 7102L;
    /** first rostered day (a Monday); the roster covers ROSTER_WEEKS whole weeks */
    public static final Date ROSTER_START = date("2024-03-04");
    /**
     * seed() rosters ROSTER_WEEKS * 7 = 28 days from ROSTER_START, so the roster runs from
     * 2024-03-04 to 2024-03-31.
     */
    public static final int ROSTER_WEEKS = 4;
    /** start of the data's validity (file, rule, base set, work experience) */
    public static final Date VALID_FROM = date("2020-01-01");
    /**
     * Used as bsled of every versioned record, so each version stays in force from VALID_FROM
     * onwards.
     */
    public static final Date VALID_TO = date("9999-12-31");
    public static final String APP_ID = "wtam";
    public static final String BILL_ENTITY = "wtabm_vaapply";

    private VaApplyExample() {
    }

    /**
     * Each missing argument falls back on the previous one. With no arguments the bill is one full
     * day (method "2") on ROSTER_START; with only "2024-03-05 0" it is the first half of that
     * Tuesday, because end defaults to start and endMethod to startMethod.
     */
    public static void main(String[] args) {
        Logger.getLogger("").setLevel(Level.WARNING);   // keep the module's info logs out of the output
        Date start = args.length > 0 ? date(args[0]) : ROSTER_START;
        String startMethod = args.length > 1 ? args[1] : "2";
        Date end = args.length > 2 ? date(args[2]) : start;
        String endMethod = args.length > 3 ? args[3] : startMethod;
        // seed() clears the store before saving, so every run starts from the same data whatever
        // earlier runs left behind.
        seed();
        System.out.printf("Bill %s (%s) - %s (%s)%n", format(start), startMethod, format(end), endMethod);

        // getVaApplyTime and validateVaDy each get their own bill from newBill, so neither works
        // on an object the other call has already handled.
        List<BillUnifyResult> times = new VaApplySdkHelper().getVaApplyTime(bills(newBill(start, startMethod, end, endMethod)));
        for (BillUnifyResult result : times) {
            // One line per entry row of the returned bill. stripTrailingZeros makes a value such
            // as 8.00 print as 8.
            for (DynamicObject row : result.getBillDyn().getDynamicObjectCollection("entryentity")) {
                System.out.printf("getVaApplyTime: success=%s days=%s hours=%s%n", result.isSuccess(),
                        row.getBigDecimal("entryvatimeday").stripTrailingZeros().toPlainString(),
                        row.getBigDecimal("entryvatimehour").stripTrailingZeros().toPlainString());
            }
            // The error map can be null, so it is checked first; its keys are printed as the entry
            // index.
            if (result.getBillValidateErrorInfo() != null) {
                for (Map.Entry<Integer, List<BillValidateErrorInfo>> e : result.getBillValidateErrorInfo().entrySet()) {
                    for (BillValidateErrorInfo info : e.getValue()) {
                        System.out.printf("  error entry %d %s: %s%n", e.getKey(), info.getFailCode(), info.getFailReasonList());
                    }
                }
            }
        }

        // Validation runs under APP_ID and returns one response per bill, each with its per-entry
        // errors.
        List<VaBillValidateResp> resps = new VaApplySdkHelper().validateVaDy(bills(newBill(start, startMethod, end, endMethod)), APP_ID);
        for (VaBillValidateResp resp : resps) {
            System.out.printf("validateVaDy: success=%s%n", resp.isSuccess());
            for (VaBillValidateErrorInfo info : resp.getVaBillValidateErrorInfos()) {
                System.out.printf("  error entry %d %s: %s%n", info.getEntryIndex(), info.getFailCode(), info.getFailMsg());
            }
        }
    }

    /** Sets the request context and puts the example's data into the (cleared) store. */
    public static void seed() {
        // The user, organization and trace id set here become the current request context through
        // RequestContext.set below.
        RequestContext ctx = new RequestContext();
        ctx.setCurrUserId(USER_ID);
        ctx.setOrgId(ORG_ID);
        ctx.setTraceId("va-apply-example");
        RequestContext.set(ctx);
        // Clearing comes after the context is set and before any save, so the store holds only
        // what this method writes.
        HRBaseServiceHelper.clearAll();

        // record() gives each of these an id, number and name, enable "1" and status "C".
        DynamicObject org = record("bos_org", ORG_ID, "ORG-01", "总部");
        DynamicObject person = record("hrpi_person", PERSON_ID, "P-0001", "张三");
        save(org, person);

        DynamicObject workday = record("wtbd_datetype", WORKDAY_TYPE_ID, "1", "工作日");
        DynamicObject restday = record("wtbd_datetype", RESTDAY_TYPE_ID, "2", "休息日");
        save(workday, restday);
        // The three break-day types get ids 1010, 1020 and 1030, with numbers equal to those ids.
        save(record("wtbd_breastdaytype", 1010L, "1010", "晚到"), record("wtbd_breastdaytype", 1020L, "1020", "早走"),
                record("wtbd_breastdaytype", 1030L, "1030", "自定义"));

        DynamicObject vaType = record("wtbd_vacationtype", VA_TYPE_ID, "VT-01", "事假");
        vaType.set("applytimetype", "A,B,C");
        vaType.set("createorg", org);
        DynamicObject policy = record("wtbd_attpolicy", ATT_POLICY_ID, "AP-01", "事假制度");
        policy.set("content", "事假按小时扣减额度。");
        save(vaType, policy);

        // versioned() makes the record its own business version (boid = id), valid from VALID_FROM
        // to VALID_TO and marked as current.
        DynamicObject baseSet = versioned("wtp_vabaseset", BASE_SET_ID, "BS-01", "事假基础配置");
        baseSet.set("unit", "B");               // hours
        baseSet.set("minapplytime", BigDecimal.ZERO);
        baseSet.set("timecalctype", "A");       // by shift
        baseSet.set("halfdaytype", "A");        // halves split at the shift's middle point
        baseSet.set("iscontainovertime", false);
        baseSet.set("isspecialholiday", false);
        baseSet.set("ischeckpersoninfo", false);
        baseSet.set("isapplyspan", false);
        baseSet.set("applyspan", BigDecimal.ZERO);
        baseSet.set("maxholidaytime", BigDecimal.ZERO);
        baseSet.set("isreasonrequire", false);
        baseSet.set("enclosurelimit", "A");     // no attachment
        baseSet.set("isahead", false);
        baseSet.set("isrepair", false);
        baseSet.set("isaheadmax", false);
        DynamicObject changeSet = versioned("wtp_vachangeset", CHANGE_SET_ID, "CS-01", "事假变更配置");
        changeSet.set("ischangetime", true);
        changeSet.set("istypechange", false);
        changeSet.set("bgtimetype", "B");
        // The change set's single row references the leave type record itself, not a copy.
        changeSet.getDynamicObjectCollection("entryentity").addNew().set("votypenumber", vaType);
        save(baseSet, changeSet);

        DynamicObject qtType = record("wtp_qttype", QT_TYPE_ID, "QT-01", "事假额度");
        DynamicObject deductRule = versioned("wtp_qtdeducrule", DEDUCT_RULE_ID, "DR-01", "事假扣减规则");
        deductRule.set("unit", "H");
        deductRule.set("lowerlimit", BigDecimal.ZERO);
        deductRule.set("isdatesplit", false);
        // The chain file → rule row → deduct rule → quota type → quota detail is closed here: the
        // deduct rule's row and the quota detail both hold qtType, and the quota detail also holds
        // ATTFILE_BOID.
        deductRule.getDynamicObjectCollection("entryentity").addNew().set("qttype", qtType);
        DynamicObject quota = record("wtp_quotadetail", QUOTA_DETAIL_ID, "QD-01", "2024 事假额度");
        quota.set("attfileboid", ATTFILE_BOID);
        quota.set("qttype", qtType);
        // The period covers all of 2024, so it contains every rostered day in March 2024.
        quota.set("periodstart", date("2024-01-01"));
        quota.set("periodend", date("2024-12-31"));
        // With used, frozen and overdraft at zero, all 24 hours are available: three 8-hour shift
        // days fit, a 40-hour Monday-Friday week does not.
        quota.set("granted", QUOTA_HOURS);
        quota.set("used", BigDecimal.ZERO);
        quota.set("frozen", BigDecimal.ZERO);
        quota.set("overdraft", BigDecimal.ZERO);
        quota.set("unit", "H");
        save(qtType, deductRule, quota);

        // The rule's single row binds the leave type to its base set, policy, deduct rule and
        // change set; the file below points at this rule.
        DynamicObject rule = versioned("wtp_varule", RULE_ID, "VR-01", "假期规则");
        DynamicObject ruleRow = rule.getDynamicObjectCollection("entryentity").addNew();
        ruleRow.set("vatype", vaType);
        ruleRow.set("baseset", baseSet);
        ruleRow.set("attpolicy", policy);
        ruleRow.set("isquota", true);
        ruleRow.set("issplit", false);
        ruleRow.set("isdisposable", false);
        ruleRow.set("isnonquotaapply", false);
        ruleRow.set("deductrule", deductRule);
        ruleRow.set("vachangesetid", changeSet);
        save(rule);

        // The file's id equals its boid ATTFILE_BOID, the value used by the quota detail's
        // attfileboid and by newBill's attfile reference.
        DynamicObject file = versioned("wtp_attfilebase", ATTFILE_BOID, ATTFILE_NUMBER, "张三的考勤档案");
        file.set("attperson", person);
        file.set("org", org);
        file.set("varule", rule);
        file.set("isdiscard", false);
        // With id 0 and no number, record() sets only the id; the work-experience row links the
        // person to the organization from VALID_FROM.
        DynamicObject workExp = record("hrpi_empposorgrel", 0L, null, null);
        workExp.set("person", person);
        workExp.set("adminorg", org);
        workExp.set("startdate", VALID_FROM);
        save(file, workExp);

        // day shift 09:00-12:00 work, 12:00-13:00 break, 13:00-18:00 work (8 h); rest shift without periods
        DynamicObject work = record("wtbd_shift", WORK_SHIFT_ID, "SH-01", "白班");
        work.set("isoff", false);
        work.set("alldayhour", new BigDecimal("8"));
        work.set("allday", BigDecimal.ONE);
        work.set("datetype", workday);
        // The "A" periods 09-12 and 13-18 add up to 3 + 5 = 8 hours, matching alldayhour 8; the
        // "B" period 12-13 lies between them.
        period(work, "A", 9, 12);
        period(work, "B", 12, 13);
        period(work, "A", 13, 18);
        // The rest shift is marked isoff and gets no periods.
        DynamicObject rest = record("wtbd_shift", REST_SHIFT_ID, "SH-02", "休息");
        rest.set("isoff", true);
        rest.set("alldayhour", new BigDecimal("8"));
        rest.set("allday", BigDecimal.ONE);
        rest.set("datetype", restday);
        save(work, rest);
        List<DynamicObject> roster = new ArrayList<>();
        // i % 7 >= 5 marks days 5 and 6 of each week, which are Saturday and Sunday because
        // ROSTER_START is a Monday. For example, i = 5 gives 2024-03-09, a rest day, and i = 7
        // gives Monday 2024-03-11, a work day.
        for (int i = 0; i < ROSTER_WEEKS * 7; i++) {
            boolean weekend = i % 7 >= 5;
            // Roster rows have id 0 and no number, so they carry only the fields set below.
            DynamicObject day = record("wts_roster", 0L, null, null);
            day.set("attfile", file);
            day.set("rosterdate", DateUtils.addDays(ROSTER_START, i));
            day.set("shift", weekend ? rest : work);
            day.set("datetype", weekend ? restday : workday);
            roster.add(day);
        }
        // All 28 roster rows are saved in one call; save() still stores them one record at a time.
        save(roster.toArray(new DynamicObject[0]));
    }

    /** An unsaved leave bill (wtabm_vaapply) of the example person with one leave entry, as an SDK caller builds it. */
    public static DynamicObject newBill(Date start, String startMethod, Date end, String endMethod) {
        // Every reference on the bill comes from ref() and carries only an id.
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType(BILL_ENTITY));
        bill.set("attfile", ref("wtp_attfilebase", ATTFILE_BOID));
        bill.set("personid", ref("hrpi_person", PERSON_ID));
        bill.set("org", ref("bos_org", ORG_ID));
        bill.set("applytyperadio", "0");   // own application
        bill.set("ischange", false);
        bill.set("isnotleave", false);
        bill.set("billstatus", "A");
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("entryvacationtype", ref("wtbd_vacationtype", VA_TYPE_ID));
        row.set("entrystartdate", start);
        row.set("entrystartmethod", startMethod);
        row.set("entryenddate", end);
        row.set("entryendmethod", endMethod);
        row.set("entryreason", "家中有事");
        // Only the start method decides this: when it is "3", owndate is the start date cut to
        // midnight. For example, a start of 2024-03-04 14:00 gives an owndate of 2024-03-04 00:00.
        if ("3".equals(startMethod)) {
            // custom times: the caller names the roster day the leave belongs to
            row.set("owndate", DateUtils.truncate(start, Calendar.DATE));
        }
        return bill;
    }

    /** "yyyy-MM-dd", "yyyy-MM-dd HH:mm" or "yyyy-MM-ddTHH:mm" in the default time zone. */
    public static Date date(String text) {
        // 'T' becomes a space, and any text longer than 10 characters is read with the time
        // pattern. "2024-03-04T09:30" becomes "2024-03-04 09:30" (16 characters).
        String s = text.trim().replace('T', ' ');
        try {
            // A new SimpleDateFormat is made per call because that class is not thread-safe. Its
            // default lenient parsing rolls "2024-02-30" over to 2024-03-01.
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            // Unparseable input, such as a bad command-line argument, surfaces as an
            // IllegalArgumentException that carries the original text.
            throw new IllegalArgumentException("bad date: " + text, e);
        }
    }

    /** A reference value as callers set it: a record of the entity holding only its id. */
    public static DynamicObject ref(String entity, long id) {
        // ref() is also the starting point of record(), so every seeded record begins as an
        // id-only object of its entity type.
        DynamicObject dy = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        dy.set("id", id);
        return dy;
    }

    /** A modifiable list of bills, as the SDK helper takes them. */
    public static List<DynamicObject> bills(DynamicObject... bills) {
        // Unlike Arrays.asList, this ArrayList can grow and shrink.
        List<DynamicObject> list = new ArrayList<>();
        Collections.addAll(list, bills);
        return list;
    }

    /**
     * A null number means an unnamed row: only the id is set, with no name, enable or status.
     */
    private static DynamicObject record(String entity, long id, String number, String name) {
        DynamicObject dy = ref(entity, id);
        if (number != null) {
            dy.set("number", number);
            dy.set("name", name);
            dy.set("enable", "1");
            dy.set("status", "C");
        }
        return dy;
    }

    /** A record of versioned base data with one version in force from VALID_FROM (id = boid). */
    private static DynamicObject versioned(String entity, long id, String number, String name) {
        // The id doubles as boid, so the record is its own business object.
        DynamicObject dy = record(entity, id, number, name);
        dy.set("boid", id);
        dy.set("bsed", VALID_FROM);
        dy.set("bsled", VALID_TO);
        dy.set("iscurrentversion", true);
        dy.set("datastatus", "1");
        return dy;
    }

    /**
     * Period times are seconds after midnight: 9 gives 32400 and 18 gives 64800.
     */
    private static void period(DynamicObject shift, String kind, int fromHour, int toHour) {
        DynamicObject row = shift.getDynamicObjectCollection("entryentity").addNew();
        row.set("outworktype", kind);
        row.set("starttime", fromHour * 3600);
        row.set("endtime", toHour * 3600);
    }

    /** Stores each record under its own entity. */
    private static void save(DynamicObject... records) {
        for (DynamicObject record : records) {
            // Each record goes to a helper for its own entity name, so one call can mix entities.
            // One save call is made per record.
            new HRBaseServiceHelper(record.getDynamicObjectType().getName()).save(new DynamicObject[]{record});
        }
    }

    /**
     * Used only for printing the bill's bounds, in the same pattern that date() accepts for custom
     * times.
     */
    private static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
    }
}
