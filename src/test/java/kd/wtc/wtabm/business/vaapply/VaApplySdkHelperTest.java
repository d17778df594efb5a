/*
 * Tests VaApplySdkHelper's batch entry points: validateVaDy, which returns a response per bill,
 * and getVaApplyTime, which returns a result per bill. Bills come from VaApplyExample, which seeds
 * one vacation type, a roster and a quota before each test. The tests cover computed hours and
 * days, must-input and method-pair errors, quota use across bills, and overlaps inside a batch and
 * with a stored bill. They also cover an overlap plugin whose static set of excluded types is
 * cleared after each test.
 */
package kd.wtc.wtabm.business.vaapply;

import static kd.wtc.wtabm.example.VaApplyExample.VA_TYPE_ID;
import static kd.wtc.wtabm.example.VaApplyExample.bills;
import static kd.wtc.wtabm.example.VaApplyExample.date;
import static kd.wtc.wtabm.example.VaApplyExample.newBill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtabm.business.helper.validate.VaBillValidateErrorInfo;
import kd.sdk.wtc.wtabm.business.helper.validate.VaBillValidateResp;
import kd.sdk.wtc.wtabm.business.va.OnCheckVaApplyOverlapEvent;
import kd.sdk.wtc.wtbs.business.bill.BillUnifyResult;
import kd.sdk.wtc.wtbs.business.bill.BillValidateErrorInfo;
import kd.wtc.wtabm.business.ext.VaApplyOverlapCheckPlugin;
import kd.wtc.wtabm.example.VaApplyExample;

class VaApplySdkHelperTest {

    /**
     * The method value used for whole days: Monday to Tuesday with it yields 16 hours.
     */
    private static final String DAY = "2";
    private static final Date MON = date("2024-03-04");
    private static final Date TUE = date("2024-03-05");
    private static final Date WED = date("2024-03-06");
    private static final Date THU = date("2024-03-07");

    /** Overlap plugin registered for the tests (META-INF/services); it leaves out the types in EXCLUDED. */
    public static class OverlapPlugin implements VaApplyOverlapCheckPlugin {
        /**
         * Static and shared with the registered plugin instance. It is cleared after each test so
         * an exclusion cannot leak into the next one.
         */
        static final Set<Long> EXCLUDED = new HashSet<>();

        @Override
        public void onCheckVaApplyOverlap(OnCheckVaApplyOverlapEvent event) {
            // Types added to the event's set skip the overlap check, which is what lets the
            // overlapping pair at 691 pass.
            event.getNeedNotCheckedOverlapVaTypes().addAll(EXCLUDED);
        }
    }

    @BeforeEach
    void seed() {
        VaApplyExample.seed();
    }

    @AfterEach
    void resetPlugin() {
        OverlapPlugin.EXCLUDED.clear();
    }

    private static DynamicObject row(DynamicObject bill) {
        return bill.getDynamicObjectCollection("entryentity").get(0);
    }

    private static BigDecimal hours(DynamicObject bill) {
        // stripTrailingZeros lets a value such as 16.00 equal new BigDecimal("16"), because
        // BigDecimal.equals also compares scale.
        return row(bill).getBigDecimal("entryvatimehour").stripTrailingZeros();
    }

    private static VaBillValidateErrorInfo onlyError(VaBillValidateResp resp) {
        assertFalse(resp.isSuccess());
        // Exactly one error is expected; the message lists all errors when the count differs.
        assertEquals(1, resp.getVaBillValidateErrorInfos().size(), String.valueOf(resp.getVaBillValidateErrorInfos()));
        return resp.getVaBillValidateErrorInfos().get(0);
    }

    @Test
    void validateVaDyPassesABillAndComputesItsTimes() {
        DynamicObject bill = newBill(MON, DAY, TUE, DAY);
        List<VaBillValidateResp> resps = new VaApplySdkHelper().validateVaDy(bills(bill), VaApplyExample.APP_ID);

        assertEquals(1, resps.size());
        assertTrue(resps.get(0).isSuccess(), String.valueOf(resps.get(0).getVaBillValidateErrorInfos()));
        assertEquals(new BigDecimal("16"), hours(resps.get(0).getVaBillDy()));
        // Validation gives the bill a nonzero id, and the response carries a bill with that same
        // id.
        assertNotEquals(0L, bill.getLong("id"));
        assertEquals(bill.getLong("id"), resps.get(0).getVaBillDy().getLong("id"));
    }

    @Test
    void getVaApplyTimeGivesHoursAndDaysFromTheRoster() {
        // Friday to Monday: the weekend rest days add nothing
        DynamicObject bill = newBill(date("2024-03-08"), DAY, date("2024-03-11"), DAY);
        List<BillUnifyResult> results = new VaApplySdkHelper().getVaApplyTime(bills(bill));

        assertTrue(results.get(0).isSuccess(), String.valueOf(results.get(0).getBillValidateErrorInfo()));
        assertEquals(new BigDecimal("16"), hours(results.get(0).getBillDyn()));
        // The same 16 hours count as 2 days.
        assertEquals(new BigDecimal("2"), row(results.get(0).getBillDyn()).getBigDecimal("entryvatimeday").stripTrailingZeros());
    }

    @Test
    void mustInputAndMethodPairErrors() {
        DynamicObject noType = newBill(MON, DAY, MON, DAY);
        row(noType).set("entryvacationtype", null);
        VaBillValidateErrorInfo error = onlyError(new VaApplySdkHelper().validateVaDy(bills(noType), VaApplyExample.APP_ID).get(0));
        // The entry index is zero-based, so the first row reports 0.
        assertEquals(0L, error.getEntryIndex());
        assertEquals("ENTRY_MUST", error.getFailCode());

        // a bill missing a value fails alone: the bill after it is still checked
        DynamicObject dayToHalf = newBill(MON, DAY, TUE, "0");
        List<BillUnifyResult> results = new VaApplySdkHelper().getVaApplyTime(bills(noType, dayToHalf));
        // Errors are nested as result, then list, then list, so get(0).get(0) is the first error
        // of the first entry.
        assertEquals("ENTRY_MUST", results.get(0).getBillValidateErrorInfo().get(0).get(0).getFailCode());
        BillUnifyResult result = results.get(1);
        assertFalse(result.isSuccess());
        BillValidateErrorInfo info = result.getBillValidateErrorInfo().get(0).get(0);
        assertEquals("ENTRY_LEGAL", info.getFailCode());
        assertEquals(VaKDStringHelper.startMethodDayCheck(), info.getFailReasonList().get(0));
    }

    @Test
    void quotaErrorsBelongToTheirOwnBill() {
        // 24 hours of quota: Monday fits, Tuesday to Thursday then runs out on Thursday
        DynamicObject fits = newBill(MON, DAY, MON, DAY);
        DynamicObject over = newBill(TUE, DAY, THU, DAY);
        // At 8 hours a day (16 for two days), Monday uses 8 of the 24. Tuesday and Wednesday use
        // the other 16, so Thursday fails and the error names 2024-03-07.
        List<VaBillValidateResp> resps = new VaApplySdkHelper().validateVaDy(bills(fits, over), VaApplyExample.APP_ID);

        assertTrue(resps.get(0).isSuccess(), String.valueOf(resps.get(0).getVaBillValidateErrorInfos()));
        VaBillValidateErrorInfo error = onlyError(resps.get(1));
        assertEquals("QUOTA_FROZEN", error.getFailCode());
        assertEquals("已超出可用时长，2024-03-07的额度不足，无法申请。", error.getFailMsg());
    }

    @Test
    void overlapWithAnotherBillOfTheBatch() {
        DynamicObject first = newBill(MON, DAY, TUE, DAY);
        // Both bills hold Tuesday (the first as a whole day, the second from method "1"), so each
        // gets OVERLAPPING. The Thursday bill passes.
        DynamicObject second = newBill(TUE, "1", WED, "0");
        DynamicObject apart = newBill(THU, DAY, THU, DAY);
        List<VaBillValidateResp> resps = new VaApplySdkHelper().validateVaDy(bills(first, second, apart), VaApplyExample.APP_ID);

        for (int i = 0; i < 2; i++) {
            VaBillValidateErrorInfo error = onlyError(resps.get(i));
            assertEquals("OVERLAPPING", error.getFailCode());
            assertEquals(VaKDStringHelper.repeatWithAddedBill(), error.getFailMsg());
        }
        assertTrue(resps.get(2).isSuccess(), String.valueOf(resps.get(2).getVaBillValidateErrorInfos()));
    }

    @Test
    void halvesMeetingAtNoonAndTypesTheOverlapPluginLeavesOutPass() {
        List<VaBillValidateResp> resps = new VaApplySdkHelper().validateVaDy(
                bills(newBill(MON, "0", MON, "0"), newBill(MON, "1", MON, "1")), VaApplyExample.APP_ID);
        assertTrue(resps.get(0).isSuccess() && resps.get(1).isSuccess(), String.valueOf(resps.get(1).getVaBillValidateErrorInfos()));

        OverlapPlugin.EXCLUDED.add(VA_TYPE_ID);
        resps = new VaApplySdkHelper().validateVaDy(bills(newBill(MON, DAY, TUE, DAY), newBill(TUE, "1", WED, "0")), VaApplyExample.APP_ID);
        assertTrue(resps.get(0).isSuccess() && resps.get(1).isSuccess(), String.valueOf(resps.get(1).getVaBillValidateErrorInfos()));
    }

    @Test
    void overlapWithAStoredBill() {
        DynamicObject stored = newBill(TUE, DAY, TUE, DAY);
        stored.set("billno", "VA-0001");
        // A stored bill with status "C" covering Tuesday conflicts with a new Monday-to-Wednesday
        // bill, and the message names the stored bill number.
        stored.set("billstatus", "C");
        new HRBaseServiceHelper(VaApplyExample.BILL_ENTITY).save(new DynamicObject[]{stored});

        DynamicObject bill = newBill(MON, DAY, WED, DAY);
        VaBillValidateErrorInfo error = onlyError(new VaApplySdkHelper().validateVaDy(bills(bill), VaApplyExample.APP_ID).get(0));
        assertEquals("OVERLAPPING", error.getFailCode());
        assertEquals(VaKDStringHelper.repeatWithHisBill("VA-0001"), error.getFailMsg());
    }
}
