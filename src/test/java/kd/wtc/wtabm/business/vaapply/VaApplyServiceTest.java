/*
 * Exercises VaApplyService against a leave bill page: opening the row editors, writing an edited
 * row back, building display texts and totals, showing the leave policy, narrowing selectable
 * leave types, refusing or opening a change, quota detail, the disposable flag and the API input
 * checks. Before each test the example data is seeded and a page bill is built with one whole-day
 * row over 2024-03-05..06 worth 16 h. That bill is bound to a view in EDIT status that has an
 * entryentity grid. Tests call the service with that view or bill and read back the forms the view
 * was asked to show, its controls and the bill's fields. The helpers saveBill, addType and
 * setRuleFlag write stored records, so they change what later service calls in the same test load.
 */
package kd.wtc.wtabm.business.vaapply;

import static kd.wtc.wtabm.business.vaapply.VaTestData.BILL_ID;
import static kd.wtc.wtabm.business.vaapply.VaTestData.ROW_ID;
import static kd.wtc.wtabm.business.vaapply.VaTestData.billView;
import static kd.wtc.wtabm.business.vaapply.VaTestData.load;
import static kd.wtc.wtabm.business.vaapply.VaTestData.pageBill;
import static kd.wtc.wtabm.example.VaApplyExample.ATTFILE_BOID;
import static kd.wtc.wtabm.example.VaApplyExample.PERSON_ID;
import static kd.wtc.wtabm.example.VaApplyExample.RULE_ID;
import static kd.wtc.wtabm.example.VaApplyExample.VA_TYPE_ID;
import static kd.wtc.wtabm.example.VaApplyExample.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.form.AbstractFormView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.field.ComboItem;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtabm.business.helper.validate.VaBillValidateErrorInfo;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo;
import kd.wtc.wtabm.example.VaApplyExample;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyDayTime;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;

class VaApplyServiceTest {

    /**
     * The bill behind the view; tests change its rows directly and then pass only the view, so the
     * service must see this same object through the view's model.
     */
    private DynamicObject bill;
    /**
     * Form view over the bill; shown forms, tip notifications, page cache and control visibility
     * are recorded on it and asserted by the tests.
     */
    private AbstractFormView view;

    @BeforeEach
    void seed() {
        // Seeds the example records (leave type, leave rule, attendance file, quota, policy) that
        // the loads and the service read.
        VaApplyExample.seed();
        // 2024-03-05 .. 03-06 (Tue-Wed), whole days, 16 h
        bill = pageBill(date("2024-03-05"), "2", date("2024-03-06"), "2", 16);
        view = billView(bill, OperationStatus.EDIT);
        // The grid is registered here because the quota test reads the operation items hidden on
        // it; without it getControl("entryentity") would have nothing to return.
        view.addControl(new EntryGrid("entryentity"));
    }

    /**
     * Stores the bill through the wtabm_vaapply helper so that a later lookup by BILL_ID, as
     * couldChange(Object, ...) does, finds it.
     */
    private static DynamicObject saveBill(DynamicObject bill) {
        return new HRBaseServiceHelper("wtabm_vaapply").save(new DynamicObject[]{bill})[0];
    }

    /**
     * Clones the example leave type under a new id, number and name ("假" + number), then appends a
     * row for it to the example leave rule. That row uses the example base set and the example
     * change set only when withChangeSet is true. The rule is reloaded and saved on each call, so
     * two calls leave two extra rule rows. Returns the id it was given.
     */
    private static long addType(long id, String number, boolean withChangeSet) {
        DynamicObject type = load("wtbd_vacationtype", VA_TYPE_ID);
        type.set("id", id);
        type.set("number", number);
        type.set("name", "假" + number);
        new HRBaseServiceHelper("wtbd_vacationtype").save(new DynamicObject[]{type});
        DynamicObject rule = load("wtp_varule", RULE_ID);
        DynamicObject row = rule.getDynamicObjectCollection("entryentity").addNew();
        row.set("vatype", load("wtbd_vacationtype", id));
        row.set("baseset", load("wtp_vabaseset", VaApplyExample.BASE_SET_ID));
        // A null change set gives a type that is in the rule but has no change settings, which
        // couldChange reports as canNotChange.
        row.set("vachangesetid", withChangeSet ? load("wtp_vachangeset", VaApplyExample.CHANGE_SET_ID) : null);
        new HRBaseServiceHelper("wtp_varule").save(new DynamicObject[]{rule});
        return id;
    }

    private static void setRuleFlag(String field, Object value) {
        DynamicObject rule = load("wtp_varule", RULE_ID);
        // Only the first rule row is touched, which is the row the example leave type uses; rows
        // added by addType keep their values.
        rule.getDynamicObjectCollection("entryentity").get(0).set(field, value);
        new HRBaseServiceHelper("wtp_varule").save(new DynamicObject[]{rule});
    }

    private static List<String> messages(BillResponse response) {
        // Asserting failure first means a test that expects a refusal fails here if the service
        // accepted the change, instead of comparing an unrelated message list.
        assertFalse(response.isSuccess());
        return response.getMessage();
    }

    @Test
    void editorPagesCarryTheRow() {
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").get(0);
        // two half-hour detail rows on one day are grouped into one day for the editor
        for (String start : new String[]{"2024-03-05 09:00", "2024-03-05 16:00"}) {
            // Each detail is 0.5 h, and 0.0625 day is that half hour on an 8 h day; both fall on
            // 03-05, so the editor is expected to show one day of 1 h.
            DynamicObject detail = row.getDynamicObjectCollection("vadetailentry").addNew();
            detail.set("vaentrydate", date("2024-03-05"));
            detail.set("vaentrystarttime", date(start));
            detail.set("vaentryapplytimehour", new BigDecimal("0.5"));
            detail.set("vaentryapplytimeday", new BigDecimal("0.0625"));
        }
        // The edit page is opened before the add page, so getShownForms() holds them at index 0
        // and 1 in that order.
        VaApplyService.showEditPage(view, null);
        VaApplyService.showAddNewPage(view, null);

        FormShowParameter edit = view.getShownForms().get(0);
        assertEquals("wtabm_vainfo", edit.getFormId());
        assertEquals(OperationStatus.EDIT, edit.getStatus());
        assertEquals("editrow", edit.getCloseCallBack().getActionId());
        // The editor receives the row as a Base64-serialized VaInfoVo under VA_INFO_VO, carrying
        // the row id, leave type, file and the 16 h total.
        VaInfoVo vo = SerializationUtils.deSerializeFromBase64((String) edit.getCustomParam("VA_INFO_VO"));
        assertEquals(ROW_ID, vo.getId());
        assertEquals(VA_TYPE_ID, vo.getVacationType());
        assertEquals(ATTFILE_BOID, vo.getAttFileBoid());
        assertEquals(0, new BigDecimal(16).compareTo(vo.getEntryVaTimeHour()));
        assertEquals(1, vo.getDetailList().size());
        assertEquals(0, BigDecimal.ONE.compareTo(vo.getDetailList().get(0).getApplyTimeHour()));

        FormShowParameter add = view.getShownForms().get(1);
        assertEquals("newentry", add.getCloseCallBack().getActionId());
        assertEquals(OperationStatus.ADDNEW, add.getStatus());
        // With one existing row, the add page is told to append at index 1.
        assertEquals(1, ((VaInfoVo) SerializationUtils.deSerializeFromBase64((String) add.getCustomParam("VA_INFO_VO"))).getRowIndex());

        // The single-row page is shown after applytyperadio is set to "0" and ischange to true. It
        // opens inside the single_flex container in EDIT status, and its page id is kept in the
        // page cache under singlePageId.
        bill.set("applytyperadio", "0");
        bill.set("ischange", true);
        VaApplyService.showSinglePageInContainer(view);
        FormShowParameter single = view.getShownForms().get(2);
        assertEquals("wtabm_vainfosingle", single.getFormId());
        assertEquals(ShowType.InContainer, single.getOpenStyle().getShowType());
        assertEquals("single_flex", single.getOpenStyle().getTargetKey());
        assertEquals(OperationStatus.EDIT, single.getStatus());
        assertEquals(single.getPageId(), view.getPageCache().get("singlePageId"));
    }

    @Test
    void editedRowIsWrittenBackWithDetailsAndSplits() {
        // A 3 h stay on 2024-03-07 09:00-12:00 with start and end method "3" and unit "B"; 0.375
        // day is 3 h over 8 h.
        VaInfoVo vo = new VaInfoVo();
        vo.setVacationType(VA_TYPE_ID);
        vo.setUnit("B");
        vo.setStartMethod("3");
        vo.setEndMethod("3");
        vo.setStartDate(date("2024-03-07 09:00"));
        vo.setEndDate(date("2024-03-07 12:00"));
        vo.setOwnDate(date("2024-03-07"));
        vo.setEntryVaTimeHour(new BigDecimal(3));
        vo.setEntryVaTimeDay(new BigDecimal("0.375"));
        VaDetailItemPreviewVo item = new VaDetailItemPreviewVo().setDate(date("2024-03-07")).setStartTime(vo.getStartDate())
                .setEndTime(vo.getEndDate()).setDateTypeId(VaApplyExample.WORKDAY_TYPE_ID).setApplyTimeHour(new BigDecimal(3))
                .setApplyTimeDay(new BigDecimal("0.375")).setUnit("B").setRowSeq(1);
        vo.setDetailList(new ArrayList<>(Collections.singletonList(new VaDetailPreviewVo().setDate(date("2024-03-07"))
                .setItemVos(new ArrayList<>(Collections.singletonList(item))))));
        BillApplyDayTime day = new BillApplyDayTime();
        day.setRosterDate(date("2024-03-07"));
        day.setValHour(new BigDecimal(3));
        day.setValDay(new BigDecimal("0.375"));
        BillApplyTimeResult time = new BillApplyTimeResult("B", new BigDecimal(3), new BigDecimal("0.375"));
        time.setDayTimeDetails(new ArrayList<>(Collections.singletonList(day)));
        vo.setTimeResult(time);

        // Appends after the seeded row, so the new row is index 1. The row takes the id of the vo,
        // and its type name is resolved from the type id. Method "3" texts are formatted as
        // "yyyy-MM-dd HH:mm", and a date-split row is added per day of the time result, keyed by
        // that id.
        VaApplyService.addEntryRow(view, vo);

        DynamicObject row = bill.getDynamicObjectCollection("entryentity").get(1);
        assertEquals(vo.getId(), row.getLong("id"));
        assertEquals("事假", row.getString("entryvacationtype.name"));
        assertEquals(0, new BigDecimal(3).compareTo(row.getBigDecimal("entryapplytime")));
        assertEquals("2024-03-07 09:00", row.getString("entrystarttimetext"));
        assertEquals("2024-03-07 12:00", row.getString("entryendtimetext"));
        assertEquals("工作日", row.getDynamicObjectCollection("vadetailentry").get(0).getString("vaentrydatetype.name"));
        List<DynamicObject> splits = bill.getDynamicObjectCollection("datesplitentry");
        // One split row in total: the only day given in the time result is 03-07, and the seeded
        // row brings none.
        assertEquals(1, splits.size());
        assertEquals(vo.getId(), splits.get(0).getLong("vaentryid"));
        assertEquals(0, new BigDecimal(3).compareTo(splits.get(0).getBigDecimal("splittimehour")));

        // The same vo is sent back as row 1 with start method "0" and end method "1" over
        // 03-07..03-08. The texts become the date followed directly by 上半天 or 下半天, without the
        // space that setDateStr puts in below.
        vo.setRowIndex(1);
        vo.setStartMethod("0");
        vo.setEndMethod("1");
        vo.setStartDate(date("2024-03-07"));
        vo.setEndDate(date("2024-03-08"));
        // the editor's own record: its values are written into the row
        DynamicObject edited = new DynamicObject(EntityMetadataCache.getDataEntityType("wtabm_vainfo"));
        edited.set("entryreason", "陪同就医");
        // Fields of the editor's own record, here entryreason, are copied onto the bill row by
        // modifyEntryRow.
        vo.setDynamicObjectBase64(SerializationUtils.serializeToBase64(edited));
        VaApplyService.modifyEntryRow(view, vo);
        assertEquals("陪同就医", row.getString("entryreason"));
        assertEquals("2024-03-07上半天", row.getString("entrystarttimetext"));
        assertEquals("2024-03-08下半天", row.getString("entryendtimetext"));
        // The split count stays at one, so modifying a row replaces its split rows instead of
        // adding to them.
        assertEquals(1, bill.getDynamicObjectCollection("datesplitentry").size());
    }

    @Test
    void displayTextsTotalsAndBillRange() {
        // the half-day row comes first in the bill but starts last
        DynamicObject first = bill.getDynamicObjectCollection("entryentity").get(0);
        // A morning-only row (methods "0"/"0") on 03-07 with 4 h and special type "A"; its JSON
        // carries offTimePerDay 1.5, which dealBreastfeedingLeave is expected to copy to
        // offtimeperday and make visible.
        DynamicObject half = VaApplyExample.newBill(date("2024-03-07"), "0", date("2024-03-07"), "0")
                .getDynamicObjectCollection("entryentity").get(0);
        VaTestData.setType(half, VA_TYPE_ID);
        VaTestData.setHours(half, 4);
        half.set("specialvatype", "A");
        half.set("specialextjson", "{\"offTimePerDay\":1.5}");
        bill.getDynamicObjectCollection("entryentity").add(0, half);
        view.addControl(new Label("sumstr"));
        VaApplyService service = new VaApplyService();

        // Runs the page refresh steps in sequence: row texts, the per-type summary label, the bill
        // start and end from the rows, the bill date strings, then the breastfeeding field.
        service.setEntryEntity(view);
        VaApplyService.summaryVaTypeTime(view);
        service.syncEntryTimeToMain(bill);
        VaApplyService.setDateStr(bill, true);
        VaApplyService.setDateStr(bill, false);
        service.dealBreastfeedingLeave(view);

        assertEquals("2024-03-07 上半天", half.getString("entrystarttimetext"));
        assertEquals("2024-03-05", first.getString("entrystarttimetext"));
        assertEquals("2024-03-06", first.getString("entryendtimetext"));
        assertEquals(0, new BigDecimal(16).compareTo(first.getBigDecimal("entryapplytime")));
        // Both rows use 事假, so the summary is 4 h + 16 h = 20 h, printed with six decimals and a
        // trailing space.
        assertEquals("事假小时数：20.000000 ", ((Label) view.getControl("sumstr")).getText());
        // The bill range is taken across rows, not from the first row: start 03-05 comes from the
        // second row and end 03-07 12:00 from the half-day row.
        assertEquals(date("2024-03-05"), bill.getDate("startdate"));
        assertEquals(date("2024-03-07 12:00"), bill.getDate("enddate"));
        assertEquals("2024-03-05", bill.getString("startdatestr"));
        assertEquals("2024-03-07 上半天", bill.getString("enddatestr"));
        assertEquals(0, new BigDecimal("1.5").compareTo(half.getBigDecimal("offtimeperday")));
        assertEquals(Boolean.TRUE, view.getVisible("offtimeperday"));
        // Maps each row index to the dates it covers: index 0 (the half-day row) to {03-07}, index
        // 1 to {03-05, 03-06}.
        Map<Integer, java.util.Set<java.util.Date>> days = service.getIndexAndDutyByVaDy(bill);
        assertEquals(Collections.singleton(date("2024-03-07")), days.get(0));
        assertEquals(new java.util.HashSet<>(Arrays.asList(date("2024-03-05"), date("2024-03-06"))), days.get(1));
    }

    @Test
    void policyOfUsedLeaveTypeIsShown() {
        Container flex = view.addControl(new Container("attpolicyflex"));
        RichTextEditor editor = view.addControl(new RichTextEditor("richtexteditorap"));
        // The example policy record gets HTML content for loadAttPolicy to find through the type
        // the bill row uses.
        DynamicObject policy = load("wtbd_attpolicy", VaApplyExample.ATT_POLICY_ID);
        policy.set("content", "<p>按小时扣减</p>");
        new HRBaseServiceHelper("wtbd_attpolicy").save(new DynamicObject[]{policy});

        // Expected result: the type name in bold followed by the policy paragraph restyled. The
        // editor is shown, lackpageflex is hidden and the policy container is expanded.
        VaApplyService.loadAttPolicy(view);

        assertEquals("<b style=\"line-height:40px;font-size:14px;color:#212121\">事假:</b>"
                + "<p style=\"line-height:20px;font-size:12px;color:#666666\">按小时扣减</p>", editor.getText());
        assertEquals(Boolean.TRUE, view.getVisible("richtexteditorap"));
        assertEquals(Boolean.FALSE, view.getVisible("lackpageflex"));
        assertFalse(flex.isCollapse());
    }

    @Test
    void selectableTypesNarrowToTheChangeSet() {
        // Two more types, both with the change set, are added to the rule. The change set is then
        // flagged iscloudchangetype, and the bill row is switched to VT-02.
        long second = addType(4002L, "VT-02", true);
        addType(4003L, "VT-03", true);
        DynamicObject changeSet = load("wtp_vachangeset", VaApplyExample.CHANGE_SET_ID);
        changeSet.set("iscloudchangetype", true);
        new HRBaseServiceHelper("wtp_vachangeset").save(new DynamicObject[]{changeSet});
        VaTestData.setType(bill.getDynamicObjectCollection("entryentity").get(0), second);
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr("wtam", "wtabm_vaapply");

        // With no bill and type 0 every type of the rule is returned, ordered by number
        // VT-01..VT-03. With the bill and its row id, VT-03 is left out.
        List<String> all = VaApplyService.getVaTypes(ATTFILE_BOID, null, 0L, attr).stream()
                .map(VaTypeSelectVo::getVaTypeNumber).collect(Collectors.toList());
        List<VaTypeSelectVo> change = VaApplyService.getVaTypes(ATTFILE_BOID, bill, ROW_ID, attr);
        // Combo items are built per bill row: the caption is the row's type name followed by 变更校验
        // and the value is the row id.
        List<ComboItem> items = VaApplyService.createComboItems(bill);

        assertEquals(Arrays.asList("VT-01", "VT-02", "VT-03"), all);
        assertEquals(Arrays.asList("VT-01", "VT-02"), change.stream().map(VaTypeSelectVo::getVaTypeNumber).collect(Collectors.toList()));
        assertEquals(VaApplyExample.ATT_POLICY_ID, change.get(0).getAttpolicyId());
        assertEquals("假VT-02变更校验", items.get(0).getCaption().getLocaleValue());
        assertEquals(String.valueOf(ROW_ID), items.get(0).getValue());
        // A row id the bill does not contain makes getVaTypes throw with queryVaTypeFail.
        KDBizException e = assertThrows(KDBizException.class, () -> VaApplyService.getVaTypes(ATTFILE_BOID, bill, 9L, attr));
        assertEquals(VaKDStringHelper.queryVaTypeFail(), e.getMessage());
    }

    @Test
    void changeOfAStoredBillOpensTheChangePage() {
        // The bill is stored first because both calls below look it up by BILL_ID instead of
        // receiving the object.
        saveBill(bill);

        BillResponse response = VaApplyService.couldChange((Object) BILL_ID, "wtabm_vaapply", "wtam");
        // The change page wtabm_vaupdate opens in ADDNEW status on a new main tab and receives the
        // parent bill id, person and attendance file as custom parameters.
        VaApplyService.showUpdateForm(BILL_ID, view);

        assertTrue(response.isSuccess(), String.valueOf(response.getMessage()));
        FormShowParameter change = view.getShownForms().get(0);
        assertEquals("wtabm_vaupdate", change.getFormId());
        assertEquals(OperationStatus.ADDNEW, change.getStatus());
        assertEquals(ShowType.MainNewTabPage, change.getOpenStyle().getShowType());
        assertEquals(BILL_ID, change.getCustomParam("parentid"));
        assertEquals(PERSON_ID, change.getCustomParam("personid"));
        assertEquals(ATTFILE_BOID, change.getCustomParam("attfilebasef7"));
        bill.set("ischange", true);
        // A bill already flagged ischange resolves to the self-service change form id.
        assertEquals("wtabm_vaupdateself", new VaApplyService().getFormId(bill));
    }

    @Test
    void changeIsRefusedWithItsMessage() {
        String vaName = UnifyBillEnum.VA.getDescriptionStr();
        // Each refusal is raised by setting one flag and clearing the previous one, so exactly one
        // reason applies per call and the message list has one entry.
        bill.set("ishavechange", true);
        assertEquals(Collections.singletonList(BillUnifyKDStringHelper.changeRepeat(BillTypeEnum.VACATIONBILL.getBillName())),
                messages(VaApplyService.couldChange(bill, "wtabm_vaapply", "wtam")));
        bill.set("ishavechange", false);
        bill.set("isnotleave", true);
        assertEquals(Collections.singletonList("该休假单不允许变更。"), messages(VaApplyService.couldChange(bill, "wtabm_vaapply", "wtam")));
        bill.set("isnotleave", false);
        // applytyperadio "1" stays set for the later checks; it only refuses on the self-service
        // page wtabm_vaapplyself in app wtss, while those checks use wtabm_vaapply in wtam.
        bill.set("applytyperadio", "1");
        assertEquals(Collections.singletonList("不可在本人申请页面变更他人为我申请的单据。"),
                messages(VaApplyService.couldChange(bill, "wtabm_vaapplyself", "wtss")));

        DynamicObject row = bill.getDynamicObjectCollection("entryentity").get(0);
        // A type that is in the rule but has no change set gives canNotChange, and a type in no
        // rule row (4009) gives notFindRuleCantChange.
        VaTestData.setType(row, addType(4002L, "VT-02", false));
        assertEquals(Collections.singletonList(VaKDStringHelper.canNotChange(vaName)),
                messages(VaApplyService.couldChange(bill, "wtabm_vaapply", "wtam")));
        DynamicObject unruled = load("wtbd_vacationtype", VA_TYPE_ID);
        unruled.set("id", 4009L);
        new HRBaseServiceHelper("wtbd_vacationtype").save(new DynamicObject[]{unruled});
        VaTestData.setType(row, 4009L);
        assertEquals(Collections.singletonList(VaKDStringHelper.notFindRuleCantChange(vaName)),
                messages(VaApplyService.couldChange(bill, "wtabm_vaapply", "wtam")));
    }

    @Test
    void quotaDetailOfTheCurrentRow() {
        // The quota page is opened for the current grid row, so row 0 is selected first.
        view.getModel().setEntryCurrentRowIndex("entryentity", 0);
        VaApplyService service = new VaApplyService();

        service.openQuotaInfoDetailForBillView(view);
        service.handleVisForQuota(view);

        FormShowParameter quota = view.getShownForms().get(0);
        assertEquals("wtabm_vaquotainfo", quota.getFormId());
        assertEquals(OperationStatus.VIEW, quota.getStatus());
        // The quota page gets a JSON array under QUOTA_INFO whose first item holds the granted
        // hours and the quota type name.
        JSONObject info = JSON.parseArray((String) quota.getCustomParam(VaApplyService.QUOTA_INFO)).getJSONObject(0);
        assertEquals(0, VaApplyExample.QUOTA_HOURS.compareTo(info.getBigDecimal("granted")));
        assertEquals("事假额度", info.getString("qtTypeName"));
        // showQuotaInfoDetail maps each row index to whether it has quota information; row 0 has
        // it while the rule row keeps a deduction rule.
        assertEquals(Collections.singletonMap(0, true), service.showQuotaInfoDetail(bill, view));
        // not in VIEW status: the quota button is hidden on every row
        assertEquals(Collections.singleton("quotainfodetail"),
                ((EntryGrid) view.getControl("entryentity")).getHiddenOperateItems("operationcolumnap1", 0));

        // Clearing the rule row's deduction rule leaves no quota to show: opening the page only
        // posts a tip, and row 0 maps to false.
        setRuleFlag("deductrule", null);
        service.openQuotaInfoDetailForBillView(view);
        assertEquals(Collections.singletonList("未查询到定额信息。"), view.getTipNotifications());
        assertEquals(Collections.singletonMap(0, false), service.showQuotaInfoDetail(bill, view));
    }

    @Test
    void disposableFlagFollowsTheRule() {
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").get(0);
        // The operator is built over an empty bill list with the wtam / wtabm_vaapply attributes
        // and is passed into resetBillEntryDisposable along with the bill.
        VaAutoOperator operator = new VaAutoOperator(new UnifyBillInfoContext(new ArrayList<>(), new UnifyBillApplyAttr("wtam", "wtabm_vaapply")));
        row.set("isdisposable", true);
        new VaApplyService().resetBillEntryDisposable(Collections.singletonList(bill), operator);
        // With isdisposable not set on the rule row, a row flag set to true is reset to false.
        assertFalse(row.getBoolean("isdisposable"));

        setRuleFlag("isdisposable", true);
        // A new operator is built after the rule flag is saved, before resetting the same bill
        // again.
        operator = new VaAutoOperator(new UnifyBillInfoContext(new ArrayList<>(), new UnifyBillApplyAttr("wtam", "wtabm_vaapply")));
        new VaApplyService().resetBillEntryDisposable(Collections.singletonList(bill), operator);
        assertTrue(row.getBoolean("isdisposable"));
    }

    @Test
    void apiChecksFillReferencesAndReportIllegalRows() {
        // Three bills that differ only in dates or ischange: good runs 03-05..06, bad starts on
        // 03-07 after its 03-06 end, and change is good flagged ischange.
        DynamicObject good = VaApplyExample.newBill(date("2024-03-05"), "2", date("2024-03-06"), "2");
        DynamicObject bad = VaApplyExample.newBill(date("2024-03-07"), "2", date("2024-03-06"), "2");
        DynamicObject change = VaApplyExample.newBill(date("2024-03-05"), "2", date("2024-03-06"), "2");
        change.set("ischange", true);
        VaApplyService service = new VaApplyService();

        // Errors are keyed by bill position in the list. Checking also fills the type, attendance
        // file and person references on a passing bill.
        Map<Integer, List<VaBillValidateErrorInfo>> errors = service.checkVaApplyTimeParams(Arrays.asList(good, bad));
        List<VaBillValidateErrorInfo> mustErrors = service.checkBillBaseMustInput(change);

        assertTrue(errors.get(0).isEmpty(), String.valueOf(errors.get(0)));
        assertEquals("事假", good.getDynamicObjectCollection("entryentity").get(0).getString("entryvacationtype.name"));
        assertEquals(ATTFILE_BOID, good.getLong("attfile.id"));
        assertEquals(PERSON_ID, good.getLong("personid.id"));
        // The bad bill gets one error, on entry 0, with code ENTRY_LEGAL and the
        // startTimeAfterEndTime text.
        assertEquals(1, errors.get(1).size());
        assertEquals(0L, errors.get(1).get(0).getEntryIndex());
        assertEquals("ENTRY_LEGAL", errors.get(1).get(0).getFailCode());
        assertEquals(VaKDStringHelper.startTimeAfterEndTime(), errors.get(1).get(0).getFailMsg());
        // The change bill gets one bill-level error, marked by entry index -1 and code BILL_MUST.
        // good, whose references were filled at the time check, gets none.
        assertEquals(1, mustErrors.size());
        assertEquals(-1L, mustErrors.get(0).getEntryIndex());
        assertEquals("BILL_MUST", mustErrors.get(0).getFailCode());
        assertTrue(service.checkBillBaseMustInput(good).isEmpty());
        // On a single day a start with method "1" after an end with method "0" is rejected.
        assertFalse(VaApplyService.validDateAndMethod(date("2024-03-07"), date("2024-03-07"), "1", "0"));
    }
}
