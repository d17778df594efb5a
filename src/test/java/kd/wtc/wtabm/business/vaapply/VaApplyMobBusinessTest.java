/*
 * Tests VaApplyMobBusiness, the logic behind the mobile leave forms, by building bills and views
 * in memory and calling one business method at a time. Helpers create reference records, bills
 * with entry rows and a view whose card entry has a focused row. Setter methods read and write
 * that focused row, and checks report through the event's cancel flag and the view's tips, errors
 * and confirm boxes. Records saved through HRBaseServiceHelper are what the business reads back
 * for types, attachments, stored statuses, archive versions and locks, so most tests save records
 * first and then call the method.
 */
package kd.wtc.wtabm.business.vaapply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.AbstractFormView;
import kd.bos.form.AbstractFormView.ConfirmBox;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.example.VaApplyExample;
import kd.wtc.wtbs.common.helper.WTCScaleCommonHelper;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;

class VaApplyMobBusinessTest {

    /**
     * Current user id. The lock tests and setSubmit compare their results against it.
     */
    private static final long USER = 7001L;

    /**
     * The business object is taken from getInstance and is shared by every test in the class.
     */
    private final VaApplyMobBusiness biz = VaApplyMobBusiness.getInstance();

    @BeforeEach
    void clearStore() {
        // Runs before each test. It calls clearAll, sets the current user and passes two nulls to
        // the scale helper, so tests that save records or read the user start from the same state.
        HRBaseServiceHelper.clearAll();
        RequestContext.get().setCurrUserId(USER);
        WTCScaleCommonHelper.configure(null, null);
    }

    /**
     * Builds a reference record with id, a number made from entity name plus id (for example
     * "wtbd_vacationtype11") and a display name. Tests use these as vacation types, people and
     * breast-day types.
     */
    private static DynamicObject record(String entity, long id, String name) {
        DynamicObject dy = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        dy.set("id", id);
        dy.set("number", entity + id);
        dy.set("name", name);
        return dy;
    }

    private static DynamicObject bill(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    /**
     * Adds one entry row with the same method on both ends. The dates are parsed by the business's
     * own parser. The row is returned so a test can set more fields on it.
     */
    private static DynamicObject addRow(DynamicObject bill, DynamicObject type, String start, String end, String method) {
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("entryvacationtype", type);
        row.set("entrystartdate", date(start));
        row.set("entryenddate", date(end));
        row.set("entrystartmethod", method);
        row.set("entryendmethod", method);
        return row;
    }

    private static Date date(String text) {
        // Parsing through transferString2Date keeps expected dates equal to the values the
        // business writes.
        return VaApplyMobBusiness.getInstance().transferString2Date(text);
    }

    /** Mobile view over the bill with its card entry focused on the given row. */
    private static AbstractFormView view(String formId, DynamicObject bill, int focusRow) {
        BillShowParameter sp = new BillShowParameter();
        sp.setFormId(formId);
        // The model wraps the test's own bill, so values the business writes through the view can
        // be read straight from the bill and row objects the test holds.
        AbstractFormView view = new AbstractFormView(bill.getDynamicObjectType().getName(), sp,
                new AbstractFormDataModel(bill));
        // The focused row is the row that the setters in the picker test write into; setting focus
        // to 1 leaves row 0 untouched.
        view.addControl(new CardEntry("entryentity")).getEntryState().setFocusRow(focusRow);
        return view;
    }

    private static BeforeDoOperationEventArgs args() {
        // Each call gives a fresh operation, so every check has its own cancel flag and option
        // variables.
        return new BeforeDoOperationEventArgs(new AbstractOperate());
    }

    // ---- picker lists ----

    @Test
    void queryVaApplyTypeListsRuleTypesOfTheOrgWithQuotaAndMarksCurrent() {
        // The seeded example supplies the org, rule, vacation type, policy and quota that the list
        // is built from.
        VaApplyExample.seed();
        // A second type is saved with enable "1" and status "C", yet the list below holds one
        // entry, so a type that is only in the store is not listed.
        DynamicObject foreign = record("wtbd_vacationtype", 4002L, "婚假");
        foreign.set("enable", "1");
        foreign.set("status", "C");
        new HRBaseServiceHelper("wtbd_vacationtype").save(new DynamicObject[] {foreign});
        DynamicObject vaBill = VaApplyExample.newBill(VaApplyExample.date("2024-03-04"), "2",
                VaApplyExample.date("2024-03-04"), "2");
        AbstractFormView view = view("wtabm_vaapply", vaBill, 0);

        List<Map<String, String>> types = biz.queryVaApplyType(view);
        assertEquals(1, types.size());
        Map<String, String> opt = types.get(0);
        assertEquals("事假", opt.get("text"));
        assertEquals(String.valueOf(VaApplyExample.VA_TYPE_ID), opt.get("id"));
        // "select" is "1" because the seeded bill's focused row already holds this type.
        assertEquals("1", opt.get("select"));
        assertEquals(String.valueOf(VaApplyExample.ATT_POLICY_ID), opt.get("formid"));
        assertEquals("B", opt.get("unit"));
        assertEquals("0.00", opt.get("minApplyTime"));
        assertEquals("true", opt.get("isdeduction"));
        // compareTo is used instead of equals so the quota matches whatever scale remaintime is
        // printed with.
        assertEquals(0, new BigDecimal(opt.get("remaintime")).compareTo(VaApplyExample.QUOTA_HOURS), opt.get("remaintime"));
        assertEquals("B", opt.get("remainunit"));

        // With the org cleared, the same call throws, and the message asks the user to choose the
        // attendance org first.
        vaBill.set("org", null);
        KDBizException ex = assertThrows(KDBizException.class, () -> biz.queryVaApplyType(view));
        assertEquals("请先选择考勤管理组织。", ex.getMessage());
    }

    @Test
    void querySpeMethAndChangEverListOptionsAndMarkCurrentValue() {
        DynamicObject late = record("wtbd_breastdaytype", 1010L, "晚到");
        DynamicObject custom = record("wtbd_breastdaytype", 1030L, "自定义");
        // Three breast-day types are stored, but the page cache at 200 lists only 1010 and 1030
        // (with a trailing comma), so only two options come back.
        new HRBaseServiceHelper("wtbd_breastdaytype").save(new DynamicObject[] {late, custom,
                record("wtbd_breastdaytype", 1020L, "早走")});
        DynamicObject annual = record("wtbd_vacationtype", 11L, "年假");
        DynamicObject sick = record("wtbd_vacationtype", 12L, "病假");
        DynamicObject original = bill("wtabm_vaapply");
        addRow(original, annual, "2024-03-04", "2024-03-04", "2");
        addRow(original, sick, "2024-03-05", "2024-03-05", "2");
        // Entry ids exist only after save, so the sick entry's id is read from the returned copy.
        original = new HRBaseServiceHelper("wtabm_vaapply").save(new DynamicObject[] {original})[0];
        long sickEntryId = original.getDynamicObjectCollection("entryentity").get(1).getLong("id");

        DynamicObject change = bill("wtabm_vaupdate");
        addRow(change, sick, "2024-03-05", "2024-03-05", "2").set("specialvamethod", custom);
        // Row 1 holds the annual type but points at the original sick entry, so the change-entry
        // picker marks the sick entry for it.
        addRow(change, annual, "2024-03-04", "2024-03-04", "2").set("entryparentid", sickEntryId);
        AbstractFormView view = view("wtabm_vaupdate", change, 0);
        view.getFormShowParameter().setCustomParam("changeId", original.getLong("id"));
        view.getPageCache().put("breastdaytypedata", "1010,1030,");

        List<Map<String, String>> methods = biz.querySpeMeth(view);
        assertEquals(2, methods.size());
        // The option order is not asserted, so the custom option is picked out by its id.
        Map<String, String> customOpt = methods.get(0).get("id").equals("1030") ? methods.get(0) : methods.get(1);
        Map<String, String> lateOpt = methods.get(0) == customOpt ? methods.get(1) : methods.get(0);
        assertEquals("自定义", customOpt.get("text"));
        assertEquals("1", customOpt.get("select"));
        assertEquals("晚到", lateOpt.get("text"));
        assertNull(lateOpt.get("select"));
        // Listing the methods also caches the focused row index as a string.
        assertEquals("0", view.getPageCache().get("focusRow"));

        ((CardEntry) view.getControl("entryentity")).getEntryState().setFocusRow(1);
        // The change-entry picker lists the entries of the bill named by changeId, each labelled
        // with its type name plus a fixed suffix. Only the entry whose id equals the focused row's
        // entryparentid gets "select" "1".
        List<Map<String, String>> entries = biz.queryChangEver(view);
        assertEquals(2, entries.size());
        for (Map<String, String> opt : entries) {
            boolean isSick = opt.get("id").equals(String.valueOf(sickEntryId));
            assertEquals(isSick ? "病假变更校验" : "年假变更校验", opt.get("text"));
            assertEquals(isSick ? "1" : null, opt.get("select"));
            assertTrue(opt.containsKey("formid"));
        }
    }

    // ---- picker results into the focused row ----

    @Test
    void pickerResultsAreWrittenIntoTheFocusedRow() {
        new HRBaseServiceHelper("wtbd_vacationtype").save(new DynamicObject[] {record("wtbd_vacationtype", 11L, "年假")});
        DynamicObject vaBill = bill("wtabm_vaapply");
        vaBill.getDynamicObjectCollection("entryentity").addNew();
        DynamicObject row = vaBill.getDynamicObjectCollection("entryentity").addNew();
        // Focus is on row 1, so row 0 serves as a control that none of the setters may touch
        // (checked at 272).
        AbstractFormView view = view("wtabm_vaapply", vaBill, 1);
        biz.getEntryClickRowData(view);

        // Only the id is passed, and the full type is loaded from the store, which is why its name
        // is readable through the dotted path.
        biz.setType("entryvacationtype", view, Collections.singletonMap("id", "11"));
        assertEquals("年假", row.getString("entryvacationtype.name"));

        Map<String, String> dates = new HashMap<>();
        dates.put("startdate", "2024-03-04 09:30");
        dates.put("enddate", "2024-03-05");
        // Start method "3" takes its time text from startdatestr. End method "1" gets the half-day
        // label checked at 247.
        dates.put("startmethod", "3");
        dates.put("endmethod", "1");
        dates.put("startdatestr", "03-04 09:30");
        biz.setSelectDates(view, dates);
        assertEquals(date("2024-03-04 09:30"), row.getDate("entrystartdate"));
        assertEquals(date("2024-03-05"), row.getDate("entryenddate"));
        assertEquals("03-04 09:30", row.getString("entrystarttimetext"));
        assertEquals("下半天", row.getString("entryendtimetext"));
        // The end date is also cached as epoch milliseconds in string form.
        assertEquals(String.valueOf(date("2024-03-05").getTime()), view.getPageCache().get("entryenddate"));

        VaLactationTimeStorage storage = new VaLactationTimeStorage();
        // Times are seconds of the day, for example 32400 / 3600 = 9 gives 09:00. The four values
        // are shown as "start-end;start-end".
        storage.setTimeStartOne(32400);
        storage.setTimeEndOne(43200);
        storage.setTimeStartTwo(46800);
        storage.setTimeEndTwo(64800);
        biz.setTimeFrame(view, storage);
        assertEquals("09:00-12:00;13:00-18:00", row.getString("timeframeshow"));
        // The whole storage object is also kept as JSON on the row, and it parses back with its
        // second start intact.
        assertEquals(46800, JSON.parseObject(row.getString("specialextjson"),
                VaLactationTimeStorage.class).getTimeStartTwo());

        Map<String, String> changed = new HashMap<>();
        changed.put("id", "555");
        changed.put("text", "年假变更校验");
        // The picked id is stored as a long parent entry id and the text as the displayed change
        // entry.
        biz.setChangEver(view, changed);
        assertEquals(555L, row.getLong("entryparentid"));
        assertEquals("年假变更校验", row.getString("changever"));

        // Id "0" clears the type, and an empty map clears the dates together with their time text.
        biz.setType("entryvacationtype", view, Collections.singletonMap("id", "0"));
        biz.setSelectDates(view, Collections.emptyMap());
        assertNull(row.get("entryvacationtype"));
        assertNull(row.get("entrystartdate"));
        assertNull(row.get("entrystarttimetext"));
        assertNull(vaBill.getDynamicObjectCollection("entryentity").get(0).get("entryparentid"));
    }

    @Test
    void dateTextInNoKnownFormatIsRejected() {
        // Text that matches none of the accepted patterns throws, and the message quotes the
        // input.
        KDBizException ex = assertThrows(KDBizException.class, () -> biz.transferString2Date("04.03.2024 x"));
        assertEquals("日期格式化错误：04.03.2024 x。", ex.getMessage());
    }

    // ---- display formatting ----

    @Test
    void approvalPageShowsTimesTotalsAndHeader() {
        DynamicObject annual = record("wtbd_vacationtype", 11L, "年假");
        DynamicObject sick = record("wtbd_vacationtype", 12L, "病假");
        DynamicObject vaBill = bill("wtabm_vaapply");
        vaBill.set("personid", record("hrpi_person", 5L, "张三"));
        // Row r0 is a whole day counted in day unit "A", r1 is timed (method "3") in hour unit
        // "B", and r2 ends with method "0".
        DynamicObject r0 = addRow(vaBill, annual, "2024-03-04", "2024-03-04", "2");
        r0.set("entryunit", "A");
        r0.set("entryvatimeday", new BigDecimal("1"));
        DynamicObject r1 = addRow(vaBill, sick, "2024-03-05 10:00", "2024-03-05 12:30", "3");
        r1.set("entryunit", "B");
        r1.set("entryvatimehour", new BigDecimal("2.5"));
        DynamicObject r2 = addRow(vaBill, annual, "2024-03-06", "2024-03-06", "0");
        r2.set("entryunit", "A");
        r2.set("entryvatimeday", new BigDecimal("0.5"));
        AbstractFormView view = view("wtabm_vaapplyappro", vaBill, 0);
        Container flex = view.addControl(new Container("vasumflex"));
        Label header = view.addControl(new Label("billheader"));

        biz.setApproEntity(vaBill, view.getModel());
        assertEquals("全天", r0.getString("entrystarttimetext"));
        // Timed rows show the clock time with a leading space and no date.
        assertEquals(" 10:00", r1.getString("entrystarttimetext"));
        assertEquals(" 12:30", r1.getString("entryendtimetext"));
        assertEquals("上半天", r2.getString("entryendtimetext"));
        // Durations print with six decimals followed by the unit word for day or hour.
        assertEquals("1.000000天", r0.getString("entryapplytimetext"));
        assertEquals("2.500000小时", r1.getString("entryapplytimetext"));
        // seqtext is the row index plus one: r2 at index 2 shows 3.
        assertEquals(3, r2.getInt("seqtext"));

        biz.setVaApproInfo(vaBill, view, 1);
        // Calling twice still leaves two panels, so a repeat call replaces the summary panels
        // instead of adding to them.
        biz.setVaApproInfo(vaBill, view, 1);
        // With 1 as the last argument, the header is the person's name followed by the change-bill
        // title.
        assertEquals("张三的休假变更单", header.getText());
        assertEquals(2, flex.getItems().size());
        StringBuilder labels = new StringBuilder();
        for (Map<String, Object> panel : flex.getItems()) {
            assertTrue(String.valueOf(panel.get("key")).startsWith("detvatotaltime"));
            labels.append(((Map<?, ?>) ((List<?>) panel.get("items")).get(0)).get("name")).append('|');
        }
        // Totals are summed per type: annual rows give 1 + 0.5 = 1.5 days, and the sick row gives
        // 2.5 hours.
        assertTrue(labels.toString().contains("年假天数：1.500000"), labels.toString());
        assertTrue(labels.toString().contains("病假小时数：2.500000"), labels.toString());
        assertTrue(view.getUpdatedViews().contains("entryentity"));
    }

    @Test
    void entryCardHeaderIsNumberedForSeveralRowsAndHiddenForOne() {
        DynamicObject annual = record("wtbd_vacationtype", 11L, "年假");
        DynamicObject vaBill = bill("wtabm_vaapply");
        DynamicObject r0 = addRow(vaBill, annual, "2024-03-04", "2024-03-04", "2");
        DynamicObject r1 = addRow(vaBill, annual, "2024-03-05", "2024-03-05", "2");
        AbstractFormView view = view("wtabm_vaapply", vaBill, 0);
        CardEntry card = view.getControl("entryentity");

        biz.showEntryCardHeader(view);
        // With two rows, the card head is shown and rows are named with the base title plus index
        // + 1.
        assertEquals(Boolean.TRUE, card.getChildVisible(0, "cardentryheadflex"));
        assertEquals("休假明细2", r1.getString("billentryname"));

        view.getModel().deleteEntryRow("entryentity", 1);
        biz.showEntryCardHeader(view);
        // After one row is deleted, the head is hidden and the row name becomes empty.
        assertEquals(Boolean.FALSE, card.getChildVisible(0, "cardentryheadflex"));
        assertEquals("", r0.getString("billentryname"));
    }

    // ---- pre-operation checks ----

    @Test
    void attachmentCountIsHandedToTheOperation() {
        DynamicObject vaBill = bill("wtabm_vaapply");
        vaBill.set("id", 900L);
        AbstractFormView view = view("wtabm_vaapply", vaBill, 0);
        view.addControl(new AttachmentPanel("attachmentpanel"));
        BeforeDoOperationEventArgs none = args();
        // This check runs before any attachment exists, and its recorded count stays "0" after
        // attachments are added later.
        biz.validateAttachment(none, view);
        for (int i = 0; i < 2; i++) {
            DynamicObject att = bill("bos_attachment");
            // An attachment is counted for the bill when finterid equals the bill id in string
            // form and fbilltype equals the form's entity.
            att.set("finterid", "900");
            att.set("fbilltype", "wtabm_vaapply");
            new HRBaseServiceHelper("bos_attachment").save(new DynamicObject[] {att});
        }
        BeforeDoOperationEventArgs two = args();
        biz.validateAttachment(two, view);
        // The count reaches the operation as the string option variable ATTACHMENT_COUNT.
        assertEquals("0", ((AbstractOperate) none.getSource()).getOption().getVariableValue("ATTACHMENT_COUNT"));
        assertEquals("2", ((AbstractOperate) two.getSource()).getOption().getVariableValue("ATTACHMENT_COUNT"));
    }

    @Test
    void changedAttFileVersionStopsTheSubmitWithAConfirmBox() {
        VaApplyExample.seed();
        DynamicObject vaBill = VaApplyExample.newBill(date("2024-03-04"), "2", date("2024-03-04"), "2");
        vaBill.set("attfilebasef7", VaTestData.load("wtp_attfilebase", VaApplyExample.ATTFILE_BOID));
        AbstractMobFormPlugin plugin = new AbstractMobFormPlugin();
        plugin.setView(view("wtabm_vaapply", vaBill, 0));
        AbstractFormView view = (AbstractFormView) plugin.getView();
        // While the bill's archive is still the current version, the check returns true and opens
        // no confirm box.
        assertTrue(biz.handleCheckAttFileVersion(plugin, "submit"));
        assertTrue(view.getConfirms().isEmpty());

        DynamicObject old = VaTestData.load("wtp_attfilebase", VaApplyExample.ATTFILE_BOID);
        old.set("iscurrentversion", false);
        // The newer version shares boid with the old one, and the old one is marked not current,
        // so the check switches the bill to id 3002.
        DynamicObject newer = VaTestData.load("wtp_attfilebase", VaApplyExample.ATTFILE_BOID);
        newer.set("id", 3002L);
        new HRBaseServiceHelper("wtp_attfilebase").save(new DynamicObject[] {old, newer});
        assertFalse(biz.handleCheckAttFileVersion(plugin, "submit"));
        assertEquals(3002L, vaBill.getLong("attfilebasef7.id"));
        ConfirmBox box = view.getConfirms().get(0);
        assertEquals("最新档案版本已发生变更，请确认。", box.message);
        assertEquals("CONFIRM_TYPE_ATT_VERSION", box.callBackId);
        assertEquals("我知道了", box.btnNames.get(MessageBoxResult.OK.getValue()));
        // The confirm box carries the operation key as its custom value, so its callback knows
        // which operation was stopped.
        assertEquals("submit", box.customValue);

        // With a boid that matches no stored record, the check opens a second box and clears both
        // archive fields on the bill.
        vaBill.getDynamicObject("attfilebasef7").set("boid", 9999L);
        assertFalse(biz.handleCheckAttFileVersion(plugin, "submit"));
        assertEquals(2, view.getConfirms().size());
        assertNull(vaBill.get("attfilebasef7"));
        assertNull(vaBill.get("attfile"));
    }

    @Test
    void validateMustInputPassesFilledBillAndCancelsOnFirstMissingValue() {
        DynamicObject annual = record("wtbd_vacationtype", 11L, "年假");
        DynamicObject vaBill = bill("wtabm_vaapply");
        DynamicObject row = addRow(vaBill, annual, "2024-03-04", "2024-03-04", "2");
        row.set("vareasoncheck", true);
        row.set("entryreason", "看病");
        // With both handover fields filled, the passing check leaves isneedhand true on the bill.
        vaBill.set("handperson", "李四");
        vaBill.set("handreason", "交接工作");
        AbstractFormView view = view("wtabm_vaapply", vaBill, 0);
        BeforeDoOperationEventArgs ok = args();
        assertTrue(biz.validateMustInput(ok, view));
        assertFalse(ok.isCancel());
        assertTrue(vaBill.getBoolean("isneedhand"));

        // The changes add up, so each expected message shows the order of the checks: dates are
        // checked before the type, and the type before the reason. A reason of only spaces counts
        // as missing because vareasoncheck is true.
        assertMustInputFails(view, "请填写“休假原因”。", () -> row.set("entryreason", "  "));
        assertMustInputFails(view, "请选择“休假类型”。", () -> row.set("entryvacationtype", null));
        assertMustInputFails(view, "请选择“日期范围”。", () -> row.set("entryenddate", null));
    }

    /**
     * Applies one change, runs the check on a fresh event and expects false, a cancelled event and
     * the given message as the newest tip.
     */
    private void assertMustInputFails(AbstractFormView view, String message, Runnable change) {
        change.run();
        BeforeDoOperationEventArgs evt = args();
        assertFalse(biz.validateMustInput(evt, view));
        assertTrue(evt.isCancel());
        List<String> tips = view.getTipNotifications();
        assertEquals(message, tips.get(tips.size() - 1));
    }

    @Test
    void billStatusCheckCancelsWhenStoredStatusForbidsTheOperation() {
        // The status is read from the stored bill by id, not from the form. The form says "A"
        // while the store says "G".
        DynamicObject stored = bill("wtabm_vaapply");
        stored.set("billstatus", "G");
        stored = new HRBaseServiceHelper("wtabm_vaapply").save(new DynamicObject[] {stored})[0];
        DynamicObject onForm = bill("wtabm_vaapply");
        onForm.set("id", stored.getLong("id"));
        onForm.set("billstatus", "A");
        AbstractFormView view = view("wtabm_vaapply", onForm, 0);

        BeforeDoOperationEventArgs modify = args();
        biz.billStatusCheck("modify", onForm, modify, view);
        BeforeDoOperationEventArgs delete = args();
        biz.billStatusCheck("delete", onForm, delete, view);
        assertFalse(modify.isCancel());
        // With stored status "G", modify goes ahead while delete is cancelled with the message
        // that only temp-saved data can be deleted.
        assertTrue(delete.isCancel());
        assertEquals(Collections.singletonList("只允许删除暂存的数据。"), view.getTipNotifications());

        // After the stored status is changed to "B", both submit and modify are cancelled. Tips
        // pile up, so their messages are at indexes 1 and 2.
        stored.set("billstatus", "B");
        new HRBaseServiceHelper("wtabm_vaapply").save(new DynamicObject[] {stored});
        BeforeDoOperationEventArgs submit = args();
        biz.billStatusCheck("submit", onForm, submit, view);
        BeforeDoOperationEventArgs modify2 = args();
        biz.billStatusCheck("modify", onForm, modify2, view);
        assertTrue(submit.isCancel());
        assertTrue(modify2.isCancel());
        assertEquals("只有暂存或待重新提交的单据才允许提交。", view.getTipNotifications().get(1));
        assertEquals("只有暂存或待重新提交的单据才允许修改。", view.getTipNotifications().get(2));
    }

    @Test
    void billStatusCheckCancelsWhenBillIsGoneFromStore() {
        DynamicObject onForm = bill("wtabm_vaapply");
        onForm.set("id", 424242L);
        AbstractFormView view = view("wtabm_vaapply", onForm, 0);
        BeforeDoOperationEventArgs evt = args();
        biz.billStatusCheck("submit", onForm, evt, view);
        assertTrue(evt.isCancel());
        // A bill id that is missing from the store cancels the operation and reports through error
        // notifications, not tips.
        assertEquals(Collections.singletonList("数据已不存在，请刷新页面。"), view.getErrorNotifications());
    }

    // ---- navigation, locks ----

    private static DynamicObject lock(long objectId, String entity, long user) {
        // A modify lock record. objectid is stored as a string, and the user is stored as a long.
        DynamicObject lock = bill("bos_datalock");
        lock.set("objectid", String.valueOf(objectId));
        lock.set("operationkey", "modify");
        lock.set("entitykey", entity);
        lock.set("user", user);
        return lock;
    }

    @Test
    void currentUserLockIsFoundAndReleasedOthersKept() {
        HRBaseServiceHelper locks = new HRBaseServiceHelper("bos_datalock");
        locks.save(new DynamicObject[] {lock(900L, "wtabm_vaapply", USER), lock(901L, "wtabm_vaapply", 8002L)});
        // A lock counts only when the object id, the entity key and the user all match, so a
        // different entity or another user's lock is not found.
        assertTrue(biz.currentUserHasMutex(900L, "wtabm_vaapply"));
        assertFalse(biz.currentUserHasMutex(900L, "wtabm_vaapplyself"));
        assertFalse(biz.currentUserHasMutex(901L, "wtabm_vaapply"));

        // The other user's lock on 901 survives this call, leaving exactly one record after 900 is
        // released.
        biz.releaseMutexIfIsCurrentUser(901L, "wtabm_vaapply");
        biz.releaseMutex(900L, "wtabm_vaapply");
        assertFalse(biz.currentUserHasMutex(900L, "wtabm_vaapply"));
        assertEquals(1, locks.query("id", null).length);
    }

    @Test
    void navigationOpensChangeFormAfterReleasingOwnLock() {
        new HRBaseServiceHelper("bos_datalock").save(new DynamicObject[] {lock(900L, "wtabm_vaapplyself", USER)});
        DynamicObject vaBill = bill("wtabm_vaapplyself");
        vaBill.set("id", 900L);
        // Apply type radio "0" is the only setting on this bill before the three navigation calls.
        vaBill.set("applytyperadio", "0");
        AbstractFormView view = view("wtabm_vaapplyself", vaBill, 0);

        biz.showVaUpdateAppro(view);
        biz.showFeedBackPage(view);
        biz.openHomePage(view);
        // By the end of the three calls, the user's own lock on 900 is gone.
        assertFalse(biz.currentUserHasMutex(900L, "wtabm_vaapplyself"));
        List<FormShowParameter> shown = view.getShownForms();
        // Forms are shown in call order: the change approval with pkId, then the feedback page
        // naming the change application and its target form, then the mobile home page.
        assertEquals("wtabm_vaupdateappro_self", shown.get(0).getFormId());
        assertEquals(900L, shown.get(0).getCustomParam("pkId"));
        assertEquals("休假变更申请", shown.get(1).getCustomParam("applyName"));
        assertEquals("wtabm_vaupdateappro_self", shown.get(1).getCustomParam("targetFormId"));
        assertEquals("wtss_mobilehomepage", shown.get(2).getFormId());
    }

    // ---- save / submit helpers ----

    @Test
    void refreshApplyTimesRecomputesTheRowDuration() {
        VaApplyExample.seed();
        // Both ends use timed method "3". The five-hour span gives 4 hours, so one hour of it is
        // not counted under the seeded data.
        DynamicObject vaBill = VaApplyExample.newBill(VaApplyExample.date("2024-03-04 10:00"), "3",
                VaApplyExample.date("2024-03-04 15:00"), "3");
        AbstractFormView view = view("wtabm_vaapply", vaBill, 0);
        biz.refreshApplyTimes(view);
        DynamicObject row = vaBill.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(0, new BigDecimal("4").compareTo(row.getBigDecimal("entryvatimehour")), row.toString());
        assertEquals("B", row.getString("entryunit"));
    }

    @Test
    void billNumberAndSubmitterAreWrittenOnTheBill() {
        DynamicObject vaBill = bill("wtabm_vaapply");
        // The number is written into the given field and also returned, and a second bill receives
        // a different number.
        String first = biz.generateOneCodeRule("billno", "wtabm_vaapply", vaBill);
        assertEquals(first, vaBill.getString("billno"));
        DynamicObject other = bill("wtabm_vaapply");
        assertFalse(first.equals(biz.generateOneCodeRule("billno", "wtabm_vaapply", other)));

        AbstractFormView view = view("wtabm_vaapply", vaBill, 0);
        // The submitter is the current user, and the submit date is checked to be within one
        // minute of the clock.
        biz.setSubmit(view);
        assertEquals(USER, vaBill.getLong("submitter"));
        assertTrue(Math.abs(vaBill.getDate("submitdate").getTime() - System.currentTimeMillis()) < 60000L);
    }
}
