/*
 * Exercises VaInfoService, the logic behind the leave entry form that the leave bill page opens.
 * It covers filling the form from the bill row, lactation time ranges and their per-day details,
 * overlap checks against the bill's own rows and stored bills, the duration extension plugin, and
 * trial quota freezing. Before each test, the example data are seeded and a bill page is built in
 * edit status over a whole-day, two-day, 16-hour bill. The entry form is then opened through
 * VaApplyService, so its show parameter comes from the bill page, and it is linked back to that
 * page as its parent view. The static TimePlugin result is shared by all tests and cleared after
 * each one.
 */
package kd.wtc.wtabm.business.vaapply;

import static kd.wtc.wtabm.business.vaapply.VaTestData.ROW_ID;
import static kd.wtc.wtabm.business.vaapply.VaTestData.billView;
import static kd.wtc.wtabm.business.vaapply.VaTestData.load;
import static kd.wtc.wtabm.business.vaapply.VaTestData.pageBill;
import static kd.wtc.wtabm.example.VaApplyExample.ATTFILE_BOID;
import static kd.wtc.wtabm.example.VaApplyExample.PERSON_ID;
import static kd.wtc.wtabm.example.VaApplyExample.VA_TYPE_ID;
import static kd.wtc.wtabm.example.VaApplyExample.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.AbstractFormView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TimeRangeEdit;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtabm.business.spva.SpecialVaTimeDto;
import kd.sdk.wtc.wtabm.business.va.DayTimeDetail;
import kd.sdk.wtc.wtabm.business.va.OnCalVaApplyTimeEvent;
import kd.sdk.wtc.wtabm.business.va.VaApplyTimeCalExtPlugin;
import kd.sdk.wtc.wtabm.business.va.VaTimeResult;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoTimeFiledVo;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtabm.example.VaApplyExample;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.deduction.frozen.FrozenResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeEventEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeModel;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;

class VaInfoServiceTest {

    /**
     * The lactation setup saves copies of the example's type and base set under these ids, and the
     * bill row references the custom day-type method by the last one.
     */
    private static final long LACTATION_TYPE_ID = 4011L;
    private static final long LACTATION_BASE_SET_ID = 4111L;
    private static final long CUSTOM_METHOD_ID = 1030L;
    /**
     * Times of day are counted in seconds from midnight, as the range fields hold them: H9 is
     * 32400 (09:00) and H16 is 57600 (16:00). A 30-minute slot adds 1800.
     */
    private static final int H9 = 9 * 3600;
    private static final int H16 = 16 * 3600;

    /** Duration plugin registered for the tests (META-INF/services); it cancels unless a result is given. */
    public static class TimePlugin implements VaApplyTimeCalExtPlugin {
        /**
         * Static and shared: while it is null the plugin cancels, and the service keeps its
         * standard outcome. The teardown sets it back to null.
         */
        static VaTimeResult result;

        @Override
        public void onCalVaApplyTimes(OnCalVaApplyTimeEvent event) {
            if (result == null) {
                event.setCancel(true);
            } else {
                event.setVaTimeResult(result);
            }
        }
    }

    /**
     * The bill as the bill page holds it. The service reads it through the parent view, and the
     * helpers save records beside it.
     */
    private DynamicObject bill;
    private AbstractFormView billView;

    @BeforeEach
    void seed() {
        VaApplyExample.seed();
        // 2024-03-05 .. 03-06 (Tue-Wed), whole days, 16 h
        bill = pageBill(date("2024-03-05"), "2", date("2024-03-06"), "2", 16);
        billView = billView(bill, OperationStatus.EDIT);
        billView.addControl(new EntryGrid("entryentity"));
    }

    @AfterEach
    void resetPlugin() {
        TimePlugin.result = null;
    }

    /** The entry form the bill page opened last, linked to the bill page. */
    private AbstractFormView openedForm() {
        // The most recent show call adds its parameter at the end of the list. That parameter
        // carries the custom params, such as VA_INFO_VO, that the service reads back.
        List<FormShowParameter> shown = billView.getShownForms();
        AbstractFormView form = new AbstractFormView("wtabm_vainfo", shown.get(shown.size() - 1),
                new AbstractFormDataModel(new DynamicObject(EntityMetadataCache.getDataEntityType("wtabm_vainfo"))));
        // The parent link is how the service reaches the bill page. The test for a form without a
        // parent view shows the error raised when it is absent.
        form.setParentView(billView);
        // These are the controls the service fills, shows, hides or marks as required: the range
        // control, the detail grid, the lactation label, the reason and type fields, the lactation
        // date range, and five time ranges.
        form.addControl(new CustomControl("wtctimerange"));
        form.addControl(new EntryGrid("entryentity"));
        form.addControl(new Label("lactationdesc"));
        for (String key : new String[]{"reasontext", "lactatreasontext", "valactattype"}) {
            form.addControl(new FieldEdit(key));
        }
        form.addControl(new DateRangeEdit("lactatdaterange", "lactatstart", "lactatend"));
        for (int i = 1; i <= 5; i++) {
            form.addControl(new TimeRangeEdit("timerange" + i, "timestart" + i, "timeend" + i));
        }
        return form;
    }

    private AbstractFormView openEdit() {
        VaApplyService.showEditPage(billView, null);
        return openedForm();
    }

    /** The entry check service the form builds over its own data. */
    private VaEntityCheckService formService(AbstractFormView form) {
        // Builds the check context on the bill's first entry row at index 0, with the bill as the
        // only bill under check.
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr("wtam", "wtabm_vaapply");
        attr.setBillDys(new ArrayList<>(Collections.singletonList(bill)));
        attr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(bill,
                bill.getDynamicObjectCollection("entryentity").get(0), 0, "entryentity"));
        VaEntityCheckService service = VaEntityCheckService.createService(ATTFILE_BOID, ApplyBillCheckEnum.VACATIONFORM,
                form.getModel().getDataEntity(), false, attr);
        // Looks up the entry's base set before the service is handed out, so callers receive a
        // service that has already done that lookup.
        service.checkBaseSetBaseInfo();
        return service;
    }

    private static void storeBill(long id, String day) {
        // A stored bill in status C under its own id and number "VA-<id>", covering one whole day.
        // The overlap messages name this bill number.
        DynamicObject other = VaApplyExample.newBill(date(day), "2", date(day), "2");
        other.set("id", id);
        other.set("billno", "VA-" + id);
        other.set("billstatus", "C");
        new HRBaseServiceHelper("wtabm_vaapply").save(new DynamicObject[]{other});
    }

    /**
     * Six slots, taken as start and end pairs for the three lactation ranges. In these tests, -1
     * marks a slot as unset.
     */
    private static VaLactationTimeStorage ranges(int... slots) {
        VaLactationTimeStorage storage = new VaLactationTimeStorage();
        storage.setTimeStartOne(slots[0]).setTimeEndOne(slots[1]).setTimeStartTwo(slots[2]).setTimeEndTwo(slots[3])
                .setTimeStartThree(slots[4]).setTimeEndThree(slots[5]);
        return storage;
    }

    /** A lactation type with its base set (1 h a day for one child, 12 months), the person's birth, and the bill row on it. */
    private void lactationRow() {
        // The lactation type and base set are copies of the example's records with new ids, so the
        // example's ordinary type stays usable.
        DynamicObject type = load("wtbd_vacationtype", VA_TYPE_ID);
        type.set("id", LACTATION_TYPE_ID);
        type.set("number", "VT-11");
        type.set("name", "哺乳假");
        DynamicObject baseSet = load("wtp_vabaseset", VaApplyExample.BASE_SET_ID);
        baseSet.set("id", LACTATION_BASE_SET_ID);
        baseSet.set("boid", LACTATION_BASE_SET_ID);
        // A special holiday of kind A, valid for 12 months from birth, allowing 1 hour a day for
        // one child. Its day type is the custom method, referenced by the string form of its id.
        baseSet.set("isspecialholiday", true);
        baseSet.set("specialdaytype", "A");
        baseSet.set("breasttime", 12);
        baseSet.getDynamicObjectCollection("wtp_vabasesetbreast").addNew().set("offtimeperday", BigDecimal.ONE);
        baseSet.getDynamicObjectCollection("breastdaytypedata").addNew().set("fbasedataid_id", String.valueOf(CUSTOM_METHOD_ID));
        DynamicObject birth = VaApplyExample.ref("hrpi_fertilityinfo", 0L);
        birth.set("person", VaApplyExample.ref("hrpi_person", PERSON_ID));
        birth.set("childrennumber", 1);
        birth.set("birthday", date("2024-01-15"));
        new HRBaseServiceHelper("wtbd_vacationtype").save(new DynamicObject[]{type});
        new HRBaseServiceHelper("wtp_vabaseset").save(new DynamicObject[]{baseSet});
        new HRBaseServiceHelper("hrpi_fertilityinfo").save(new DynamicObject[]{birth});
        // Adding a rule row that pairs the new type with the new base set lets an entry of that
        // type find this base set through the example rule.
        DynamicObject rule = load("wtp_varule", VaApplyExample.RULE_ID);
        DynamicObject ruleRow = rule.getDynamicObjectCollection("entryentity").addNew();
        ruleRow.set("vatype", type);
        ruleRow.set("baseset", baseSet);
        new HRBaseServiceHelper("wtp_varule").save(new DynamicObject[]{rule});

        // The bill's first row is switched to the lactation type and method. Its ranges,
        // 09:00-09:30 and 16:00-16:30 with the third slot unset, are stored as JSON in
        // specialextjson.
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").get(0);
        VaTestData.setType(row, LACTATION_TYPE_ID);
        row.set("specialvatype", "A");
        row.set("specialvamethod", load("wtbd_breastdaytype", CUSTOM_METHOD_ID));
        // 09:00-09:30 and 16:00-16:30 each day
        row.set("specialextjson", JSON.toJSONString(ranges(H9, H9 + 1800, H16, H16 + 1800, -1, -1)));
    }

    @Test
    void entryFormOpensFilledAndChecked() {
        // The stored bill covers the row's second day, so opening the row should raise the overlap
        // tip naming VA-300.
        storeBill(300L, "2024-03-06");
        DynamicObject baseSet = load("wtp_vabaseset", VaApplyExample.BASE_SET_ID);
        // Making the reason required in the base set is what the isMustInput assert on reasontext
        // checks below.
        baseSet.set("isreasonrequire", true);
        new HRBaseServiceHelper("wtp_vabaseset").save(new DynamicObject[]{baseSet});
        AbstractFormView form = openEdit();
        // the opening page may give the range control's button type
        VaInfoVo opened = VaInfoService.getVaInfoVoFromShowParam(form);
        // Method "2" is the whole-day method. The asserts below show it surfacing as "day" for
        // both the start method and the button type.
        opened.setVaMethod("2");
        form.getFormShowParameter().getCustomParams().put("VA_INFO_VO", SerializationUtils.serializeToBase64(opened));

        VaInfoService.initPageForEdit(form);

        IDataModel model = form.getModel();
        assertEquals("事假", model.getDataEntity().getString("vacationtype.name"));
        assertEquals(date("2024-03-05"), model.getValue("startdate"));
        // vatime comes from the row's 16 hours, and compareTo ignores the scale the model stores
        // it with.
        assertEquals(0, new BigDecimal(16).compareTo((BigDecimal) model.getValue("vatime")));
        assertEquals("家中有事", model.getValue("reasontext"));
        WtcTimeRangeModel range = (WtcTimeRangeModel) ((CustomControl) form.getControl("wtctimerange")).getData();
        // The range control receives an INIT event in edit mode, with the row's two dates as
        // strings.
        assertEquals(WtcTimeRangeEventEnum.INIT.value, range.getEvent());
        assertEquals("edit", range.getArgs().getType());
        assertEquals(Arrays.asList("2024-03-05", "2024-03-06"), range.getArgs().getDate());
        assertEquals("day", range.getArgs().getStartMethod());
        assertEquals("day", range.getArgs().getBtnType());
        assertEquals("A,B,C", range.getArgs().getApplyTimeType());
        // the entry overlaps the stored bill VA-300
        assertEquals(Collections.singletonList(VaKDStringHelper.repeatWithHisBill("VA-300")), form.getTipNotifications());
        // an ordinary type: the reason is required (base set), the lactation fields are not
        assertTrue(((FieldEdit) form.getControl("reasontext")).isMustInput());
        for (String key : new String[]{"lactatreasontext", "valactattype", "lactatdaterange"}) {
            assertFalse(((FieldEdit) form.getControl(key)).isMustInput(), key);
        }

        // The add page creates a fresh entry form. After initPage, it takes the person from the
        // bill, sets rowindex 1 and leaves both range dates null.
        VaApplyService.showAddNewPage(billView, null);
        AbstractFormView added = openedForm();
        VaInfoService.initPage(added);
        assertEquals("张三", added.getModel().getDataEntity().getString("attpersonid.name"));
        assertEquals(1, added.getModel().getDataEntity().getInt("rowindex"));
        assertEquals(Arrays.asList(null, null),
                ((WtcTimeRangeModel) ((CustomControl) added.getControl("wtctimerange")).getData()).getArgs().getDate());
    }

    @Test
    void lactationRangesAreShownAndChecked() {
        AbstractFormView form = openEdit();

        // The first and third ranges are set and the second is empty.
        VaInfoService.timeCustomRangeInit(form, ranges(H9, H9 + 1800, -1, -1, H16, H16 + 1800));

        // The form shows range rows up to the last set one, so the empty second row stays visible
        // and the fourth is hidden. The detail grid shows only the columns of set ranges, 1 and 3.
        assertEquals(Boolean.TRUE, form.getVisible("timerange2"));
        assertEquals(Boolean.TRUE, form.getVisible("timerange3"));
        assertEquals(Boolean.FALSE, form.getVisible("timerange4"));
        assertEquals(Boolean.TRUE, form.getVisible("entrytimerange1"));
        assertEquals(Boolean.FALSE, form.getVisible("entrytimerange2"));
        assertEquals(Boolean.TRUE, form.getVisible("entrytimerange3"));
        // The third start is written both to its field and into the JSON copy in
        // lactationtimejson.
        assertEquals(H16, form.getModel().getValue("timestart3"));
        assertEquals(H16, JSON.parseObject((String) form.getModel().getValue("lactationtimejson"), VaLactationTimeStorage.class).getTimeStartThree());
        // The visible ranges cached under VISIBLE_LIST feed the check. It passes and returns only
        // the two set ranges.
        List<VaInfoTimeFiledVo> visible = JSON.parseArray(form.getPageCache().get("VISIBLE_LIST"), VaInfoTimeFiledVo.class);
        BillResponse checked = VaInfoService.checkSpecialTimes(visible);
        assertTrue(checked.isSuccess());
        assertEquals(2, ((List<?>) checked.getData()).size());
    }

    @Test
    void lactationRangesOverlappingOrUnorderedAreRefused() {
        // 09:00-10:00 and 09:30-10:30 share half an hour, so they overlap.
        BillResponse overlap = VaInfoService.checkSpecialTimes(VaInfoService.transformVaInfo(ranges(H9, H9 + 3600, H9 + 1800, H9 + 5400, -1, -1)));
        // The end is an hour before the start.
        BillResponse unordered = VaInfoService.checkSpecialTimes(VaInfoService.transformVaInfo(ranges(H9 + 3600, H9, -1, -1, -1, -1)));
        // The second range is set while the first is unset, which is refused with the "maintain
        // the time range first" message and not checked as a valid range.
        BillResponse firstUnset = VaInfoService.checkSpecialTimes(VaInfoService.transformVaInfo(ranges(-1, -1, H9, H9 + 3600, -1, -1)));

        // Each case yields exactly one message.
        assertEquals(Collections.singletonList("时间范围之间存在重叠，请调整。"), overlap.getMessage());
        assertEquals(Collections.singletonList("结束时间不能小于等于开始时间。"), unordered.getMessage());
        assertEquals(Collections.singletonList("请先维护时间范围，再生成休假明细。"), firstUnset.getMessage());
        assertFalse(overlap.isSuccess() || unordered.isSuccess() || firstUnset.isSuccess());
    }

    @Test
    void lactationDetailsAreComputedPerDay() {
        lactationRow();
        AbstractFormView form = openEdit();
        VaInfoService.initPageForEdit(form);
        // A lactation entry requires its type and date range
        assertTrue(((FieldEdit) form.getControl("valactattype")).isMustInput());
        assertTrue(((FieldEdit) form.getControl("lactatdaterange")).isMustInput());
        EntryGrid grid = form.getControl("entryentity");
        // The grid starts on page 3 so the test can show that the calculation resets it to page 1.
        grid.setPageIndex(3);

        VaInfoService.calculateVaInfoDetail(form, date("2024-03-05"), date("2024-03-06"), formService(form));

        IDataModel model = form.getModel();
        assertTrue(form.getTipNotifications().isEmpty(), String.valueOf(form.getTipNotifications()));
        // The total is 2 hours: the base set's 1 hour a day over 2 days. The two 30-minute ranges
        // a day set only the shown start and end times.
        assertEquals(0, new BigDecimal(2).compareTo((BigDecimal) model.getValue("vatime")));
        assertEquals(2, model.getEntryRowCount("entryentity"));
        assertEquals(1, grid.getPageIndex());
        DynamicObject day = model.getEntryRowEntity("entryentity", 0);
        assertEquals(date("2024-03-05"), day.getDate("vaperdate"));
        // The first range start (09:00) and the second range end (16:30) come from the row's
        // specialextjson.
        assertEquals(H9, day.getInt("entrystart1"));
        assertEquals(H16 + 1800, day.getInt("entryend2"));
        assertEquals(0, BigDecimal.ONE.compareTo(day.getBigDecimal("perapplytime")));
        // The page cache holds one JSON entry for each of the two days.
        assertEquals(2, JSON.parseArray(form.getPageCache().get("vaLactationApplyTimes")).size());
        // The label combines the birth record's child count and date with the base set's 12 months
        // and 1 hour, shown with two decimals.
        assertEquals("胞胎数：1，小孩出生日期：2024-01-15，有效期月数：12，每日可休假时数：1.00。",
                ((Label) form.getControl("lactationdesc")).getText());
    }

    @Test
    void editedLactationEntryIsReadBackWithSummedDetails() {
        lactationRow();
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").get(0);
        // Four 30-minute details, two on each day. Each is 0.5 h, or 0.0625 d at 8 hours a day.
        for (String start : new String[]{"2024-03-05 09:00", "2024-03-05 16:00", "2024-03-06 09:00", "2024-03-06 16:00"}) {
            DynamicObject detail = row.getDynamicObjectCollection("vadetailentry").addNew();
            detail.set("vaentrydate", date(start.substring(0, 10)));
            detail.set("vaentrystarttime", date(start));
            detail.set("vaentryendtime", new java.util.Date(date(start).getTime() + 1800_000L));
            detail.set("vaentryapplytimehour", new BigDecimal("0.5"));
            detail.set("vaentryapplytimeday", new BigDecimal("0.0625"));
            detail.set("vaentryunit", "B");
        }
        AbstractFormView form = openEdit();
        VaInfoService.initPageForEdit(form);
        form.getModel().setValue("lactatreasontext", "哺乳");
        // Passed in with zero hours, so the assert on getValHour shows the method writing the
        // summed hours back into it.
        BillApplyTimeResult time = new BillApplyTimeResult("B", BigDecimal.ZERO, BigDecimal.ZERO);

        // The four details are grouped into 2 day rows, and the totals are summed to 4 × 0.5 = 2 h
        // and 4 × 0.0625 = 0.25 d.
        VaInfoVo vo = VaInfoService.getVaInfoVoFromModel(form, time);

        assertEquals(ROW_ID, vo.getId());
        assertEquals(LACTATION_TYPE_ID, vo.getVacationType());
        assertEquals(date("2024-03-06"), vo.getEndDate());
        // For a lactation entry, the reason is read from lactatreasontext.
        assertEquals("哺乳", vo.getEntryReason());
        assertEquals("A", vo.getSpecialVaType());
        assertEquals(CUSTOM_METHOD_ID, vo.getSpecialVaMethod().longValue());
        assertEquals(2, vo.getDetailList().size());
        assertEquals(0, new BigDecimal(2).compareTo(vo.getEntryVaTimeHour()));
        assertEquals(0, new BigDecimal("0.25").compareTo(vo.getEntryVaTimeDay()));
        assertEquals(0, new BigDecimal(2).compareTo(time.getValHour()));
        assertEquals(H16, JSON.parseObject(vo.getVaLactationTimeStorageJson(), VaLactationTimeStorage.class).getTimeStartTwo());
    }

    @Test
    void newEntryMustNotOverlapTheBillOrStoredBills() {
        // The stored bill is on the Friday. The edited row covers Tuesday and Wednesday.
        storeBill(300L, "2024-03-08");
        VaApplyService.showAddNewPage(billView, null);
        AbstractFormView form = openedForm();
        VaInfoService.initPage(form);
        VaAutoOperator operator = (VaAutoOperator) formService(form).getBillAutoOperator();
        VaInfoVo vo = new VaInfoVo();
        // Row 1 is the new entry, so the bill's existing row counts as another entry to compare
        // against.
        vo.setRowIndex(1);
        vo.setVacationType(VA_TYPE_ID);
        vo.setStartMethod("2");
        vo.setEndMethod("2");
        vo.setStartDate(date("2024-03-06"));
        vo.setEndDate(date("2024-03-07"));

        // Wednesday to Thursday overlaps the bill's own row, which gives the "added entry"
        // message. Thursday alone is free. Thursday to Friday overlaps the stored bill, which
        // gives the message naming VA-300.
        BillResponse withRow = VaInfoService.checkBillRepeat(form, operator, vo);
        vo.setStartDate(date("2024-03-07"));
        BillResponse free = VaInfoService.checkBillRepeat(form, operator, vo);
        vo.setEndDate(date("2024-03-08"));
        BillResponse withStored = VaInfoService.checkBillRepeat(form, operator, vo);

        assertEquals(Collections.singletonList(VaKDStringHelper.repeatWithAddedEntry()), withRow.getMessage());
        assertTrue(free.isSuccess(), String.valueOf(free.getMessage()));
        assertEquals(Collections.singletonList(VaKDStringHelper.repeatWithHisBill("VA-300")), withStored.getMessage());
    }

    @Test
    void formWithoutParentViewStopsWithItsMessage() {
        VaApplyService.showEditPage(billView, null);
        // The form gets the bill page's show parameter but no parent view.
        AbstractFormView orphan = new AbstractFormView("wtabm_vainfo", billView.getShownForms().get(0),
                new AbstractFormDataModel(new DynamicObject(EntityMetadataCache.getDataEntityType("wtabm_vainfo"))));
        orphan.addControl(new CustomControl("wtctimerange"));

        // The error is shown as a tip by initPageForEdit and returned as a failed response by
        // checkBillRepeat.
        VaInfoService.initPageForEdit(orphan);
        BillResponse repeat = VaInfoService.checkBillRepeat(orphan, null, new VaInfoVo());

        assertEquals(Collections.singletonList(VaKDStringHelper.parentPageViewErr()), orphan.getTipNotifications());
        assertEquals(Collections.singletonList(VaKDStringHelper.parentPageViewErr()), repeat.getMessage());
        assertFalse(repeat.isSuccess());
    }

    @Test
    void durationPluginReplacesTheStandardResult() {
        DynamicObject baseSet = load("wtp_vabaseset", VaApplyExample.BASE_SET_ID);
        SpecialVaTimeDto span = new SpecialVaTimeDto(LocalDateTime.of(2024, 3, 5, 0, 0), LocalDateTime.of(2024, 3, 6, 0, 0));
        VaTimeResult custom = new VaTimeResult();
        custom.setValHour(new BigDecimal(6));
        custom.setValDay(new BigDecimal("0.75"));
        custom.setDayTimeDetails(Arrays.asList(new DayTimeDetail(date("2024-03-05"), new BigDecimal(2), new BigDecimal("0.25")),
                new DayTimeDetail(date("2024-03-06"), new BigDecimal(4), new BigDecimal("0.5"))));

        // No result has been set, so the plugin cancels and the call returns null.
        BillApplyTimeResult standard = VaInfoService.onVaCalTimesExt(ATTFILE_BOID, bill, baseSet, Collections.emptyList(), span, null);
        TimePlugin.result = custom;
        BillApplyTimeResult replaced = VaInfoService.onVaCalTimesExt(ATTFILE_BOID, bill, baseSet, Collections.emptyList(), span, null);
        // The details still add up to 2 + 4 = 6 hours, so raising the total to 7 makes the next
        // call throw the mismatch error. The asserts on replaced show that it keeps 6 after this
        // change.
        custom.setValHour(new BigDecimal(7));
        KDBizException mismatch = assertThrows(KDBizException.class,
                () -> VaInfoService.onVaCalTimesExt(ATTFILE_BOID, bill, baseSet, Collections.emptyList(), span, null));

        assertNull(standard);
        assertEquals("B", replaced.getUnit());
        assertEquals(0, new BigDecimal(6).compareTo(replaced.getValHour()));
        assertEquals(2, replaced.getDayTimeDetails().size());
        assertEquals(date("2024-03-06"), replaced.getDayTimeDetails().get(1).getRosterDate());
        // Each plugin day detail becomes a day detail with its roster date, marked as inside the
        // date range.
        assertTrue(replaced.getDayTimeDetails().get(1).getSatisfyDateRange());
        assertEquals("二次开发休假每日拆分明细时长不等于总时长，请检查每日申请明细信息。", mismatch.getMessage());
    }

    @Test
    void trialFreezeOfTheEditedEntry() {
        AbstractFormView form = openEdit();
        VaInfoService.initPageForEdit(form);
        VaEntityCheckService service = formService(form);
        // Moving the end to Friday makes the row four whole days, which the time result passes as
        // 32 h and 4 d.
        form.getModel().setValue("enddate", date("2024-03-08"));
        VaInfoVo vo = VaInfoService.getVaInfoVoFromModel(form, new BillApplyTimeResult("B", new BigDecimal(32), new BigDecimal(4)));
        DynamicObject merged = VaInfoService.generateVaApplyBill(bill, vo, OperationStatus.EDIT, service.getMatchRule());

        // The unchanged bill needs 16 h and fits the quota, giving "A". The merged bill needs 32
        // h, which is more than the example's 24 h, so it fails with "B" and INSUFFICIENT_QUOTA.
        FrozenResult fits = new VaInfoService().tryFrozen(service, bill);
        FrozenResult over = new VaInfoService().tryFrozen(service, merged);

        assertEquals("A", fits.getFrozenResult());
        assertEquals(date("2024-03-08"), merged.getDynamicObjectCollection("entryentity").get(0).getDate("entryenddate"));
        assertEquals("B", over.getFrozenResult());
        assertEquals("INSUFFICIENT_QUOTA", over.getErrCode());
    }

    @Test
    void missingDateRangeIsReportedWhereTheUserLooks() {
        AbstractFormView form = openEdit();
        // false means nothing is missing. A null date returns true and raises the must-input tip.
        assertFalse(VaInfoService.dateRangeCheck(date("2024-03-05"), date("2024-03-06"), form));
        assertTrue(VaInfoService.dateRangeCheck(null, date("2024-03-06"), form));
        assertEquals(Collections.singletonList(VaKDStringHelper.vaTimePeriodMustInput()), form.getTipNotifications());
        // The range control is also sent a GET_DATA event.
        assertEquals(WtcTimeRangeEventEnum.GET_DATA.value,
                ((WtcTimeRangeModel) ((CustomControl) form.getControl("wtctimerange")).getData()).getEvent());

        // On a page shown in the container, the tip is raised on the bill page rather than on the
        // form.
        VaApplyService.showSinglePageInContainer(billView);
        AbstractFormView single = openedForm();
        assertTrue(VaInfoService.dateRangeCheck(date("2024-03-05"), null, single));
        assertTrue(single.getTipNotifications().isEmpty());
        assertEquals(Collections.singletonList(VaKDStringHelper.vaTimePeriodMustInput()), billView.getTipNotifications());
    }
}
