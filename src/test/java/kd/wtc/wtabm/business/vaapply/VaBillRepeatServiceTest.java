package kd.wtc.wtabm.business.vaapply;

import static kd.wtc.wtabm.example.VaApplyExample.VA_TYPE_ID;
import static kd.wtc.wtabm.example.VaApplyExample.bills;
import static kd.wtc.wtabm.example.VaApplyExample.date;
import static kd.wtc.wtabm.example.VaApplyExample.newBill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtabm.business.va.OnCheckVaApplyOverlapEvent;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtabm.business.ext.VaApplyOverlapCheckPlugin;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

/** Overlaps between unsaved bills of one person, and the extension point that leaves leave types out (J29, J44). */
class VaBillRepeatServiceTest {

    private static final Date MON = date("2024-03-04");
    private static final Date TUE = date("2024-03-05");
    private static final Date WED = date("2024-03-06");

    /** Overlap plugin registered for the tests (META-INF/services); it excludes the types in EXCLUDED. */
    public static class OverlapPlugin implements VaApplyOverlapCheckPlugin {
        static final Set<Long> EXCLUDED = new HashSet<>();

        @Override
        public void onCheckVaApplyOverlap(OnCheckVaApplyOverlapEvent event) {
            event.getNeedNotCheckedOverlapVaTypes().addAll(EXCLUDED);
        }
    }

    @AfterEach
    void resetPlugin() {
        OverlapPlugin.EXCLUDED.clear();
    }

    private static DynamicObject bill(long id, Date start, String startMethod, Date end, String endMethod) {
        DynamicObject bill = newBill(start, startMethod, end, endMethod);
        bill.set("id", id);
        return bill;
    }

    /** Errors of the staging check of the bills, with the leave types the registered plugins exclude. */
    private static Map<Long, String> stagingErrors(DynamicObject... bills) {
        VaRepeatExtensionParam param = new VaRepeatExtensionParam(bills(bills), new UnifyBillApplyAttr(),
                VaApplyExtHelper.onCalVaRepeat().getNeedNotCheckedOverlapVaTypes());
        return new VaBillRepeatService().checkStagingBillRepeat(param).getErrorInfos();
    }

    @Test
    void halvesMeetingAtNoonDoNotOverlap() {
        assertTrue(stagingErrors(bill(1L, MON, "0", MON, "0"), bill(2L, MON, "1", MON, "1")).isEmpty());
        Map<Long, String> errors = stagingErrors(bill(1L, MON, "2", MON, "2"), bill(2L, MON, "1", MON, "1"));
        assertEquals(2, errors.size());
        assertEquals(VaKDStringHelper.repeatWithAddedBill(), errors.get(1L));
    }

    @Test
    void typesExcludedByTheOverlapPluginAreNotChecked() {
        assertEquals(2, stagingErrors(bill(1L, MON, "2", TUE, "2"), bill(2L, TUE, "1", WED, "0")).size());

        OverlapPlugin.EXCLUDED.add(VA_TYPE_ID);
        assertTrue(VaApplyExtHelper.onCalVaRepeat().getNeedNotCheckedOverlapVaTypes().contains(VA_TYPE_ID));
        assertTrue(stagingErrors(bill(1L, MON, "2", TUE, "2"), bill(2L, TUE, "1", WED, "0")).isEmpty());
    }
}
