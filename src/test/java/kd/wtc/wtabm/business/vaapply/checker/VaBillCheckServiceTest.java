/*
 * Tests `VaBillCheckService` on whole leave bills built from the `VaApplyExample` seed data.
 * `pageBill` completes a new bill the way the bill page holds it, and `checker` wraps that single
 * bill with the vacation check type and the VA bill type. `checkAll` is expected to write hours,
 * days and unit into the row and add per-day split rows. `refresh` recomputes a row whose values
 * were overwritten. For lactation leave, slot times come from custom detail rows, and overlapping
 * slots are rejected. Data is reseeded before each test, so rule edits made in one test do not
 * reach the next.
 */
package kd.wtc.wtabm.business.vaapply.checker;

import static kd.wtc.wtabm.example.VaApplyExample.bills;
import static kd.wtc.wtabm.example.VaApplyExample.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.example.VaApplyExample;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

class VaBillCheckServiceTest {

    /**
     * A Monday and a Tuesday, so both days carry the example's 8-hour workday shift.
     */
    private static final Date MON = date("2024-03-04");
    private static final Date TUE = date("2024-03-05");

    @BeforeEach
    void seed() {
        VaApplyExample.seed();
    }

    /** The example's bill as the bill page holds it: ids set, attendance file loaded. */
    private static DynamicObject pageBill(Date start, String startMethod, Date end, String endMethod) {
        DynamicObject bill = VaApplyExample.newBill(start, startMethod, end, endMethod);
        bill.set("id", 11L);
        // The attendance file is loaded from `wtp_attfilebase` by the example's file id and set as
        // an object on the bill, so the service can read it directly from the bill.
        bill.set("attfile", new HRBaseServiceHelper("wtp_attfilebase").loadSingle(VaApplyExample.ATTFILE_BOID));
        // The entry id 12 is the value `checkAll` later copies into `vaentryid` of each split row.
        bill.getDynamicObjectCollection("entryentity").get(0).set("id", 12L);
        return bill;
    }

    private static VaBillCheckService checker(DynamicObject bill) {
        // A new service is built on each call; `bills(bill)` wraps the one bill for the
        // constructor.
        return new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, bills(bill),
                new UnifyBillApplyAttr(VaApplyExample.APP_ID, VaApplyExample.BILL_ENTITY));
    }

    private static BigDecimal num(DynamicObject dy, String field) {
        // `BigDecimal.equals` compares scale, so trailing zeros are stripped before comparing with
        // values such as `new BigDecimal("12")`.
        return dy.getBigDecimal(field).stripTrailingZeros();
    }

    @Test
    void checkAllWritesTimesAndDailySplits() {
        // Method "1" on Monday counts 4 h and method "2" on Tuesday counts 8 h. That makes 12 h,
        // or 1.5 days of 8 h.
        DynamicObject bill = pageBill(MON, "1", TUE, "2");
        BillResponse response = checker(bill).checkAll();

        assertTrue(response.isSuccess(), String.valueOf(response.getMessage()));
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(new BigDecimal("12"), num(row, "entryvatimehour"));
        assertEquals(new BigDecimal("1.5"), num(row, "entryvatimeday"));
        assertEquals("B", row.getString("entryunit"));
        DynamicObjectCollection splits = bill.getDynamicObjectCollection("datesplitentry");
        assertEquals(2, splits.size());
        // Split rows come out latest day first: Tuesday with 8 h, then Monday with 4 h.
        assertEquals(TUE, splits.get(0).getDate("splitdate"));
        assertEquals(new BigDecimal("8"), num(splits.get(0), "splittimehour"));
        assertEquals(MON, splits.get(1).getDate("splitdate"));
        assertEquals(new BigDecimal("4"), num(splits.get(1), "splittimehour"));
        assertEquals(12L, splits.get(1).getLong("vaentryid"));
    }

    @Test
    void refreshRecomputesTimesAndDisposableFlag() {
        HRBaseServiceHelper rules = new HRBaseServiceHelper("wtp_varule");
        DynamicObject rule = rules.loadSingle(VaApplyExample.RULE_ID);
        // disposable only counts for quota leave
        rule.getDynamicObjectCollection("entryentity").get(0).set("isdisposable", true);
        // With quota off, a disposable flag set on the rule must not reach the row.
        rule.getDynamicObjectCollection("entryentity").get(0).set("isquota", false);
        rules.save(new DynamicObject[]{rule});
        DynamicObject bill = pageBill(MON, "0", MON, "0");
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").get(0);
        // A stale 99 h and a true disposable flag are set on purpose; refresh must replace both.
        // Monday from "0" to "0" gives 4 h.
        row.set("entryvatimehour", new BigDecimal("99"));
        row.set("isdisposable", true);

        assertTrue(checker(bill).refresh().isSuccess());
        assertEquals(new BigDecimal("4"), num(row, "entryvatimehour"));
        assertFalse(row.getBoolean("isdisposable"));
    }

    /**
     * Adds one `vadetailentry` row for the day, with its start and end times built by joining the
     * day and time strings and parsing them through `date`.
     */
    private static void detail(DynamicObject row, String day, String from, String to) {
        DynamicObject detail = row.getDynamicObjectCollection("vadetailentry").addNew();
        detail.set("vaentrydate", date(day));
        detail.set("vaentrystarttime", date(day + " " + from));
        detail.set("vaentryendtime", date(day + " " + to));
    }

    @Test
    void lactationSlotsFromCustomDetailRows() {
        // The child's birthday of 2023-06-01 keeps early March 2024 inside the 12-month lactation
        // period.
        VaEntityCheckServiceTest.seedLactation("2023-06-01");
        DynamicObject bill = pageBill(MON, "2", TUE, "2");
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").get(0);
        // Breast-day type 1030 takes its slots from the detail rows added below. Two 30-minute
        // rows give 1 h in total, with 0.5 h on each detail.
        row.set("specialvamethod", new HRBaseServiceHelper("wtbd_breastdaytype").loadSingle(1030L));
        detail(row, "2024-03-04", "10:00", "10:30");
        detail(row, "2024-03-05", "10:00", "10:30");

        BillResponse response = checker(bill).checkAll();
        assertTrue(response.isSuccess(), String.valueOf(response.getMessage()));
        assertEquals("A", row.getString("specialvatype"));
        assertEquals(new BigDecimal("1"), num(row, "entryvatimehour"));
        DynamicObjectCollection details = row.getDynamicObjectCollection("vadetailentry");
        assertEquals(2, details.size());
        assertEquals(new BigDecimal("0.5"), num(details.get(1), "vaentryapplytimehour"));

        // A fresh bill whose two Monday slots, 10:00-10:30 and 10:15-11:00, overlap by 15 minutes.
        bill = pageBill(MON, "2", TUE, "2");
        row = bill.getDynamicObjectCollection("entryentity").get(0);
        row.set("specialvamethod", new HRBaseServiceHelper("wtbd_breastdaytype").loadSingle(1030L));
        detail(row, "2024-03-04", "10:00", "10:30");
        detail(row, "2024-03-04", "10:15", "11:00");
        response = checker(bill).checkAll();
        assertFalse(response.isSuccess());
        // The failure is recorded against bill 0, entry 0, with the code `LACTATION_RANGE_ERROR`
        // and the fixed overlap message.
        assertEquals("LACTATION_RANGE_ERROR", response.getValidateErrorInfoMap().get(0).get(0).getFailCode().name());
        assertEquals("时间范围之间存在重叠，请调整。", response.getMessage().get(0));
    }
}
