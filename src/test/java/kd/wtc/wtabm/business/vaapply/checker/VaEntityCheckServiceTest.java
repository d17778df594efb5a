/*
 * Tests `VaEntityCheckService`, the per-row leave check, on rows of a `VaApplyExample` bill
 * rebuilt before each test. `service()` builds the check the way the mobile page does: it wraps
 * the row's parent bill in a `UnifyBillApplyAttr` with an entity check context for entry 0. Then
 * `createService` is called for the example's attendance file. The tests edit stored setup records
 * (base set, deduction rule, change set, leave type, shifts, rosters) through `update` and
 * `record`. They then read back the applied time from `generateApplyTime`, the errors from
 * `checkApplyTime` and `checkChangeSet`, and the lactation detail previews from `genVaSubEntity`.
 * Errors are checked through the first message and the first fail code.
 */
package kd.wtc.wtabm.business.vaapply.checker;

import static kd.wtc.wtabm.business.vaapply.VaTestData.load;
import static kd.wtc.wtabm.example.VaApplyExample.bills;
import static kd.wtc.wtabm.example.VaApplyExample.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.example.VaApplyExample;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;

class VaEntityCheckServiceTest {

    /**
     * Three consecutive workdays in March 2024 under the example's day shift.
     */
    private static final Date MON = date("2024-03-04");
    private static final Date TUE = date("2024-03-05");
    private static final Date WED = date("2024-03-06");
    /**
     * Start and end method codes as the row stores them. Whole day is "2", the two half days are
     * "0" and "1", and custom times are "3".
     */
    private static final String DAY = "2";
    private static final String HALF_UP = "0";
    private static final String HALF_DOWN = "1";
    private static final String CUSTOM = "3";

    @BeforeEach
    void seed() {
        VaApplyExample.seed();
    }

    /** Sets fields of a stored record (pairs of name, value). */
    private static DynamicObject update(String entity, long id, Object... fieldValues) {
        // `fieldValues` must alternate a String field name and its value. An odd length throws
        // `ArrayIndexOutOfBoundsException`, and a non-String name throws `ClassCastException`.
        DynamicObject dy = load(entity, id);
        for (int i = 0; i < fieldValues.length; i += 2) {
            dy.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        new HRBaseServiceHelper(entity).save(new DynamicObject[]{dy});
        return dy;
    }

    private static DynamicObject record(String entity, long id, Object... fieldValues) {
        // Creates a record the seed data lacks, with a fixed id and the entity's metadata, and
        // saves it so that later loads find it.
        DynamicObject dy = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        dy.set("id", id);
        for (int i = 0; i < fieldValues.length; i += 2) {
            dy.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        new HRBaseServiceHelper(entity).save(new DynamicObject[]{dy});
        return dy;
    }

    /** Leave row of a bill as the bill page holds it (ids set, leave type loaded). */
    private static DynamicObject row(Date start, String startMethod, Date end, String endMethod) {
        DynamicObject bill = VaApplyExample.newBill(start, startMethod, end, endMethod);
        bill.set("id", 11L);
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").get(0);
        row.set("id", 12L);
        // The leave type is set as a loaded object rather than an id, as the page holds it.
        row.set("entryvacationtype", load("wtbd_vacationtype", VaApplyExample.VA_TYPE_ID));
        return row;
    }

    /** The check service of the row, built as the mobile page builds it (operator made from the entry). */
    private static VaEntityCheckService service(DynamicObject row) {
        // Works only on rows made by `row()`, whose parent is the example bill.
        DynamicObject bill = (DynamicObject) row.getParent();
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr(VaApplyExample.APP_ID, VaApplyExample.BILL_ENTITY);
        attr.setBillDys(bills(bill));
        // Index 0 and `entryentity` point the context at the first leave row of the bill.
        attr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(bill, row, 0, "entryentity"));
        return VaEntityCheckService.createService(VaApplyExample.ATTFILE_BOID, ApplyBillCheckEnum.VACATION, row, false, attr);
    }

    private static BillApplyTimeResult time(Date start, String startMethod, Date end, String endMethod) {
        return service(row(start, startMethod, end, endMethod)).generateApplyTime();
    }

    private static void assertTime(String hours, String days, BillApplyTimeResult time) {
        // Both sides lose trailing zeros, because `BigDecimal.equals` also compares scale.
        assertEquals(new BigDecimal(hours), time.getValHour().stripTrailingZeros());
        assertEquals(new BigDecimal(days), time.getValDay().stripTrailingZeros());
    }

    private static void assertError(BillValidFailEnum code, String msg, BillResponse response) {
        assertFalse(response.isSuccess());
        assertEquals(msg, response.getMessage().get(0));
        // Reads the fail code of the first error of the first entry only.
        assertEquals(code, response.getValidateErrorInfoMap().get(0).get(0).getFailCode());
    }

    @Test
    void baseSetOfTheEntryAndPersonCheckOff() {
        VaEntityCheckService service = service(row(MON, DAY, TUE, DAY));
        // The base set is found through the row's leave type, and it passes the person check as
        // seeded.
        assertEquals(VaApplyExample.BASE_SET_ID, service.getBaseSetDy().getLong("id"));
        assertTrue(service.checkPersonInfo().isSuccess());
    }

    @Test
    void baseSetNotFound() {
        // A new leave type 4002 has no base set, so resolving one throws a business exception with
        // the fixed lookup-failure message.
        record("wtbd_vacationtype", 4002L, "name", "婚假", "enable", "1", "status", "C");
        DynamicObject row = row(MON, DAY, MON, DAY);
        row.set("entryvacationtype", load("wtbd_vacationtype", 4002L));
        KDBizException e = assertThrows(KDBizException.class, () -> service(row).getBaseSetDy());
        assertEquals("查询休假基础配置失败，请联系管理员。", e.getMessage());
    }

    @Test
    void personInfoMissing() {
        // Turns the person check on with condition "A" over the person's name and birthday. The
        // scene rule supplies the label shown in the message for the birthday field, which is the
        // field reported missing.
        update("wtp_vabaseset", VaApplyExample.BASE_SET_ID, "ischeckpersoninfo", true, "personcondition", "A",
                "personinfofields", "hrpi_person.name,hrpi_fertilityinfo.birthday");
        record("wtp_vascenerule", 1800059615736517632L, "number", "birthday", "name", "出生日期");
        BillResponse response = service(row(MON, DAY, MON, DAY)).checkPersonInfo();
        assertError(BillValidFailEnum.PERSONINFO,
                "请维护“出生日期”。\n可前往HR自助服务中心-我的档案维护更新个人信息或联系HR考勤员。", response);

        // any one item suffices for another condition
        update("wtp_vabaseset", VaApplyExample.BASE_SET_ID, "personcondition", "B");
        assertTrue(service(row(MON, DAY, MON, DAY)).checkPersonInfo().isSuccess());
    }

    @Test
    void wholeDaysFromShifts() {
        // Friday to Monday: rest days count nothing
        BillApplyTimeResult time = time(date("2024-03-08"), DAY, date("2024-03-11"), DAY);
        // Friday and Monday at 8 h each give 16 h and 2 days. All four calendar days, rest days
        // included, still get a day detail.
        assertTime("16", "2", time);
        assertEquals("B", time.getUnit());
        assertEquals(4, time.getDayTimeDetails().size());
    }

    @Test
    void halfDaysAndCustomTimesFromShifts() {
        // afternoon from the 14:00 middle point to 18:00, morning 09:00-14:00 without the lunch break
        assertTime("8", "1", time(MON, HALF_DOWN, TUE, HALF_UP));
        // Custom times 10:00-15:00 on Monday count 4 h, which is 0.5 of an 8-hour day.
        assertTime("4", "0.5", time(date("2024-03-04 10:00"), CUSTOM, date("2024-03-04 15:00"), CUSTOM));
    }

    @Test
    void durationRules() {
        VaEntityCheckService service = service(row(MON, DAY, MON, DAY));
        // A whole Monday of 8 h passes with the seeded rules.
        assertTrue(service.checkApplyTime(service.generateApplyTime()).isSuccess());

        // A unit span of 3 h is set; 8 h is not a multiple of 3, so the time-step error names 3.00
        // hours.
        update("wtp_vabaseset", VaApplyExample.BASE_SET_ID, "isapplyspan", true, "applyspan", new BigDecimal("3"));
        service = service(row(MON, DAY, MON, DAY));
        assertError(BillValidFailEnum.TIMESTEP, "申请时长不符合单位时长3.00小时的整数倍。", service.checkApplyTime(service.generateApplyTime()));

        // a quota rule's lower limit comes first
        update("wtp_qtdeducrule", VaApplyExample.DEDUCT_RULE_ID, "lowerlimit", new BigDecimal("5"));
        service = service(row(MON, DAY, MON, DAY));
        assertError(BillValidFailEnum.TIMESTEP, "申请时长不符合单位时长5.00小时的整数倍。", service.checkApplyTime(service.generateApplyTime()));

        // Leave type "A" refuses custom times, and the first error reported is the method error.
        update("wtbd_vacationtype", VaApplyExample.VA_TYPE_ID, "applytimetype", "A");
        service = service(row(date("2024-03-04 10:00"), CUSTOM, date("2024-03-04 15:00"), CUSTOM));
        assertError(BillValidFailEnum.METHOD, "休假时间请按全天的方式申请。", service.checkApplyTime(service.generateApplyTime()));
    }

    @Test
    void maximumDuration() {
        // A maximum of 4 h against a whole Monday of 8 h gives the too-long error. The check
        // receives the time in its unit via `getTimeByUnit`.
        update("wtp_vabaseset", VaApplyExample.BASE_SET_ID, "maxholidaytime", new BigDecimal("4"));
        VaEntityCheckService service = service(row(MON, DAY, MON, DAY));
        assertError(BillValidFailEnum.MAXTIME, "申请时长不可超过4.00小时。", service.checkApplyTime(service.generateApplyTime().getTimeByUnit()));

        // Saturday 9 March counts 0 h, which is reported under the same MAXTIME code with the
        // zero-duration message.
        service = service(row(date("2024-03-09"), DAY, date("2024-03-09"), DAY));
        assertError(BillValidFailEnum.MAXTIME, "申请时长不能为0。", service.checkApplyTime(service.generateApplyTime().getTimeByUnit()));

        // Half a Monday is exactly 4 h and passes, so the maximum itself is allowed.
        service = service(row(MON, HALF_UP, MON, HALF_UP));
        assertTrue(service.checkApplyTime(service.generateApplyTime().getTimeByUnit()).isSuccess());
    }

    @Test
    void changeSetLimits() {
        DynamicObject original = row(MON, DAY, TUE, DAY);
        // Under the seeded change set, stretching the original Monday-Tuesday leave to Wednesday
        // passes.
        assertTrue(service(original).checkChangeSet(row(MON, DAY, WED, DAY)).isSuccess());

        // With `bgtimetype` "A", a change that shrinks the leave to start at Monday's half day
        // passes. Extending it to Wednesday fails with the over-period message.
        update("wtp_vachangeset", VaApplyExample.CHANGE_SET_ID, "bgtimetype", "A");
        assertTrue(service(original).checkChangeSet(row(MON, HALF_DOWN, TUE, DAY)).isSuccess());
        assertError(BillValidFailEnum.CHANGESET, VaKDStringHelper.changedOverTimePeriod(UnifyBillEnum.VA.getDescriptionStr()),
                service(original).checkChangeSet(row(MON, DAY, WED, DAY)));

        // With `istypechange` on, switching the row to leave type 4002 gives the type-change error
        // naming that type.
        update("wtp_vachangeset", VaApplyExample.CHANGE_SET_ID, "istypechange", true);
        record("wtbd_vacationtype", 4002L, "name", "婚假", "enable", "1", "status", "C");
        DynamicObject otherType = row(MON, DAY, TUE, DAY);
        otherType.set("entryvacationtype", load("wtbd_vacationtype", 4002L));
        assertError(BillValidFailEnum.CHANGESET, VaKDStringHelper.changedVaType(UnifyBillEnum.VA.getDescriptionStr(), "婚假"),
                service(original).checkChangeSet(otherType));
    }

    /** Makes the example's leave type lactation leave (one hour a day for one child, 12 months) of a child born on the day. */
    static DynamicObject seedLactation(String birthday) {
        DynamicObject baseSet = load("wtp_vabaseset", VaApplyExample.BASE_SET_ID);
        baseSet.set("isspecialholiday", true);
        baseSet.set("specialdaytype", "A");
        baseSet.set("breasttime", 12);
        DynamicObject breast = baseSet.getDynamicObjectCollection("wtp_vabasesetbreast").addNew();
        breast.set("offtimeperday", BigDecimal.ONE);
        breast.set("offtimeunit", "B");
        new HRBaseServiceHelper("wtp_vabaseset").save(new DynamicObject[]{baseSet});
        // A fertility record with id 0 for the example person: one child born on the given day.
        record("hrpi_fertilityinfo", 0L, "person", load("hrpi_person", VaApplyExample.PERSON_ID), "childrennumber", 1,
                "birthday", date(birthday));
        return baseSet;
    }

    private static DynamicObject lactationRow(String birthday, Date start, Date end) {
        DynamicObject baseSet = seedLactation(birthday);
        DynamicObject row = row(start, DAY, end, DAY);
        row.set("specialvamethod", load("wtbd_breastdaytype", 1010L));
        // The lactation data is built from the person and the edited base set, then stored as JSON
        // in `specialextjson`, where the service reads the slots and period.
        VaLactationTimeStorage storage = VaEntityCheckService.generateLactationInfo(VaApplyExample.PERSON_ID, baseSet);
        row.set("specialextjson", JSON.toJSONString(storage));
        return row;
    }

    @Test
    @SuppressWarnings("unchecked")
    void lactationDetailRows() {
        DynamicObject row = lactationRow("2023-06-01", MON, TUE);
        VaLactationTimeStorage storage = JSON.parseObject(row.getString("specialextjson"), VaLactationTimeStorage.class);
        // The period end is the birthday plus the base set's 12 months, so 2023-06-01 gives
        // 2024-06-01. The 1 h a day comes back at scale 2.
        assertEquals("2024-06-01", storage.getLactationEndDate());
        assertEquals(new BigDecimal("1.00"), storage.getOffTimePerDay());
        VaEntityCheckService service = service(row);
        assertTrue(service.checkBaseSetBaseInfo().isSuccess());
        // `genVaSubEntity` returns one preview per day in its data. The second preview is Tuesday:
        // 1 h from 09:00 to 10:00, at the start of the day shift.
        BillResponse response = service.genVaSubEntity(true, new DynamicObjectCollection());

        assertTrue(response.isSuccess(), String.valueOf(response.getMessage()));
        List<VaDetailPreviewVo> details = (List<VaDetailPreviewVo>) response.getData();
        assertEquals(2, details.size());
        assertEquals(TUE, details.get(1).getDate());
        assertEquals(new BigDecimal("1"), details.get(1).getApplyTimeHour().stripTrailingZeros());
        assertEquals(date("2024-03-05 09:00"), details.get(1).getItemVos().get(0).getStartTime());
        assertEquals(date("2024-03-05 10:00"), details.get(1).getItemVos().get(0).getEndTime());
    }

    @Test
    @SuppressWarnings("unchecked")
    void customLactationSlotsOfOneDayInShiftsOfDifferentDayLengths() {
        // Sunday gets a night shift 20:00-02:00 of 10 h a day; Monday keeps its 8 h day shift
        DynamicObject night = record("wtbd_shift", 7003L, "isoff", false, "alldayhour", BigDecimal.TEN, "allday", BigDecimal.ONE);
        DynamicObject period = night.getDynamicObjectCollection("entryentity").addNew();
        period.set("outworktype", "A");
        period.set("starttime", 20 * 3600);
        period.set("endtime", 2 * 3600);
        period.set("endrefday", "1");
        new HRBaseServiceHelper("wtbd_shift").save(new DynamicObject[]{night});
        Date sun = date("2024-03-10");
        // Sunday's roster entry is found by its date and given the night shift.
        DynamicObject sunday = new HRBaseServiceHelper("wts_roster").loadDynamicObjectArray(new QFilter[]{new QFilter("rosterdate", "=", sun)})[0];
        sunday.set("shift", night);
        new HRBaseServiceHelper("wts_roster").save(new DynamicObject[]{sunday});
        DynamicObject row = lactationRow("2023-06-01", sun, date("2024-03-11"));
        row.set("specialvamethod", load("wtbd_breastdaytype", 1030L));
        VaLactationTimeStorage storage = JSON.parseObject(row.getString("specialextjson"), VaLactationTimeStorage.class);
        // 00:00-01:00 and 01:00-02:00 fall in the night shift, 09:00-10:00 and 10:00-11:00 in the day shift
        storage.setTimeStartOne(0);
        storage.setTimeEndOne(3600);
        storage.setTimeStartTwo(3600);
        storage.setTimeEndTwo(7200);
        storage.setTimeStartThree(9 * 3600);
        storage.setTimeEndThree(10 * 3600);
        storage.setTimeStartFour(10 * 3600);
        storage.setTimeEndFour(11 * 3600);
        // The edited four slots are written back as JSON, so the service reads them in place of
        // the generated ones.
        row.set("specialextjson", JSON.toJSONString(storage));
        VaEntityCheckService service = service(row);
        assertTrue(service.checkBaseSetBaseInfo().isSuccess());
        BillResponse response = service.genVaSubEntity(true, new DynamicObjectCollection());

        assertTrue(response.isSuccess(), String.valueOf(response.getMessage()));
        VaDetailPreviewVo monday = ((List<VaDetailPreviewVo>) response.getData()).get(1);
        // Monday's preview holds all four 1-hour slots. The two in the 10-hour night shift count
        // 1/10 = 0.1 day each, and the two in the 8-hour day shift count 1/8 = 0.125 day each.
        assertEquals(Arrays.asList("0.1", "0.1", "0.125", "0.125"), monday.getItemVos().stream()
                .map(item -> item.getApplyTimeDay().stripTrailingZeros().toPlainString()).collect(Collectors.toList()));
        assertEquals(Arrays.asList("1", "1", "1", "1"), monday.getItemVos().stream()
                .map(item -> item.getApplyTimeHour().stripTrailingZeros().toPlainString()).collect(Collectors.toList()));
    }

    @Test
    void lactationOutsideItsPeriod() {
        // A child born 2023-01-01 gives a period ending 2024-01-01. The base set check still
        // passes, but March 4-5 falls outside the period and is reported as a range error.
        VaEntityCheckService service = service(lactationRow("2023-01-01", MON, TUE));
        assertTrue(service.checkBaseSetBaseInfo().isSuccess());
        assertError(BillValidFailEnum.LACTATION_RANGE, "2024-03-04~2024-03-05超出休假有效范围，请调整后再操作。",
                service.genVaSubEntity(true, new DynamicObjectCollection()));
    }
}
