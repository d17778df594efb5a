/*
 * Tests batch leave on the example data. It covers turning leave-info form rows and batch bill
 * rows into single leave bills, and the checks that fail rows over quota, rows that overlap each
 * other and rows of a discarded attendance file. It also covers quota freezing on submit and its
 * release on unsubmit. The helpers build a batch with one person row per pair of dates, each with
 * one whole-day leave sub-row. vo converts every row into the bills the micro-service and check
 * service take.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import static kd.wtc.wtabm.business.vaapply.VaTestData.load;
import static kd.wtc.wtabm.example.VaApplyExample.ATTFILE_BOID;
import static kd.wtc.wtabm.example.VaApplyExample.ORG_ID;
import static kd.wtc.wtabm.example.VaApplyExample.PERSON_ID;
import static kd.wtc.wtabm.example.VaApplyExample.QUOTA_DETAIL_ID;
import static kd.wtc.wtabm.example.VaApplyExample.ROSTER_START;
import static kd.wtc.wtabm.example.VaApplyExample.VA_TYPE_ID;
import static kd.wtc.wtabm.example.VaApplyExample.date;
import static org.apache.commons.lang3.time.DateUtils.addDays;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.common.batch.BatchVaCheckVo;
import kd.wtc.wtabm.example.VaApplyExample;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;

/** Batch leave on the example's data: one person, Mon-Fri 8 h days from ROSTER_START (a Monday), 24 h of quota. */
class BatchVaCheckServiceTest {

    /**
     * addDays offsets from this Monday pick the later weekdays. MON + 7 is the following Monday.
     */
    static final Date MON = ROSTER_START;
    /**
     * The prefix the batch checks put before a row's message, for the example person and
     * attendance file.
     */
    static final String PREFIX = "张三（ATT-0001）：";

    static DynamicObject record(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    /** Row of a batch form: the person with the full base data the form's F7 fields hold. */
    static DynamicObject personRow(DynamicObject form) {
        // Each row repeats the same person. The full records are loaded because the form's F7
        // fields hold whole base data.
        DynamicObject row = form.getDynamicObjectCollection("entryentity").addNew();
        row.set("personid", load("hrpi_person", PERSON_ID));
        row.set("attfile", load("wtp_attfilebase", ATTFILE_BOID));
        row.set("attfilebasef7", load("wtp_attfilebase", ATTFILE_BOID));
        return row;
    }

    /** A batch leave bill: one row of whole days per [first, last] pair; hours per sub-row when given (as saved). */
    static DynamicObject batch(BigDecimal hours, Date... ranges) {
        DynamicObject batch = record("wtabm_batchvaapply");
        batch.set("billno", "BVA-1");
        batch.set("org", load("bos_org", ORG_ID));
        batch.set("auditstatus", "A");
        batch.set("billstatus", "A");
        // Dates are taken in pairs, first and last day. owndate is set to the last day. With null
        // hours, the sub-row carries no duration, and the dispatched check fills it in (40 h for a
        // five-day week).
        for (int i = 0; i < ranges.length; i += 2) {
            DynamicObject row = personRow(batch);
            row.set("startdate", ranges[i]);
            row.set("enddate", ranges[i + 1]);
            DynamicObject sub = row.getDynamicObjectCollection("subentryentity").addNew();
            sub.set("entryvacationtype", load("wtbd_vacationtype", VA_TYPE_ID));
            sub.set("entrystartmethod", "2");
            sub.set("entryendmethod", "2");
            sub.set("entrystartdate", ranges[i]);
            sub.set("entryenddate", ranges[i + 1]);
            sub.set("owndate", ranges[i + 1]);
            sub.set("entryunit", "B");
            sub.set("entryvatimehour", hours);
        }
        return batch;
    }

    /** The leave-info form: one time range and leave type for the rows' people. */
    static DynamicObject leaveInfo(Date start, Date end) {
        DynamicObject info = record("wtabm_batchvainfo");
        info.set("startmethod", "2");
        info.set("endmethod", "2");
        info.set("startdate", start);
        info.set("enddate", end);
        info.set("vacationtype", load("wtbd_vacationtype", VA_TYPE_ID));
        info.set("org", load("bos_org", ORG_ID));
        personRow(info);
        return info;
    }

    static List<Long> rowIds(DynamicObject batch, int... rows) {
        Long[] ids = new Long[rows.length];
        for (int i = 0; i < rows.length; i++) {
            ids[i] = batch.getDynamicObjectCollection("entryentity").get(rows[i]).getLong("id");
        }
        return Arrays.asList(ids);
    }

    static BatchVaCheckVo vo(DynamicObject batch, String opKey) {
        BatchVaCheckVo vo = new BatchVaCheckVo();
        // As the conversions below use them, a first index drops that row and a second index keeps
        // only that row; -1 for both converts every row.
        vo.setCheckBillDys(BatchVaModelTransferUtil.transferBatchVaEntryToVaApply(batch, -1, -1));
        vo.setOpKey(opKey);
        return vo;
    }

    @BeforeEach
    void setUp() {
        VaApplyExample.seed();
    }

    @Test
    void batchDataBecomeLeaveBills() {
        DynamicObject info = leaveInfo(MON, addDays(MON, 1));
        personRow(info);
        List<DynamicObject> bills = BatchVaModelTransferUtil.transferToVaApply(info);
        assertEquals(2, bills.size());
        DynamicObject bill = bills.get(1);
        assertEquals(info.getDynamicObjectCollection("entryentity").get(1).getLong("id"), bill.getLong("id"));
        // The converted end date is moved to the last second of its day.
        assertEquals(date("2024-03-05 23:59").getTime() + 59000, bill.getDate("enddate").getTime());
        assertEquals("2", bill.getString("applytyperadio"));
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(VA_TYPE_ID, row.getLong("entryvacationtype.id"));
        assertEquals(addDays(MON, 1), row.getDate("owndate"));

        // Three one-day rows on Monday, Tuesday and Wednesday, 1 h each. Only the third has its
        // own bill number.
        DynamicObject batch = batch(BigDecimal.ONE, MON, MON, addDays(MON, 1), addDays(MON, 1), addDays(MON, 2), addDays(MON, 2));
        batch.getDynamicObjectCollection("entryentity").get(2).set("entrybillno", "VA-3");
        // Dropping row 1 leaves rows 0 and 2. The row without entrybillno takes the batch number
        // BVA-1, and the other keeps VA-3.
        bills = BatchVaModelTransferUtil.transferBatchVaEntryToVaApply(batch, 1, -1);
        assertEquals(rowIds(batch, 0, 2), Arrays.asList(bills.get(0).getLong("id"), bills.get(1).getLong("id")));
        assertEquals(Arrays.asList("BVA-1", "VA-3"), Arrays.asList(bills.get(0).getString("billno"), bills.get(1).getString("billno")));
        assertEquals(addDays(MON, 2), bills.get(1).getDynamicObjectCollection("entryentity").get(0).getDate("entrystartdate"));
        assertEquals(rowIds(batch, 1), Collections.singletonList(
                BatchVaModelTransferUtil.transferBatchVaEntryToVaApply(batch, -1, 1).get(0).getLong("id")));
    }

    @Test
    void dispatchedCheckFailsTheRowOverQuota() {
        // The first row is Monday (8 h) and the second is the next Monday to Friday, with hours
        // left for the check to compute.
        DynamicObject batch = batch(null, MON, MON, addDays(MON, 7), addDays(MON, 11));
        BatchVaCheckDispatchService dispatch = new BatchVaCheckDispatchService("wtam", "wtabm_batchvaapply", ORG_ID, 0L);
        BatchBillCheckResult result = dispatch.checkBatchApply(batch, "save");
        assertEquals(rowIds(batch, 1), result.getFailDataIds());
        // the Monday row leaves 16 of the 24 hours: the second row runs out on its third day
        assertEquals(Collections.singletonList(PREFIX + "已超出可用时长，2024-03-13的额度不足，无法申请。"), result.getFailMessages());
        // The dispatcher keeps the converted bills with their computed hours: 5 days × 8 h = 40
        // for the second row.
        assertEquals(2, dispatch.getCheckBillDys().size());
        assertEquals(0, new BigDecimal(40).compareTo(dispatch.getCheckBillDys().get(1)
                .getDynamicObjectCollection("entryentity").get(0).getBigDecimal("entryvatimehour")));
    }

    @Test
    void editedRowIsCheckedAgainstTheOtherRowsOfTheBatch() {
        // Row 0 is Wednesday and row 1 is Monday. The edited info covers Wednesday to Thursday.
        DynamicObject batch = batch(null, addDays(MON, 2), addDays(MON, 2), MON, MON);
        DynamicObject info = leaveInfo(addDays(MON, 2), addDays(MON, 3));
        // Editing row 0 replaces the Wednesday row, so the only other row is Monday and nothing
        // overlaps.
        BatchBillCheckResult result = new BatchVaCheckDispatchService("wtam", "wtabm_batchvaapply", ORG_ID, 0L)
                .checkBatchVaInfo(info, batch, 0);
        assertTrue(result.getFailDataIds().isEmpty(), result.getFailMessages().toString());
        // editing the Monday row instead: the Wednesday row now overlaps (message without the person prefix)
        BatchVaCheckDispatchService dispatch = new BatchVaCheckDispatchService("wtam", "wtabm_batchvaapply", ORG_ID, 0L);
        result = dispatch.checkBatchVaInfo(info, batch, 1);
        // The failure is reported against the info row's id.
        assertEquals(rowIds(info, 0), result.getFailDataIds());
        assertEquals(Collections.singletonList(VaKDStringHelper.repeatWithAddedBill()), result.getFailMessages());
        // the same dispatcher without a batch bill: the earlier batch's rows are not checked against
        assertTrue(dispatch.checkBatchVaInfo(info, null, -1).getFailDataIds().isEmpty());
    }

    @Test
    void overlappingRowsInOneBatchBothFail() {
        // The first two rows share Tuesday, so both fail. The Thursday row passes, and all 3 rows
        // stay in the result data.
        DynamicObject batch = batch(null, MON, addDays(MON, 1), addDays(MON, 1), addDays(MON, 1), addDays(MON, 3), addDays(MON, 3));
        BatchBillCheckResult result = new BatchVaCheckMicroServiceImpl().checkBatchApply(vo(batch, "submit"));
        assertEquals(rowIds(batch, 0, 1), result.getFailDataIds());
        String msg = PREFIX + VaKDStringHelper.repeatWithAddedBill();
        assertEquals(Arrays.asList(msg, msg), result.getFailMessages());
        assertEquals(3, result.getData().size());
    }

    @Test
    void discardedAttendanceFileFailsAllItsRows() {
        DynamicObject file = load("wtp_attfilebase", ATTFILE_BOID);
        // The attendance file is saved as discarded, so both rows of its person fail under a
        // single message.
        file.set("isdiscard", true);
        new HRBaseServiceHelper("wtp_attfilebase").save(new DynamicObject[]{file});
        DynamicObject batch = batch(null, MON, MON, addDays(MON, 2), addDays(MON, 2));
        BatchBillCheckResult result = new BatchVaCheckService("wtam", "wtabm_batchvaapply").checkBatchApply(vo(batch, "save"));
        assertEquals(rowIds(batch, 0, 1), result.getFailDataIds());
        assertEquals(Collections.singletonList("张三（ATT-0001）的考勤档案已废弃，无法申请。"), result.getFailMessages());
    }

    @Test
    void batchSubmitFreezesAndUnsubmitReleasesTheQuota() {
        // 8 h on each of two days, so submit freezes 16 h on the quota detail and unsubmit brings
        // the frozen amount back to 0.
        DynamicObject batch = batch(new BigDecimal(8), MON, MON, addDays(MON, 2), addDays(MON, 2));
        new BatchVaCheckService("wtam", "wtabm_batchvaapply").invokeQuotaInterface(new DynamicObject[]{batch}, "submit");
        assertEquals(0, new BigDecimal(16).compareTo(load("wtp_quotadetail", QUOTA_DETAIL_ID).getBigDecimal("frozen")));
        new BatchVaCheckService("wtam", "wtabm_batchvaapply").invokeQuotaInterface(new DynamicObject[]{batch}, "unsubmit");
        assertTrue(load("wtp_quotadetail", QUOTA_DETAIL_ID).getBigDecimal("frozen").signum() == 0);
    }
}
