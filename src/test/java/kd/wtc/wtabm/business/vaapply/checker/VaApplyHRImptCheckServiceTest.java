/*
 * Exercises the import check that `VaApplyHRImptCheckService` runs on a leave bill held as
 * fastjson objects. The helpers build a bill with an org id, an attendance file id and any number
 * of whole-day leave rows in March 2024. Each test strips or distorts part of that payload and
 * checks the returned list of error messages: empty when the bill passes, one message per fault
 * otherwise.
 */
package kd.wtc.wtabm.business.vaapply.checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;

class VaApplyHRImptCheckServiceTest {

    /**
     * Midnight of the given day in March 2024, in the default time zone. `clear()` drops the
     * current time of day, so two calls with the same day give equal dates and the equality
     * assertions hold.
     */
    private static Date date(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, day);
        return calendar.getTime();
    }

    private static JSONObject row(Date start, Date end) {
        // Start and end methods both take the description text of the DAY button's apply-time
        // type, so every row built here is a whole-day row.
        String day = WtcTimeRangeBtnTypeEnum.DAY.applyTimeTypeEnum.getDescription();
        JSONObject row = new JSONObject();
        row.put("entryvacationtype", 1L);
        row.put("entrystartmethod", day);
        row.put("entryendmethod", day);
        row.put("vaentrystartdate", start);
        row.put("vaentryenddate", end);
        return row;
    }

    /**
     * With no rows the bill still gets an empty `entryentity` array, which is the case the
     * entry-count test relies on.
     */
    private static JSONObject bill(JSONObject... rows) {
        JSONObject bill = new JSONObject();
        bill.put("org", 1L);
        bill.put("attfilebasef7", 2L);
        JSONArray entries = new JSONArray();
        for (JSONObject row : rows) {
            entries.add(row);
        }
        bill.put("entryentity", entries);
        return bill;
    }

    @Test
    void wellFormedPayloadPasses() {
        JSONObject bill = bill(row(date(4), date(5)));
        assertTrue(VaApplyHRImptCheckService.getInstance().checkBillByHRImp(bill).isEmpty());
        // Besides passing, the check copies the row's `vaentrystartdate` into `entrystartdate`.
        assertEquals(date(4), bill.getJSONArray("entryentity").getJSONObject(0).getDate("entrystartdate"));
    }

    @Test
    void startAfterEndIsReportedForItsRow() {
        List<String> errors = VaApplyHRImptCheckService.getInstance()
                .checkBillByHRImp(bill(row(date(4), date(5)), row(date(8), date(6))));
        assertEquals(1, errors.size());
        // Only the second row (8 March to 6 March) is faulty. Its message ends with the 1-based
        // row number 2 and the start-after-end text, and the valid first row adds nothing.
        assertTrue(errors.get(0).endsWith("分录2：" + VaKDStringHelper.startTimeAfterEndTime()), errors.get(0));
    }

    @Test
    void payloadWithoutRowsGivesEntryCountMessage() {
        List<String> errors = VaApplyHRImptCheckService.getInstance().checkBillByHRImp(bill());
        assertEquals(1, errors.size());
        assertEquals("至少填写一条休假信息。", errors.get(0));
    }

    @Test
    void missingRequiredFieldsAreAllListed() {
        JSONObject bill = bill(row(date(4), date(5)));
        bill.remove("org");
        bill.getJSONArray("entryentity").getJSONObject(0).remove("entryvacationtype");
        // One missing head field and one missing row field give two messages, so the check
        // collects every missing field rather than stopping at the first.
        assertEquals(2, VaApplyHRImptCheckService.getInstance().checkBillByHRImp(bill).size());
    }
}
