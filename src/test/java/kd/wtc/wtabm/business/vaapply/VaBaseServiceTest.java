/*
 * Checks how VaBaseService finds deduction-rule versions, reports usable quota, and freezes,
 * releases or publishes quota for leave bills. seed extends the example data with a second
 * deduction-rule version from April and a 病假 type in the leave rule without quota. bill() builds
 * bills with one whole-day row per date. invokeQuotaInterface is driven by operation keys (submit,
 * unsubmit, wfauditnotpass, audit) and is checked through the frozen amount of the example quota
 * detail and through messages published to QUEUE. invokeTryFrozenQuota returns the failing bills
 * with their messages and is expected to leave the frozen amount at zero. setUp clears the queue's
 * published list before seeding, so the audit test counts only its own message.
 */
package kd.wtc.wtabm.business.vaapply;

import static kd.wtc.wtabm.example.VaApplyExample.ATTFILE_BOID;
import static kd.wtc.wtabm.example.VaApplyExample.DEDUCT_RULE_ID;
import static kd.wtc.wtabm.example.VaApplyExample.PERSON_ID;
import static kd.wtc.wtabm.example.VaApplyExample.QUOTA_DETAIL_ID;
import static kd.wtc.wtabm.example.VaApplyExample.RULE_ID;
import static kd.wtc.wtabm.example.VaApplyExample.VA_TYPE_ID;
import static kd.wtc.wtabm.example.VaApplyExample.date;
import static kd.wtc.wtabm.example.VaApplyExample.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.mq.MQFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaResInfo;
import kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo;
import kd.wtc.wtabm.example.VaApplyExample;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

/** On the example's data: leave type 事假 draws on a 24 h quota; this class adds a second deduction rule version and a non-quota type. */
class VaBaseServiceTest {

    /**
     * Id used for the added 病假 type; SICK + 1 is a further type that the rule never names.
     */
    static final long SICK = 4002L;
    /**
     * Queue that an audited bill is published to, as a BillApply.
     */
    static final String QUEUE = "wtc_bill_incr_calc_queue";

    static HRBaseServiceHelper store(String entity) {
        return new HRBaseServiceHelper(entity);
    }

    /** The deduction rule gets a second version from April; 病假 is added to the leave rule without quota. */
    static void seed(boolean nonQuotaApply) {
        VaApplyExample.seed();
        // v1 is closed on 03-31 and a deep copy with the next id opens on 04-01; both are saved in
        // one call. A use date in March then resolves to DEDUCT_RULE_ID and one in April to
        // DEDUCT_RULE_ID + 1.
        DynamicObject v1 = store("wtp_qtdeducrule").loadSingle(DEDUCT_RULE_ID);
        DynamicObject v2 = v1.deepCopy();
        v1.set("bsled", date("2024-03-31"));
        v2.set("id", DEDUCT_RULE_ID + 1);
        v2.set("bsed", date("2024-04-01"));
        store("wtp_qtdeducrule").save(new DynamicObject[]{v1, v2});
        DynamicObject sick = ref("wtbd_vacationtype", SICK);
        sick.set("name", "病假");
        store("wtbd_vacationtype").save(new DynamicObject[]{sick});
        DynamicObject rule = store("wtp_varule").loadSingle(RULE_ID);
        DynamicObject row = rule.getDynamicObjectCollection("entryentity").addNew();
        row.set("vatype", sick);
        // isquota false keeps 病假 from drawing on quota. nonQuotaApply decides whether applying for
        // it while quota remains fails the trial freeze (true) or passes (false).
        row.set("isquota", false);
        row.set("isnonquotaapply", nonQuotaApply);
        store("wtp_varule").save(new DynamicObject[]{rule});
    }

    /** A page bill (VaTestData) with the given id and one whole-day row of the given hours per day. */
    static DynamicObject bill(long id, long typeId, int hours, Date... days) {
        // The header dates come from the first day only; every row then gets its own day, so a
        // two-date bill has rows on both days under a one-day header.
        DynamicObject bill = VaTestData.pageBill(days[0], "2", days[0], "2", hours);
        bill.set("id", id);
        bill.set("billno", "VA-" + id);
        for (int seq = 1; seq <= days.length; seq++) {
            DynamicObject row = seq == 1 ? bill.getDynamicObjectCollection("entryentity").get(0)
                    : bill.getDynamicObjectCollection("entryentity").addNew();
            // Row ids are bill id × 10 + seq, e.g. 9011 and 9012 for bill 901, so they never clash
            // with the bill id or across the bills used here.
            row.set("id", id * 10 + seq);
            row.set("seq", seq);
            row.set("entrystartmethod", "2");
            row.set("entryendmethod", "2");
            row.set("entrystartdate", days[seq - 1]);
            row.set("entryenddate", days[seq - 1]);
            VaTestData.setType(row, typeId);
            VaTestData.setHours(row, hours);
        }
        return bill;
    }

    static BigDecimal frozen() {
        // Reads the stored frozen hours of the example quota detail, which the quota operations
        // change.
        return store("wtp_quotadetail").loadSingle(QUOTA_DETAIL_ID).getBigDecimal("frozen");
    }

    static UnifyBillApplyAttr attr() {
        return new UnifyBillApplyAttr("wtam", "wtabm_vaapply");
    }

    @BeforeEach
    void setUp() {
        MQFactory.get().getPublished(QUEUE).clear();
        seed(true);
    }

    @Test
    void deductRuleVersionOfTheUseDate() {
        VaBaseService service = VaBaseService.getInstance();
        // Type 0 asks for all types; only the quota type has a deduction rule, and its version
        // follows the use date: 03-20 gives v1, 04-08 gives v2. Asking for SICK gives an empty
        // map.
        assertEquals(Collections.singletonMap(VA_TYPE_ID, DEDUCT_RULE_ID), service.getDeductRuleVids(ATTFILE_BOID, date("2024-03-20"), 0L, attr()));
        assertEquals(Collections.singletonMap(VA_TYPE_ID, DEDUCT_RULE_ID + 1), service.getDeductRuleVids(ATTFILE_BOID, date("2024-04-08"), 0L, attr()));
        assertTrue(service.getDeductRuleVids(ATTFILE_BOID, date("2024-04-08"), SICK, attr()).isEmpty());
    }

    @Test
    void usableQuotaAndItsTextCountTheBillsOwnFreeze() {
        DynamicObject bill = bill(901L, VA_TYPE_ID, 8, date("2024-04-08"));
        // Submitting bill 901 freezes 8 of the 24 h quota, so the usable text drops to 16.
        VaBaseService.getInstance().invokeQuotaInterface("submit", Collections.singletonList(bill), null, attr());
        VaQuotaInfoVo vo = new VaQuotaInfoVo().setUseDate(date("2024-04-08")).setVacationType(0L).setApplyAttr(attr()).setAttPersonId(PERSON_ID);
        vo.setAttFileBoid(ATTFILE_BOID);
        vo.setStartDate(date("2024-04-08"));
        vo.setEndDate(date("2024-04-08"));
        VaQuotaResInfo info = VaBaseService.getInstance().getVaTypeQuotaInfo(vo).get(VA_TYPE_ID);
        assertEquals("可用16.000000小时", info.getQuotaStr());
        // Naming the bill id counts that bill's own freeze as usable again, giving back 24.
        // getVaTypeSelectVos, given the same bill, reports 24 as remaining time.
        assertEquals("可用24.000000小时", VaBaseService.getInstance().getVaTypeQuotaInfo(vo.setBillId(901L)).get(VA_TYPE_ID).getQuotaStr());
        VaTypeSelectVo type = new VaTypeSelectVo();
        type.setVaTypeId(VA_TYPE_ID);
        VaBaseService.getInstance().getVaTypeSelectVos(Collections.singletonList(type), ATTFILE_BOID,
                bill.getDynamicObjectCollection("entryentity").get(0), bill, attr());
        assertEquals(0, new BigDecimal(24).compareTo(type.getRemainTime()));
    }

    @Test
    void submitFreezesUnsubmitReleasesAuditPublishes() {
        List<DynamicObject> bills = Collections.singletonList(bill(901L, VA_TYPE_ID, 8, date("2024-04-08"), date("2024-04-09")));
        // Two 8 h days freeze 16 h. unsubmit releases them, and wfauditnotpass after a new submit
        // releases them too.
        VaBaseService.getInstance().invokeQuotaInterface("submit", bills, null, attr());
        assertEquals(0, new BigDecimal(16).compareTo(frozen()));
        VaBaseService.getInstance().invokeQuotaInterface("unsubmit", bills, null, attr());
        assertEquals(0, BigDecimal.ZERO.compareTo(frozen()));
        // a workflow rejection, as the host calls it without an operator, releases the quota too
        VaBaseService.getInstance().invokeQuotaInterface("submit", bills, null, attr());
        VaBaseService.getInstance().invokeQuotaInterface("wfauditnotpass", bills, null, attr());
        assertEquals(0, BigDecimal.ZERO.compareTo(frozen()));
        // audit publishes one BillApply for bill 901 with both rows as entries, even though the
        // last quota step before it was a release.
        VaBaseService.getInstance().invokeQuotaInterface("audit", bills, null, attr());
        List<Object> published = MQFactory.get().getPublished(QUEUE);
        assertEquals(1, published.size());
        BillApply apply = (BillApply) published.get(0);
        assertEquals(901L, apply.getId());
        assertEquals(ATTFILE_BOID, apply.getAttFileBoId());
        assertEquals(2, apply.getEntryEntities().size());
    }

    @Test
    void trialFreezeOfBillOverQuotaNamesTheDate() {
        DynamicObject fits = bill(901L, VA_TYPE_ID, 16, date("2024-04-08"));
        DynamicObject over = bill(902L, VA_TYPE_ID, 16, date("2024-04-09"), date("2024-04-10"));
        List<BillResponse> errors = VaBaseService.getInstance().invokeTryFrozenQuota(Arrays.asList(fits, over), null, attr());
        assertEquals(1, errors.size());
        // Only the failing bill is returned, as the response data. The trial freezes nothing even
        // for the bill that fits, so frozen stays 0 afterwards.
        assertEquals(over, errors.get(0).getData());
        // the 8 hours the first bill leaves do not cover the second bill's first day
        assertEquals("已超出可用时长，2024-04-09的额度不足，无法申请。", errors.get(0).getMessage().get(0));
        assertEquals(0, BigDecimal.ZERO.compareTo(frozen()));
    }

    @Test
    void submitOverQuotaThrowsWithTheDateAndFreezesNothing() {
        // 32 h on one day exceeds the 24 h quota. Submit throws with that date in the message and
        // leaves frozen at 0.
        List<DynamicObject> bills = Collections.singletonList(bill(901L, VA_TYPE_ID, 32, date("2024-04-08")));
        KDBizException ex = assertThrows(KDBizException.class,
                () -> VaBaseService.getInstance().invokeQuotaInterface("submit", bills, null, attr()));
        assertEquals("已超出可用时长，2024-04-08的额度不足，无法申请。", ex.getMessage());
        assertEquals(0, BigDecimal.ZERO.compareTo(frozen()));
    }

    @Test
    void quotaTypeWithoutDeductionRuleCannotBeSubmitted() {
        // With every deduction rule deleted, a quota type has no rule to deduct by and submit
        // throws.
        store("wtp_qtdeducrule").deleteByFilter(null);
        List<DynamicObject> bills = Collections.singletonList(bill(901L, VA_TYPE_ID, 8, date("2024-04-08")));
        KDBizException ex = assertThrows(KDBizException.class,
                () -> VaBaseService.getInstance().invokeQuotaInterface("submit", bills, null, attr()));
        assertEquals("未找到定额扣减规则，无法申请。", ex.getMessage());
    }

    @Test
    void nonQuotaLeaveWhileQuotaRemains() {
        List<DynamicObject> bills = Collections.singletonList(bill(901L, SICK, 8, date("2024-04-08")));
        List<BillResponse> errors = VaBaseService.getInstance().invokeTryFrozenQuota(bills, null, attr());
        assertEquals(1, errors.size());
        // The message names the quota type with its 24 h formatted to two decimals, then the type
        // being applied for.
        assertEquals("你当前有事假额度24.00小时,请优先申请额度假。无可用额度时，可申请病假。", errors.get(0).getMessage().get(0));
        // without "non-quota apply" the rule only tips: the bill passes and draws nothing
        seed(false);
        // With non-quota apply off, the trial freeze passes, and submitting still leaves frozen at
        // 0 because 病假 draws nothing.
        assertTrue(VaBaseService.getInstance().invokeTryFrozenQuota(bills, null, attr()).isEmpty());
        VaBaseService.getInstance().invokeQuotaInterface("submit", bills, null, attr());
        assertEquals(0, BigDecimal.ZERO.compareTo(frozen()));
        // a type the leave rule does not name has no calculation rule: it is treated as non-quota
        DynamicObject marriage = ref("wtbd_vacationtype", SICK + 1);
        marriage.set("name", "婚假");
        store("wtbd_vacationtype").save(new DynamicObject[]{marriage});
        List<DynamicObject> noRule = Collections.singletonList(bill(902L, SICK + 1, 8, date("2024-04-08")));
        assertTrue(VaBaseService.getInstance().invokeTryFrozenQuota(noRule, null, attr()).isEmpty());
    }

    @Test
    void modelIdsAndBatchAdminOrg() {
        DynamicObject bill = bill(0L, VA_TYPE_ID, 8, date("2024-04-08"), date("2024-04-09"));
        bill.getDynamicObjectCollection("entryentity").get(1).set("id", 0L);
        // setModelId gives an id where it is 0: the bill (id 0) gets a new one, row 0 keeps its id
        // 1 (0 × 10 + 1), and row 1, set to 0, gets a new one.
        VaBaseService.getInstance().setModelId(bill, true);
        assertTrue(bill.getLong("id") != 0L);
        assertEquals(1L, bill.getDynamicObjectCollection("entryentity").get(0).getLong("id"));
        assertTrue(bill.getDynamicObjectCollection("entryentity").get(1).getLong("id") != 0L);
        // Without the system property the admin-org limit is 0; with it set to "true" the given
        // org id is returned.
        assertEquals(0L, VaBaseService.getInstance().getBatchVaLimitAdminOrg(55L));
        System.setProperty("wtabm.batchVaAdminOrgLimit", "true");
        try {
            assertEquals(55L, VaBaseService.getInstance().getBatchVaLimitAdminOrg(55L));
        } finally {
            // The property is cleared in finally so a failing assert cannot leave the limit
            // switched on for other tests.
            System.clearProperty("wtabm.batchVaAdminOrgLimit");
        }
    }
}
