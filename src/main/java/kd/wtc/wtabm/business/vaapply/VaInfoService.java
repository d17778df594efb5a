/*
 * Backs the edit form for one vacation entry of a leave application bill. The entry arrives as a
 * Base64-serialized VaInfoVo in the form's custom parameters; the code fills the model and the
 * time-range custom control from it, then checks the vacation base set, the applied duration and
 * overlaps against the parent bill. For the lactation special type it also keeps up to five daily
 * time ranges and a per-day detail grid. State passes between calls through the page cache
 * (non-quota cache, visible and hidden range lists, per-day detail JSON, start and end dates) and
 * the model field lactationtimejson, which getVaInfoVoFromModel later reads back. Duration
 * calculation can be replaced by a VaApplyTimeCalExtPlugin through onVaCalTimesExt.
 */
package kd.wtc.wtabm.business.vaapply;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TimeRangeEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sdk.wtc.wtabm.business.spva.SpecialVaTimeDto;
import kd.sdk.wtc.wtabm.business.va.DayTimeDetail;
import kd.sdk.wtc.wtabm.business.va.OnCalVaApplyTimeEvent;
import kd.sdk.wtc.wtabm.business.va.OnCheckVaApplyOverlapEvent;
import kd.sdk.wtc.wtabm.business.va.VaApplyTimeCalExtPlugin;
import kd.sdk.wtc.wtabm.business.va.VaTimeResult;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtabm.business.ext.OnCalVaApplyTimeEventExtImpl;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoTimeFiledVo;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaNonQtApplyCache;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.WtcTimeRangeControlService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.common.bill.ApplyTimeTypeParam;
import kd.wtc.wtbs.common.deduction.frozen.FrozenResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeEventEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyDayTime;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.BillFailInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeArgsModel;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeModel;
import kd.wtc.wtbs.common.predata.wtp.PreDataVaBaseSet;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.constants.WtabmVaInfoConstants;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaInfoTimeFieldEnum;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;

/**
 * Apart from the logger the class holds no fields, so every value shared between calls must go
 * through the form's model or page cache. Only tryFrozen and checkDisposable are instance methods.
 */
public class VaInfoService {

    private static final Log LOG = LogFactory.getLog(VaInfoService.class);

    /**
     * 初始化填充数据
     *
     * @param iFormView
     */
    public static void initPage(IFormView iFormView) {

        // initPage fills a form opened for a new entry: person, archive, parent ids, row index,
        // the non-quota cache and the time-range control. When the show parameter yields no
        // VaInfoVo, the form is left unfilled.
        VaInfoVo vaInfoVo = getVaInfoVoFromShowParam(iFormView);
        if (vaInfoVo != null) {
            IDataModel model = iFormView.getModel();
            // 人员
            model.setValue("attpersonid", vaInfoVo.getAttPersonId());
            model.setValue("attfileboid", vaInfoVo.getAttFileBoid());
            model.setValue("entryparentid", vaInfoVo.getEntryParentId());
            model.setValue("rowindex", vaInfoVo.getRowIndex());
            model.setValue("attfileboid", vaInfoVo.getAttFileBoid());
            model.setValue("parentid", vaInfoVo.getParentBillId());

            // 非定额申请缓存
            List<VaNonQtApplyCache> nonQtApplyCaches = vaInfoVo.getNonQtApplyCaches();
            if (CollectionUtils.isNotEmpty(nonQtApplyCaches)) {
                // Written only when the list is non-empty, so getVaInfoVoFromModel must allow the
                // WTABM_CACHENONAPPLY key to be missing; it deserializes the same Base64 form.
                iFormView.getPageCache().put("WTABM_CACHENONAPPLY", SerializationUtils.serializeToBase64(nonQtApplyCaches));
            }



            // A new entry always opens the range control in EDIT mode; only initPageForEdit can
            // switch it to VIEW.
            CustomControl customControl = (CustomControl) iFormView.getControl("wtctimerange");
            // 设置开始结束时间
            WtcTimeRangeModel wtcTimeRangeModel = initWtcTimeRangeModel(vaInfoVo, WtcTimeRangeTypeEnum.EDIT);
            customControl.setData(wtcTimeRangeModel);
        }
    }

    /**
     * Order matters here. Plain model fields are set first, then the lactation extras and the
     * range control, and only then the checks that need the parent bill. Each later step returns
     * early: no parent view, a failed base-set check, or a "not leave" entry stops the method
     * before the duration and overlap checks. In VIEW status no tip is shown for check messages,
     * but the checks still run.
     */
    public static void initPageForEdit(IFormView iFormView) {

        IDataModel model = iFormView.getModel();
        VaInfoVo vaInfoVo = getVaInfoVoFromShowParam(iFormView);
        model.setValue("id", vaInfoVo.getId());
        int rowIndex = vaInfoVo.getRowIndex();
        model.setValue("rowindex", rowIndex);
        model.setValue("attpersonid", vaInfoVo.getAttPersonId());
        model.setValue("attfileboid", vaInfoVo.getAttFileBoid());
        model.setValue("vacationtype", vaInfoVo.getVacationType());
        model.setValue("startdate", vaInfoVo.getStartDate());
        model.setValue("enddate", vaInfoVo.getEndDate());
        model.setValue("startmethod", vaInfoVo.getStartMethod());
        model.setValue("endmethod", vaInfoVo.getEndMethod());
        model.setValue("parentid", vaInfoVo.getParentBillId());
        model.setValue("owndate", vaInfoVo.getOwnDate());
        model.setValue("entryparentid", vaInfoVo.getEntryParentId());
        model.setValue("spvacationtype", vaInfoVo.getSpecialVaType());
        model.setValue("valactattype", vaInfoVo.getSpecialVaMethod());
        model.setValue("selfadd", Boolean.FALSE);
        // Starts from the unit, hours and days stored on the entry. For lactation,
        // specialLactationFillVaInfoVo replaces hours and days with the sums of the per-day details.
        // This same object is what is written to unit/vatime/applytime after a successful check.
        BillApplyTimeResult data = new BillApplyTimeResult(vaInfoVo.getUnit(), vaInfoVo.getEntryVaTimeHour(), vaInfoVo.getEntryVaTimeDay());
        model.setValue("unit", data.getUnit());
        model.setValue("vatime", data.getTimeByUnit());
        model.setValue("applytime", data.getDesc());
        IPageCache pageCache = iFormView.getPageCache();
        List<VaNonQtApplyCache> nonQtApplyCaches = vaInfoVo.getNonQtApplyCaches();
        if (CollectionUtils.isNotEmpty(nonQtApplyCaches)) {
            pageCache.put("WTABM_CACHENONAPPLY", SerializationUtils.serializeToBase64(nonQtApplyCaches));
        }
        // 是否未休假
        boolean notLeave = vaInfoVo.getNotLeave();
        // getByType can give null for an ordinary vacation type, in which case isLactation is
        // false and the lactation branches are skipped.
        SpecialVaTypeEnum vaTypeEnum = SpecialVaTypeEnum.getByType(vaInfoVo.getSpecialVaType());
        boolean isLactation = SpecialVaTypeEnum.LACTATION_TYPE == vaTypeEnum;
        model.setValue("reasontext", vaInfoVo.getEntryReason());
        if (isLactation) {
            model.setValue("lactatreasontext", vaInfoVo.getEntryReason());
            model.setValue("lactatstart", vaInfoVo.getStartDate());
            model.setValue("lactatend", vaInfoVo.getEndDate());
            specialLactationFillVaInfoVo(model, vaInfoVo, data, pageCache);
            // When the lactation method is the custom one, the detail grid has just been refilled,
            // so its paging is reset to the first page.
            if (PreDataVaBaseSet.PD_CUSTOM.equals(vaInfoVo.getSpecialVaMethod())) {
                // 定位到第一页
                EntryGrid entryGrid = iFormView.getControl("entryentity");
                entryGrid.setPageIndex(1);
            }

            // The stored JSON carries the five daily time ranges; timeCustomRangeInit turns them
            // into range controls, the visibility cache and grid columns. A null storage yields an
            // empty field list.
            VaLactationTimeStorage timeStorage = JSON.parseObject(vaInfoVo.getVaLactationTimeStorageJson(), VaLactationTimeStorage.class);
            // 渲染自定义分录
            timeCustomRangeInit(iFormView, timeStorage);
        }

        // The control is set a second time here because this method fills the model itself and
        // needs VIEW mode when the form was opened read-only.
        CustomControl customControl = iFormView.getControl("wtctimerange");
        FormShowParameter formShowParameter = iFormView.getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        WtcTimeRangeTypeEnum timeRangeType = WtcTimeRangeTypeEnum.EDIT;
        if (status == OperationStatus.VIEW) {
            timeRangeType = WtcTimeRangeTypeEnum.VIEW;
        }
        WtcTimeRangeModel wtcTimeRangeModel = initWtcTimeRangeModel(vaInfoVo, timeRangeType);
        customControl.setData(wtcTimeRangeModel);

        // 其他异常校验
        IFormView parentView = iFormView.getViewNoPlugin(formShowParameter.getParentPageId());
        // The parent bill page is fetched without plugins from the parent page id. Every check
        // below builds its context from that bill, so without it nothing more can be done.
        if (parentView == null) {
            String errorMsg = ResManager.loadKDString("页面加载异常，请重新打开页面。", "VaInfoService_3", "wtc-wtabm-business");
            iFormView.showTipNotification(errorMsg);
            return;
        }
        // 校验人员假期类型
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(iFormView), parentView.getEntityId());
        // 当前单据
        DynamicObject billDy = parentView.getModel().getDataEntity();

        // billEntry stays null when the bill has no entries or rowIndex is not below their count,
        // for example a row index of 3 on a bill with 3 entries. The check context then carries no
        // entry row.
        DynamicObjectCollection billEntries = billDy.getDynamicObjectCollection("entryentity");
        DynamicObject billEntry = null;
        if (WTCCollections.isNotEmpty(billEntries) && billEntries.size() > rowIndex) {
            billEntry = billEntries.get(rowIndex);
        }
        // The check context ties the check to the parent bill, its current entry row and the
        // entryentity key. applyAttr then carries the bill and this context into the check
        // service.
        UnifyBillEntityCheckContext context = new UnifyBillEntityCheckContext(billDy,
                billEntry, rowIndex,
                "entryentity");

        applyAttr.setBillDys(WTCCollections.modifiableList(billDy));
        applyAttr.setBillEntityCheckContext(context);
        // The service is created for VACATIONFORM checks on this form's data entity. Archive
        // permission checking is dropped when the parent's apply type radio is "0".
        VaEntityCheckService vaEntityCheckService = VaEntityCheckService.createService(vaInfoVo.getAttFileBoid(), ApplyBillCheckEnum.VACATIONFORM, model.getDataEntity(), isNeedCheckAttFileAuth(iFormView), applyAttr);
        BillResponse billResponse = vaEntityCheckService.checkBaseSetBaseInfo();
        // The first message is shown even when the check succeeds, so warnings reach the user;
        // failure alone ends the method on the next lines.
        if (!CollectionUtils.isEmpty(billResponse.getMessage()) && status != OperationStatus.VIEW) {
            iFormView.showTipNotification(billResponse.getMessage().get(0));
        }
        if (!billResponse.isSuccess()) {
            return;
        }
        // Must-input flags and the midnight truncation of lactation dates are applied only after
        // the base set is confirmed valid.
        lactationControlInit(iFormView, vaEntityCheckService, isLactation);

        // Each step of the chain is checked so that a form without a parent model, or a parent
        // without entryentity rows, skips the copy. Otherwise the parent row at the entry's row
        // index is written into this form's data entity.
        boolean entryIsNotEmpty = iFormView.getParentView() != null &&
                iFormView.getParentView().getModel() != null &&
                iFormView.getParentView().getModel().getDataEntity() != null &&
                iFormView.getParentView().getModel().getDataEntity().containsProperty("entryentity") &&
                WTCCollections.isNotEmpty(iFormView.getParentView().getModel().getEntryEntity("entryentity"));
        if (entryIsNotEmpty) {
            DynamicObjectCollection entryEntity = iFormView.getParentView().getModel().getEntryEntity("entryentity");
            BillCommonService.writeInfo2Model(entryEntity.get(vaInfoVo.getRowIndex()), iFormView.getModel().getDataEntity());
        }
        // An entry marked as not taken is shown with zero duration, and the duration and overlap
        // checks below never run for it.
        if (notLeave) {
            // 未休假时将时长归零
            notLeaveInit(iFormView, vaInfoVo, isLactation);
            return;
        }
        if (isLactation) {
            // The base set matched by the check service supplies the breast-day types cached for
            // later use and the birth information rebuilt in updateLactationInfo.
            DynamicObject matchBaseSet = vaEntityCheckService.getBaseSetDy();
            cacheBreastDateTypes(pageCache, matchBaseSet);
            VaLactationTimeStorage timeStorage = updateLactationInfo(vaInfoVo, iFormView, matchBaseSet);
            // No fetuses, an empty born date, or the bare " ~ " separator all count as missing
            // birth information. The lactation panel is hidden and nothing more is computed,
            // though in VIEW status the tip is suppressed.
            if (timeStorage.getFetuses() == 0 || WTCStringUtils.isEmpty(timeStorage.getBornDate()) || " ~ ".equals(timeStorage.getBornDate())) {
                // 未找到生育信息时给与提示
                if (status != OperationStatus.VIEW) {
                    iFormView.showTipNotification(ResManager.loadKDString("未找到生育信息，请联系管理员。", "VaInfoService_14", "wtc-wtabm-business"));
                }
                iFormView.setVisible(false, "flexpanelap11");
                return;
            }

            // Two checks in sequence: the summed duration against the base set, then each day's
            // detail against the allowed off time per day. The second runs only if the first
            // passes.
            iFormView.setVisible(true, "flexpanelap11");
            // 展示了哺乳时间填充
            billResponse = vaEntityCheckService.checkApplyTime(data);
            if (billResponse.isSuccess()) {
                List<VaDetailPreviewVo> detailPreviewVos = vaInfoVo.getDetailList();
                billResponse = VaBillCheckService.checkSpecialTimes(timeStorage.getOffTimePerDay(), detailPreviewVos);
            }
        } else {
            // An ordinary vacation is checked with the entry's stored day and hour values, which
            // are also copied into data for the write below.
            billResponse = commonFillVaInfoVo(vaInfoVo, vaEntityCheckService, data);
        }
        // 缓存下开始时间结束时间
        pageCache.put("startdate", WTCDateUtils.date2Str(vaInfoVo.getStartDate(), "yyyy-MM-dd"));
        pageCache.put("enddate", WTCDateUtils.date2Str(vaInfoVo.getEndDate(), "yyyy-MM-dd"));
        // Durations are written to the model only when the check passed, so a failed entry keeps
        // the values set near the top of the method.
        if (billResponse.isSuccess()) {
            model.setValue("unit", data.getUnit());
            model.setValue("vatime", data.getTimeByUnit());
            model.setValue("applytime", data.getDesc());
            List<String> mustInput = vaEntityCheckService.getMustInput();
            // Any recognised special type, not only lactation, makes the lactation reason field
            // the one whose must-input flag follows the service's must-input list.
            FieldEdit control = Objects.nonNull(vaTypeEnum) ? iFormView.getControl("lactatreasontext") : iFormView.getControl("reasontext");
            control.setMustInput(!CollectionUtils.isEmpty(mustInput));
            if (!CollectionUtils.isEmpty(billResponse.getMessage())) {
                iFormView.showTipNotification(billResponse.getMessage().get(0));
            }

            // The cast assumes the vacation check service always hands back a VaAutoOperator; its
            // start/end setting feeds the overlap check.
            VaAutoOperator billAutoOperator = (VaAutoOperator) vaEntityCheckService.getBillAutoOperator();
            // 校验假期申请单重复
            billResponse = checkBillRepeat(iFormView, billAutoOperator, vaInfoVo);
            if (!billResponse.isSuccess() && status != OperationStatus.VIEW) {
                String errorMsg = billResponse.getMessage().get(0);
                iFormView.showTipNotification(errorMsg);
            }
        } else {
            // A failed check with no message ends silently; otherwise only the first message is
            // shown, and never in VIEW status.
            if (CollectionUtils.isEmpty(billResponse.getMessage())) {
                return;
            }
            if (status != OperationStatus.VIEW) {
                iFormView.showTipNotification(billResponse.getMessage().get(0));
            }
        }

    }

    /**
     * For a lactation entry the description label and lactationtimejson are still refreshed from
     * the stored JSON, so the birth details stay visible while every per-day row's duration is
     * zeroed.
     */
    private static void notLeaveInit(IFormView iFormView, VaInfoVo vaInfoVo, boolean isLactation) {
        // 未休假时将时长归零
        BillApplyTimeResult data = new BillApplyTimeResult();
        // The result is new, so only the unit comes from the entry; the written time and
        // description come from this empty result.
        data.setUnit(vaInfoVo.getUnit());
        IDataModel model = iFormView.getModel();
        model.setValue("unit", data.getUnit());
        model.setValue("vatime", data.getTimeByUnit());
        model.setValue("applytime", data.getDesc());
        if (isLactation) {
            VaLactationTimeStorage lactationTimeStorage = JSON.parseObject(vaInfoVo.getVaLactationTimeStorageJson(), VaLactationTimeStorage.class);
            Label label = (Label) iFormView.getControl("lactationdesc");
            label.setText(VaKDStringHelper.lactationDesc(lactationTimeStorage.getFetuses(), lactationTimeStorage.getBornDate(),
                    lactationTimeStorage.getLactationEndDate(), lactationTimeStorage.getOffTimePerDay()));
            iFormView.getModel().setValue("lactationtimejson", JSON.toJSONString(lactationTimeStorage));
            DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
            // Rows are zeroed in place rather than deleted, keeping the per-day dates in the grid.
            if (WTCCollections.isNotEmpty(entryEntity)) {
                for (int index = 0; index < entryEntity.size(); index++) {
                    model.setValue("perapplytime", 0, index);
                }
            }
        }
    }

    /**
     * The check runs on a separate result built from the entry's day, hour and unit. The same
     * three values are then copied into the caller's data whether the check passed or not, and the
     * caller decides from the returned response whether to show them.
     */
    private static BillResponse commonFillVaInfoVo(VaInfoVo vaInfoVo, VaEntityCheckService vaEntityCheckService, BillApplyTimeResult data) {
        BillApplyTimeResult applyTime = new BillApplyTimeResult();
        applyTime.setValDay(vaInfoVo.getEntryVaTimeDay());
        applyTime.setValHour(vaInfoVo.getEntryVaTimeHour());
        applyTime.setUnit(vaInfoVo.getUnit());
        BillResponse billResponse = vaEntityCheckService.checkApplyTime(applyTime);
        data.setValDay(vaInfoVo.getEntryVaTimeDay());
        data.setValHour(vaInfoVo.getEntryVaTimeHour());
        data.setUnit(vaInfoVo.getUnit());
        return billResponse;
    }

    /**
     * Sums the per-day details into data. For example, two days of 0.125 day and 1 hour each give
     * 0.25 day and 2 hours. The details are also cached as JSON, and the grid is filled only for
     * the custom breast-day method.
     */
    private static void specialLactationFillVaInfoVo(IDataModel model, VaInfoVo vaInfoVo, BillApplyTimeResult data, IPageCache pageCache) {
        data.setUnit(vaInfoVo.getUnit());
        BigDecimal day = BigDecimal.ZERO;
        BigDecimal hour = BigDecimal.ZERO;
        List<VaDetailPreviewVo> detailPreviewVos = vaInfoVo.getDetailList();
        for (VaDetailPreviewVo detailPreviewVo : detailPreviewVos) {
            day = day.add(detailPreviewVo.getApplyTimeDay());
            hour = hour.add(detailPreviewVo.getApplyTimeHour());
        }
        data.setValHour(hour);
        data.setValDay(day);
        // getVaInfoVoFromModel and calculateVaInfoDetail read and rewrite this key, so the cached
        // list is what later saves re-sum.
        pageCache.put("vaLactationApplyTimes", JSON.toJSONString(detailPreviewVos));
        BaseSetTimeBreastDayTypeEnum baseSetTimeBreastDayTypeEnum = BaseSetTimeBreastDayTypeEnum.getById(vaInfoVo.getSpecialVaMethod());
        if (Objects.equals(BaseSetTimeBreastDayTypeEnum.CUSTOM, baseSetTimeBreastDayTypeEnum)) {
            fullVaInfoEntry(detailPreviewVos, model);
        }
    }

    /**
     * Builds a minimal VaInfoVo from the model (person id and stored JSON) so the form can refresh
     * birth information after the user changes something, reusing the private overload.
     */
    public static VaLactationTimeStorage updateLactationInfo(IFormView vaInfoView, DynamicObject matchBaseSet) {
        VaInfoVo vaInfoVo = new VaInfoVo();
        DynamicObject dataEntity = vaInfoView.getModel().getDataEntity();
        DynamicObject personDy = dataEntity.getDynamicObject("attpersonid");
        if (personDy != null) {
            vaInfoVo.setAttPersonId(personDy.getLong("id"));
        }
        vaInfoVo.setVaLactationTimeStorageJson(dataEntity.getString("lactationtimejson"));
        return updateLactationInfo(vaInfoVo, vaInfoView, matchBaseSet);
    }

    /**
     * Fetuses, born date, lactation end date and off time per day are always regenerated from the
     * person and base set. Only the five user-set time ranges are carried over from the stored
     * JSON, and a null JSON leaves them as generated.
     */
    private static VaLactationTimeStorage updateLactationInfo(VaInfoVo vaInfoVo, IFormView vaInfoView, DynamicObject matchBaseSet) {
        VaLactationTimeStorage lactationTimeStorage = VaEntityCheckService.generateLactationInfo(vaInfoVo.getAttPersonId(), matchBaseSet);
        VaLactationTimeStorage timeStorage =
                JSON.parseObject(vaInfoVo.getVaLactationTimeStorageJson(), VaLactationTimeStorage.class);
        if (timeStorage != null) {
            lactationTimeStorage.setTimeStartOne(timeStorage.getTimeStartOne()).setTimeEndOne(timeStorage.getTimeEndOne())
                    .setTimeStartTwo(timeStorage.getTimeStartTwo()).setTimeEndTwo(timeStorage.getTimeEndTwo())
                    .setTimeStartThree(timeStorage.getTimeStartThree()).setTimeEndThree(timeStorage.getTimeEndThree())
                    .setTimeStartFour(timeStorage.getTimeStartFour()).setTimeEndFour(timeStorage.getTimeEndFour())
                    .setTimeStartFive(timeStorage.getTimeStartFive()).setTimeEndFive(timeStorage.getTimeEndFive());
        }

        // The label text and the lactationtimejson field are both rewritten so the display and the
        // stored JSON agree with the merged storage.
        Label label = (Label) vaInfoView.getControl("lactationdesc");
        label.setText(VaKDStringHelper.lactationDesc(lactationTimeStorage.getFetuses(), lactationTimeStorage.getBornDate(),
                lactationTimeStorage.getLactationEndDate(), lactationTimeStorage.getOffTimePerDay()));
        vaInfoView.getModel().setValue("lactationtimejson", JSON.toJSONString(lactationTimeStorage));
        return lactationTimeStorage;
    }

    /**
     * For each of the five view fields it sets control visibility and values, then splits them
     * into visible and hidden lists. Those whose computed visible() also holds go to showList,
     * which decides which grid columns appear. The visibility cache is written before the columns
     * are shown.
     */
    public static void timeCustomRangeInit(IFormView iFormView, VaLactationTimeStorage timeStorage) {
        List<VaInfoTimeFiledVo> voList = transformVaInfo(timeStorage);
        List<VaInfoTimeFiledVo> visibleList = new LinkedList<>();
        List<VaInfoTimeFiledVo> unVisibleList = new LinkedList<>();
        List<VaInfoTimeFiledVo> showList = new LinkedList<>();
        for (VaInfoTimeFiledVo vaInfoTimeFiledVo : voList) {
            initTimeRangeControl(vaInfoTimeFiledVo, iFormView);
            // isVisible is the flag set in fullInfoMap (always true for fields 1 and 2); visible()
            // is evaluated on the vo again to decide whether its grid column is shown.
            if (vaInfoTimeFiledVo.isVisible()) {
                visibleList.add(vaInfoTimeFiledVo);
                if (vaInfoTimeFiledVo.visible()) {
                    showList.add(vaInfoTimeFiledVo);
                }
            } else {
                unVisibleList.add(vaInfoTimeFiledVo);
            }
        }

        updateVisibleCache(iFormView, visibleList, unVisibleList, timeStorage);

        // 自定义分录的展示
        customerEntryShow(showList, iFormView);
    }

    /**
     * Concatenates visible then hidden fields and writes them back into the storage by position.
     * Slot One receives the first element of that concatenation, whatever its field enum. It then
     * stores the storage JSON in the model and both lists in the page cache.
     */
    public static void updateVisibleCache(IFormView iFormView, List<VaInfoTimeFiledVo> visibleList,
                                          List<VaInfoTimeFiledVo> unVisibleList, VaLactationTimeStorage timeStorage) {

        IPageCache pageCache = iFormView.getPageCache();
        List<VaInfoTimeFiledVo> vos = new ArrayList<>(16);
        vos.addAll(visibleList);
        vos.addAll(unVisibleList);
        // The storage is changed in place, so the JSON written just below already holds the merged
        // ranges.
        buildVaLactationTimeStorage(timeStorage, vos);
        Map<String, String> cache = new HashMap<>(16);

        // getVaInfoVoFromModel reads these two keys and rebuilds the ranges only when both are
        // non-empty strings.
        cache.put("UNVISIBLE_LIST", JSON.toJSONString(unVisibleList));
        cache.put("VISIBLE_LIST", JSON.toJSONString(visibleList));
        String timeStorageJson = JSON.toJSONString(timeStorage);
        // 更新缓存
        iFormView.getModel().setValue("lactationtimejson", timeStorageJson);
        pageCache.put(cache);
    }

    /**
     * Copies the first five entries into slots One to Five by list position. With fewer than five
     * entries the storage is left unchanged; entries after the fifth are ignored.
     */
    private static void buildVaLactationTimeStorage(VaLactationTimeStorage timeStorage, List<VaInfoTimeFiledVo> vos) {
        if (vos.size() >= 5) {
            timeStorage.setTimeStartOne(vos.get(0).getTimeStart()).setTimeEndOne(vos.get(0).getTimeEnd())
                    .setTimeStartTwo(vos.get(1).getTimeStart()).setTimeEndTwo(vos.get(1).getTimeEnd())
                    .setTimeStartThree(vos.get(2).getTimeStart()).setTimeEndThree(vos.get(2).getTimeEnd())
                    .setTimeStartFour(vos.get(3).getTimeStart()).setTimeEndFour(vos.get(3).getTimeEnd())
                    .setTimeStartFive(vos.get(4).getTimeStart()).setTimeEndFive(vos.get(4).getTimeEnd());
        }
    }

    public static void updateVisibleCache(IFormView iFormView, List<VaInfoTimeFiledVo> visibleList,
                                          List<VaInfoTimeFiledVo> unVisibleList) {

        // This overload reads the storage back from lactationtimejson, so a field still empty
        // parses to null before being passed on.
        VaLactationTimeStorage timeStorage = JSON.parseObject(iFormView.getModel().getDataEntity().getString("lactationtimejson"), VaLactationTimeStorage.class);

        updateVisibleCache(iFormView, visibleList, unVisibleList, timeStorage);
    }

    /**
     * The field enum names the TimeRangeEdit control; its start and end field keys receive the
     * times, and the control is shown or hidden by the vo's flag.
     */
    public static void initTimeRangeControl(VaInfoTimeFiledVo vaInfoTimeFiledVo, IFormView iFormView) {

        IDataModel model = iFormView.getModel();
        VaInfoTimeFieldEnum timeFieldEnum = vaInfoTimeFiledVo.getTimeFieldEnum();
        TimeRangeEdit edit = iFormView.getControl(timeFieldEnum.controlKey);
        iFormView.setVisible(vaInfoTimeFiledVo.isVisible(), timeFieldEnum.controlKey);
        model.setValue(edit.getStartDateFieldKey(), vaInfoTimeFiledVo.getTimeStart());
        model.setValue(edit.getEndDateFieldKey(), vaInfoTimeFiledVo.getTimeEnd());
    }


    /**
     * Builds one vo per field of FORM_VIEW_TIME_RANGE_FILED_LIST in list order, so positions match
     * the One..Five slots only as far as that list follows them. A null storage gives an empty
     * list.
     */
    public static List<VaInfoTimeFiledVo> transformVaInfo(VaLactationTimeStorage timeStorage) {
        if (timeStorage == null) {
            return Collections.emptyList();
        }
        List<VaInfoTimeFiledVo> resList = new ArrayList<>(16);
        for (VaInfoTimeFieldEnum fieldEnum : WtabmVaInfoConstants.FORM_VIEW_TIME_RANGE_FILED_LIST) {
            resList.add(fullInfoMap(fieldEnum, timeStorage));
        }
        return resList;
    }

    /**
     * Fields 1 and 2 are always visible. For fields 3 to 5 the receiver chain is evaluated before
     * the argument, so vo.visible() already sees the start and end just set. Any other enum yields
     * null.
     */
    private static VaInfoTimeFiledVo fullInfoMap(VaInfoTimeFieldEnum vaInfoTimeFieldEnum, VaLactationTimeStorage timeStorage) {
        VaInfoTimeFiledVo vo = new VaInfoTimeFiledVo();
        vo.setTimeFieldEnum(vaInfoTimeFieldEnum);
        switch (vaInfoTimeFieldEnum) {
            case TIME_FIELD_1:
                return vo.setTimeStart(timeStorage.getTimeStartOne()).setTimeEnd(timeStorage.getTimeEndOne()).setVisible(true);
            case TIME_FIELD_2:
                return vo.setTimeStart(timeStorage.getTimeStartTwo()).setTimeEnd(timeStorage.getTimeEndTwo()).setVisible(true);
            case TIME_FIELD_3:
                return vo.setTimeStart(timeStorage.getTimeStartThree()).setTimeEnd(timeStorage.getTimeEndThree()).setVisible(vo.visible());
            case TIME_FIELD_4:
                return vo.setTimeStart(timeStorage.getTimeStartFour()).setTimeEnd(timeStorage.getTimeEndFour()).setVisible(vo.visible());
            case TIME_FIELD_5:
                return vo.setTimeStart(timeStorage.getTimeStartFive()).setTimeEnd(timeStorage.getTimeEndFive()).setVisible(vo.visible());
            default:
                return null;
        }
    }


    /**
     * Each shown view field is turned into its position in the view-field list, and grid column i
     * is shown when position i is in the set. This relies on the view and grid field lists being
     * in matching order.
     */
    public static void customerEntryShow(List<VaInfoTimeFiledVo> showCol, IFormView iFormView) {

        // 如果当前VIEW的都没有展示,默认提供给前两个
        if (showCol.isEmpty()) {
            iFormView.setVisible(Boolean.TRUE, WtabmVaInfoConstants.FORM_ENTRY_TIME_RANGE_FILED_LIST.get(0).controlKey);
            iFormView.setVisible(Boolean.TRUE, WtabmVaInfoConstants.FORM_ENTRY_TIME_RANGE_FILED_LIST.get(1).controlKey);
        }

        // Holds positions in FORM_VIEW_TIME_RANGE_FILED_LIST; a field not in that list adds -1,
        // which no grid column matches.
        Set<Integer> set = new HashSet<>(5);
        for (VaInfoTimeFiledVo vaInfoTimeFiledVo : showCol) {
            set.add(WtabmVaInfoConstants.FORM_VIEW_TIME_RANGE_FILED_LIST.indexOf(vaInfoTimeFiledVo.getTimeFieldEnum()));
        }

        for (int i = 0; i < WtabmVaInfoConstants.FORM_ENTRY_TIME_RANGE_FILED_LIST.size(); i++) {
            VaInfoTimeFieldEnum vaInfoTimeFieldEnum = WtabmVaInfoConstants.FORM_ENTRY_TIME_RANGE_FILED_LIST.get(i);
            iFormView.setVisible(set.contains(i), vaInfoTimeFieldEnum.controlKey);
        }
    }


    /**
     * 该方法已废弃
     */
    @Deprecated
    public static BillResponse checkBillRepeat(IFormView iFormView, VaInfoVo vaInfoVo) {
        return BillResponse.success();
    }


    /**
     * 新增分录，校验分录的时间不能和单据(包括分录)的时间重叠
     *
     * @param vo (当前编辑的分录)
     */
    public static BillResponse checkBillRepeat(IFormView iFormView, VaAutoOperator vaAutoOperator, VaInfoVo vo) {
        // Builds a copy of the parent bill with this entry merged in and runs the staging-bill
        // overlap check, then the history-bill check. The result is success or one error message.
        FormShowParameter formShowParameter = iFormView.getFormShowParameter();
        IFormView parentView = iFormView.getViewNoPlugin(formShowParameter.getParentPageId());
        if (parentView == null) {
            String errorMsg = ResManager.loadKDString("页面加载异常，请重新打开页面。", "VaInfoService_3", "wtc-wtabm-business");
            return BillResponse.error("", Collections.singletonList(errorMsg));
        }
        // getDataEntity(true) is asked for the full parent bill, because the copy below must
        // include every entry to compare against.
        DynamicObject billDyn = parentView.getModel().getDataEntity(true);
        String actionId = null;
        if (formShowParameter.getCloseCallBack() != null) {
            actionId = formShowParameter.getCloseCallBack().getActionId();
        }
        // The entry is appended as a new row only when the form was opened by the "newentry"
        // close-callback action; otherwise it replaces the row at its row index.
        OperationStatus status = OperationStatus.EDIT;
        if (StringUtils.equalsAny(actionId, "newentry")) {
            status = OperationStatus.ADDNEW;
        }
        DynamicObject bill = generateVaApplyBill(billDyn, vo, status, null);
        ArrayList<DynamicObject> dyList = Lists.newArrayList(bill);
        VaBillRepeatService repeatService = new VaBillRepeatService();
        // The extension event supplies vacation types that are left out of the overlap check.
        OnCheckVaApplyOverlapEvent onCheckVaApplyRepeatEvent = VaApplyExtHelper.onCalVaRepeat();

        VaRepeatExtensionParam vaRepeatParam = new VaRepeatExtensionParam(dyList, new UnifyBillApplyAttr(),
                onCheckVaApplyRepeatEvent.getNeedNotCheckedOverlapVaTypes());
        // Carries the operator's use-start-or-end setting so the overlap check counts start and
        // end the same way as the duration calculation.
        vaRepeatParam.setUseStartOrEnd(vaAutoOperator.isUseStartOrEnd()); //设置重叠判定计算适用
        String billStyle = parentView.getModel().getDataEntity().getString("billstyle");
        BillFailInfo billFailInfo = new BillFailInfo(WTCCollections.modifiableEmptyMap());
        // Single-bill style skips the staging check, so billFailInfo stays the empty one built
        // just above and the history check runs.
        if (!WTCStringUtils.equals(billStyle, BillOpenStyleEnum.SINGLE.getCode())) {
            billFailInfo = repeatService.checkStagingBillRepeat(vaRepeatParam);
        }
        // A staging conflict always returns the fixed "overlaps an added entry" text. A history
        // conflict returns the message stored under the parent bill's id.
        if (billFailInfo.getErrorInfos().isEmpty()) {
            billFailInfo = repeatService.checkHisBillRepeat(vaRepeatParam);
            if (billFailInfo.getErrorInfos().isEmpty()) {
                return BillResponse.success();
            } else {
                return BillResponse.error(null, Collections.singletonList(billFailInfo.getErrorInfos().get(billDyn.getLong("id"))));
            }
        }
        String errorMsg = VaKDStringHelper.repeatWithAddedEntry();
        return BillResponse.error(null, Collections.singletonList(errorMsg));
    }


    /**
     * Builds a new bill of the same type with the entries copied row by row, ids kept, then writes
     * vaInfoVo into one entry. Single style picks the row at the row index (or a new one when
     * there are none); other styles append for ADDNEW. The bill's start and end are widened to
     * cover the entry, and this entry's date-split rows are replaced by the per-day details of its
     * time result.
     */
    public static DynamicObject generateVaApplyBill(DynamicObject billDyn, VaInfoVo vaInfoVo, OperationStatus status, DynamicObject matchRule) {

        // 计算分录的实际时间 加上现在去编辑的时间

        DynamicObject copiedBill = new DynamicObject(billDyn.getDynamicObjectType());
        // The id is set again after the copy because the overlap and error lookups key on the
        // bill's primary key.
        HRDynamicObjectUtils.copy(billDyn, copiedBill);
        copiedBill.set("id", billDyn.getLong("id")); // 主键是必须的

        // The copy's entry collection is emptied and refilled from billDyn, so each copied entry
        // keeps its own id.
        DynamicObjectCollection billEntries = copiedBill.getDynamicObjectCollection("entryentity");
        billEntries.clear(); // 清空原有分录
        DynamicObjectCollection billEntryList = billDyn.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : billEntryList) {
            DynamicObject copiedEntry = billEntries.addNew();
            HRDynamicObjectUtils.copy(entry, copiedEntry);
            copiedEntry.set("id", entry.getLong("id")); // 主键是必须的
        }
        DynamicObject entry;
        // 单据打开方式为单据
        if (WTCStringUtils.equals(BillOpenStyleEnum.SINGLE.getCode(), vaInfoVo.getBillStyle())) {
            // 无分录时新增分录
            if (WTCCollections.isEmpty(billEntries)) {
                // With no entries and single style a row is created. With entries, get(rowIndex)
                // expects the index to be within range.
                entry = billEntries.addNew();
            } else {
                entry = billEntries.get(vaInfoVo.getRowIndex());
            }
        } else {
            // 其余场景
            if (status == OperationStatus.ADDNEW) {
                entry = billEntries.addNew();
            } else {
                entry = billEntries.get(vaInfoVo.getRowIndex());
            }
        }
        // Entry fields such as entrystartdate and entryenddate are filled from the VaInfoVo here,
        // before the bill dates are widened from them.
        VaApplyService.genEntryEntities(vaInfoVo, entry);


        Date entryStart = entry.getDate("entrystartdate");
        Date entryEnd = entry.getDate("entryenddate");

        // Only widens, never narrows. For a bill of 03-01 to 03-05 and an entry of 02-28 to 03-02,
        // start becomes 02-28 and end stays 03-05; a null bill date takes the entry's date.
        if (copiedBill.getDate("startdate") == null || (entryStart != null && copiedBill.getDate("startdate").after(entryStart))) {
            copiedBill.set("startdate", entryStart);
        }
        if (copiedBill.getDate("enddate") == null || (entryEnd != null && copiedBill.getDate("enddate").before(entryEnd))) {
            copiedBill.set("enddate", entryEnd);
        }
        //保留主键
        entry.set("id", vaInfoVo.getId());
        // 设置分录的isDisposable
        if (matchRule != null) {
            // isdisposable is copied from the matching rule only when a rule is given; otherwise
            // the entry keeps the value set by genEntryEntities.
            boolean isDisposable = matchRule.getBoolean("isdisposable");
            entry.set("isdisposable", isDisposable);
        }

        // 假期拆分明细的明细处理
        DynamicObjectCollection dateSplitEntries = copiedBill.getDynamicObjectCollection("datesplitentry");

        // 清空旧的子行明细
        List<DynamicObject> filteredResult = dateSplitEntries.stream().filter(splitEntry -> splitEntry.getLong("vaentryid") != vaInfoVo.getId()).collect(Collectors.toList());
        // Rows of other entries survive the filter; only rows whose vaentryid equals this entry's
        // id are dropped and then rebuilt below.
        dateSplitEntries.clear();
        dateSplitEntries.addAll(filteredResult);

        // 添加新的子行明细
        BillApplyTimeResult timeResult = vaInfoVo.getTimeResult();
        // Without a time result or with no day details the entry ends up with no split rows at
        // all.
        if (timeResult != null && WTCCollections.isNotEmpty(timeResult.getDayTimeDetails())) {
            for (BillApplyDayTime dayTimeDetail : timeResult.getDayTimeDetails()) {
                DynamicObject dateSplitEntry = dateSplitEntries.addNew();
                dateSplitEntry.set("vaentryid", vaInfoVo.getId());
                dateSplitEntry.set("splitdate", dayTimeDetail.getRosterDate());
                dateSplitEntry.set("splittimehour", dayTimeDetail.getValHour());
                dateSplitEntry.set("splittimeday", dayTimeDetail.getValDay());
            }
        }

        return copiedBill;
    }

    @Deprecated
    public BillResponse checkDisposable(IFormView vaInfoView, VaEntityCheckService checkService, VaInfoVo vo) {
        return BillResponse.success();
    }

    /**
     * Trial-deducts the quota for the given bill in TRYFROZEN mode, using the bill attributes from
     * the check service and the auto operator of a new VACATION bill check. The result reports the
     * outcome without committing a freeze.
     */
    public FrozenResult tryFrozen(VaEntityCheckService checkService, DynamicObject billDyn) {
        LOG.info("【PC休假申请分录编辑页】调用试扣减校验定额定额假接口开始.");
        ArrayList<DynamicObject> dyList = Lists.newArrayList(billDyn);
        UnifyBillApplyAttr billApplyAttr = checkService.getBillApplyAttr();
        VaBillCheckService vaBillCheckService = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, dyList, billApplyAttr);

        return VaBaseService.getInstance().freezeVAQuota(billDyn, "TRYFROZEN", vaBillCheckService.getAutoOperator());
    }


    /**
     * The VA_INFO_VO custom parameter holds the entry as a Base64 serialized string, put there by
     * the page that opened this form.
     */
    public static VaInfoVo getVaInfoVoFromShowParam(IFormView iFormView) {
        FormShowParameter formShowParameter = iFormView.getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        String vaInfoVoStr = (String) customParams.get("VA_INFO_VO");
        return SerializationUtils.deSerializeFromBase64(vaInfoVoStr);
    }


    /**
     * Merges three sources into a new VaInfoVo: model fields, page-cache entries, and the given
     * time result. Bill style comes from the show parameter, which the model does not hold. For
     * lactation, the cached per-day details override timeResult's day and hour, so the caller's
     * timeResult object is changed too.
     */
    public static VaInfoVo getVaInfoVoFromModel(IFormView iFormView, BillApplyTimeResult timeResult) {
        VaInfoVo originalVaInfo = getVaInfoVoFromShowParam(iFormView);
        IDataModel model = iFormView.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        VaInfoVo vaInfoVo = new VaInfoVo();
        vaInfoVo.setBillStyle(originalVaInfo.getBillStyle());
        vaInfoVo.setId(dataEntity.getLong("id"));
        // Valid-time values always start at zero here; this method never computes them.
        vaInfoVo.setEntryValidTimeDay(BigDecimal.ZERO);
        vaInfoVo.setEntryValidTimeHour(BigDecimal.ZERO);
        vaInfoVo.setAttFileBoid(dataEntity.getLong("attfileboid"));
        vaInfoVo.setRowIndex(dataEntity.getInt("rowindex"));
        vaInfoVo.setAttPersonId(dataEntity.getLong("attpersonid.id"));
        vaInfoVo.setEndDate(dataEntity.getDate("enddate"));
        vaInfoVo.setStartDate(dataEntity.getDate("startdate"));
        vaInfoVo.setVacationType(dataEntity.getLong("vacationtype.id"));
        vaInfoVo.setVacationName(dataEntity.getString("vacationtype.name"));
        vaInfoVo.setEntryVaTimeDay(timeResult.getValDay());
        vaInfoVo.setEntryVaTimeHour(timeResult.getValHour());
        vaInfoVo.setUnit(timeResult.getUnit());
        vaInfoVo.setApplyTime(timeResult.getTimeByUnit());
        vaInfoVo.setTimeResult(timeResult);
        vaInfoVo.setEntryReason(dataEntity.getString("reasontext"));
        vaInfoVo.setEndMethod(dataEntity.getString("endmethod"));
        vaInfoVo.setStartMethod(dataEntity.getString("startmethod"));
        vaInfoVo.setOwnDate(dataEntity.getDate("owndate"));
        vaInfoVo.setParentBillId(dataEntity.getLong("parentid"));
        vaInfoVo.setEntryParentId(dataEntity.getLong("entryparentid"));


        // The cache wrapper reads the same keys the initialisers wrote: the non-quota list, the
        // range lists and the per-day details.
        WTCPageCache pageCache = new WTCPageCache(iFormView.getPageCache());
        String nonQtApplyCache = pageCache.get("WTABM_CACHENONAPPLY");
        if (StringUtils.isNotEmpty(nonQtApplyCache)) {
            List<VaNonQtApplyCache> caches = SerializationUtils.deSerializeFromBase64(nonQtApplyCache);
            vaInfoVo.setNonQtApplyCaches(caches);
        }


        List<VaInfoTimeFiledVo> vos = new ArrayList<>(16);

        String visibleList = pageCache.get("VISIBLE_LIST");
        String unVisibleList = pageCache.get("UNVISIBLE_LIST");
        // Ranges are rebuilt only when both lists were cached; otherwise vos stays empty and
        // buildVaLactationTimeStorage leaves the storage as stored.
        if (WTCStringUtils.isNotEmpty(visibleList) && WTCStringUtils.isNotEmpty(unVisibleList)) {
            vos.addAll(JSON.parseArray(visibleList, VaInfoTimeFiledVo.class));
            vos.addAll(JSON.parseArray(unVisibleList, VaInfoTimeFiledVo.class));
        }
        VaLactationTimeStorage timeStorage = JSON.parseObject(iFormView.getModel().getDataEntity().getString("lactationtimejson"), VaLactationTimeStorage.class);
        // A non-zero off time per day marks the entry as lactation, which switches the reason to
        // lactatreasontext and rewrites the five range slots from the cached lists.
        if (timeStorage != null && BigDecimal.ZERO.compareTo(timeStorage.getOffTimePerDay()) != 0) {
            vaInfoVo.setEntryReason(dataEntity.getString("lactatreasontext"));
            buildVaLactationTimeStorage(timeStorage, vos);
        }
        // The storage is serialized whether or not it was found, so a form with no lactation JSON
        // passes on the serialized null.
        vaInfoVo.setVaLactationTimeStorageJson(JSON.toJSONString(timeStorage));

        vaInfoVo.setSpecialVaType(dataEntity.getString("spvacationtype"));
        DynamicObject vaLactationType = dataEntity.getDynamicObject("valactattype");
        if (Objects.nonNull(vaLactationType)) {
            vaInfoVo.setSpecialVaMethod(vaLactationType.getLong("id"));
        }

        // 计算值
        String applyTimes = pageCache.get("vaLactationApplyTimes");
        // Whenever per-day details are cached, their sums replace the durations. For example,
        // details of 0.1 and 0.15 day give an entry of 0.25 day, and applyTime is recomputed from
        // timeResult's unit.
        if (applyTimes != null) {
            vaInfoVo.setDetailList(JSON.parseArray(applyTimes, VaDetailPreviewVo.class));
            if (vaInfoVo.getDetailList() != null) {
                BigDecimal day = BigDecimal.ZERO;
                BigDecimal hour = BigDecimal.ZERO;
                for (VaDetailPreviewVo detailPreviewVo : vaInfoVo.getDetailList()) {
                    day = day.add(detailPreviewVo.getApplyTimeDay());
                    hour = hour.add(detailPreviewVo.getApplyTimeHour());
                }
                timeResult.setValDay(day);
                timeResult.setValHour(hour);
                vaInfoVo.setEntryVaTimeDay(day);
                vaInfoVo.setEntryVaTimeHour(hour);
                vaInfoVo.setApplyTime(timeResult.getTimeByUnit());
            }
        }
        return vaInfoVo;
    }

    /**
     * Recomputes lactation details for a new date range. It saves current ranges, refreshes birth
     * info, checks the range against born and lactation-end dates, generates per-day details,
     * checks each day's time against the daily allowance, then writes totals, fills the grid and
     * caches the details. Any failure shows a tip and stops before the model is changed further.
     */
    public static void calculateVaInfoDetail(IFormView iFormView, Date startdate, Date enddate, VaEntityCheckService vaEntityCheckService) {
        IPageCache pageCache = iFormView.getPageCache();
        IDataModel model = iFormView.getModel();
        BillApplyTimeResult result = new BillApplyTimeResult();
        VaInfoVo voFromModel = getVaInfoVoFromModel(iFormView, result);
        // Written first because updateLactationInfo below reads lactationtimejson back from the
        // model to keep the user's ranges.
        model.setValue("lactationtimejson", voFromModel.getVaLactationTimeStorageJson());
        DynamicObject baseSetDy = vaEntityCheckService.getBaseSetDy();
        VaLactationTimeStorage timeStorage = updateLactationInfo(iFormView, baseSetDy);
        // Same missing-birth-info rule as in initPageForEdit: zero fetuses, an empty born date or
        // " ~ " hide the lactation panel and stop the calculation.
        if (timeStorage.getFetuses() == 0 || StringUtils.isEmpty(timeStorage.getBornDate()) || " ~ ".equals(timeStorage.getBornDate())) {
            // 未找到生育信息时给与提示
            iFormView.showTipNotification(ResManager.loadKDString("未找到生育信息，请联系管理员。", "VaInfoService_02", "wtc-wtabm-business"));
            iFormView.setVisible(false, "flexpanelap11");
            return;
        }
        iFormView.setVisible(true, "flexpanelap11");
        // Both stored dates are yyyy-MM-dd strings; they bound the allowed lactation period for
        // the date-range check.
        Date lactationEnd = WTCDateUtils.str2Date(timeStorage.getLactationEndDate(), "yyyy-MM-dd");
        Date bornDate = WTCDateUtils.str2Date(timeStorage.getBornDate(), "yyyy-MM-dd");
        BillResponse response = VaEntityCheckService.getDateRangeTips(startdate, enddate, lactationEnd, bornDate);
        if (!response.isSuccess()) {
            iFormView.showTipNotification(response.getMessage().get(0));
            return;
        }
        // The unit comes from the matched base set, not from the entry.
        result.setUnit(baseSetDy.getString("unit"));
        // On success the response data is expected to be the list of per-day previews; the empty
        // collection passed in is the service's second argument.
        response = vaEntityCheckService.genVaSubEntity(true, new DynamicObjectCollection());
        if (!response.isSuccess()) {
            iFormView.showTipNotification(response.getMessage().get(0));
            return;
        }
        List<VaDetailPreviewVo> detailPreviewVos = (List<VaDetailPreviewVo>) response.getData();
        BigDecimal day = BigDecimal.ZERO;
        BigDecimal hour = BigDecimal.ZERO;
        for (VaDetailPreviewVo detailPreviewVo : detailPreviewVos) {
            day = day.add(detailPreviewVo.getApplyTimeDay());
            hour = hour.add(detailPreviewVo.getApplyTimeHour());
        }
        // Every day's previewed time must fit the daily off-time allowance before any total is
        // written to the model.
        BillResponse billResponse = VaBillCheckService.checkSpecialTimes(timeStorage.getOffTimePerDay(), detailPreviewVos);
        if (!billResponse.isSuccess()) {
            List<String> message = billResponse.getMessage();
            iFormView.showTipNotification(message.get(0));
            return;
        }
        result.setValDay(day);
        result.setValHour(hour);
        // vatime is derived from the day and hour sums through the unit set above.
        model.setValue("vatime", result.getTimeByUnit());
        model.setValue("unit", result.getUnit());
        model.setValue("applytime", result.getDesc());
        fullVaInfoEntry(detailPreviewVos, model);
        if (PreDataVaBaseSet.PD_CUSTOM.equals(voFromModel.getSpecialVaMethod())) {
            // 定位到第一页
            EntryGrid entryGrid = iFormView.getControl("entryentity");
            entryGrid.setPageIndex(1);
        }
        // Cached last, so a failure earlier keeps the previous details for getVaInfoVoFromModel.
        pageCache.put("vaLactationApplyTimes", JSON.toJSONString(detailPreviewVos));
    }

    /**
     * Turns the entry into an INIT event for the time-range control. Whole-day and half-day start
     * methods send yyyy-MM-dd dates; any other start method sends yyyy-MM-dd HH:mm, so 2024-03-01
     * 09:30 becomes "2024-03-01 09:30" when hours are used. With both dates null it sends two
     * nulls. A null VaInfoVo throws a business exception.
     */
    public static WtcTimeRangeModel initWtcTimeRangeModel(VaInfoVo vaInfoVo, WtcTimeRangeTypeEnum rangeTypeEnum) {
        if (vaInfoVo == null) {
            throw new KDBizException(ResManager.loadKDString("分录信息不可为空。", "VaInfoService_12", "wtc-wtabm-business"));
        }
        WtcTimeRangeModel wtcTimeRangeModel = new WtcTimeRangeModel();
        WtcTimeRangeArgsModel args = new WtcTimeRangeArgsModel();
        args.setType(rangeTypeEnum.value);
        List<String> dates = new ArrayList<>();

        // Button type, start method and end method are converted from stored values to the
        // control's codes.
        args.setBtnType(WtcTimeRangeBtnTypeEnum.getCodeByValue(vaInfoVo.getVaMethod()));
        args.setStartMethod(WtcTimeRangeBtnTypeEnum.getCodeByValue(vaInfoVo.getStartMethod()));
        args.setEndMethod(WtcTimeRangeBtnTypeEnum.getCodeByValue(vaInfoVo.getEndMethod()));
        wtcTimeRangeModel.setEvent(WtcTimeRangeEventEnum.INIT.value);
        wtcTimeRangeModel.setArgs(args);
        // A fresh timestamp on each model lets the control tell this data apart from an earlier
        // push.
        wtcTimeRangeModel.setTimestamp(new Date().getTime());
        args.setDate(dates);
        // Only both-null takes this branch; when just one date is null, the code below still
        // formats the other and sends null for the missing one.
        if (vaInfoVo.getStartDate() == null && vaInfoVo.getEndDate() == null) {
            dates.add(null);
            dates.add(null);
            // 只填入btntype、StartMethod
            handleApplyTimeType(vaInfoVo, args);
            return wtcTimeRangeModel;
        }
        String startDateStr = null;
        String endDateStr = null;
        if (StringUtils.equalsAny(vaInfoVo.getStartMethod(), WtcTimeRangeBtnTypeEnum.DAY.value,
                WtcTimeRangeBtnTypeEnum.HALF_UP.value, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
            if (vaInfoVo.getStartDate() != null) {
                startDateStr = WTCDateUtils.date2Str(vaInfoVo.getStartDate(), "yyyy-MM-dd");
            }
            if (vaInfoVo.getEndDate() != null) {
                endDateStr = WTCDateUtils.date2Str(vaInfoVo.getEndDate(), "yyyy-MM-dd");
            }
        } else {
            if (vaInfoVo.getStartDate() != null) {
                startDateStr = WTCDateUtils.date2Str(vaInfoVo.getStartDate(), "yyyy-MM-dd HH:mm");
            }
            if (vaInfoVo.getEndDate() != null) {
                endDateStr = WTCDateUtils.date2Str(vaInfoVo.getEndDate(), "yyyy-MM-dd HH:mm");
            }
        }
        // The order is fixed: start first, then end, as the control expects.
        dates.add(startDateStr);
        dates.add(endDateStr);
        handleApplyTimeType(vaInfoVo, args);
        return wtcTimeRangeModel;
    }

    /**
     * 按假期类型的申请时间类型设置时间范围控件参数
     *
     * @param vaInfoVo 申请信息
     * @param args     入参
     */
    private static void handleApplyTimeType(VaInfoVo vaInfoVo, WtcTimeRangeArgsModel args) {
        // Tells the range control which apply time type and jump step the vacation type allows,
        // read from the applytimetype and jumpstep fields of wtbd_vacationtype. The original dates
        // and methods are passed along with the disable tip for vacation bills.
        WtcTimeRangeControlService controlService = WtcTimeRangeControlService.getInstance();
        ApplyTimeTypeParam applyTimeTypeParam = new ApplyTimeTypeParam();
        // 设置申请入参
        applyTimeTypeParam.setEntity("wtbd_vacationtype");
        applyTimeTypeParam.setApplyTimeTypeField("applytimetype");
        applyTimeTypeParam.setJumpStepField("jumpstep");
        applyTimeTypeParam.setTypeId(vaInfoVo.getVacationType());
        applyTimeTypeParam.setAttFileBoId(vaInfoVo.getAttFileBoid());
        applyTimeTypeParam.setOriStartTime(vaInfoVo.getStartDate());
        applyTimeTypeParam.setOriEndTime(vaInfoVo.getEndDate());
        applyTimeTypeParam.setOriStartBtnTypeEnum(WtcTimeRangeBtnTypeEnum.getEnumByValue(vaInfoVo.getStartMethod()));
        applyTimeTypeParam.setOriEndBtnTypeEnum(WtcTimeRangeBtnTypeEnum.getEnumByValue(vaInfoVo.getEndMethod()));
        applyTimeTypeParam.setDisableTip(controlService.getDisableTip(BillTypeEnum.VACATIONBILL.getBillName()));
        // The service writes its result into args, so this must run after the dates and button
        // types are set.
        controlService.setApplyTimeTypeData(applyTimeTypeParam, args);

    }

    /**
     * 自定义时间的分录填写
     */
    public static void fullVaInfoEntry(List<VaDetailPreviewVo> detailPreviewVos, IDataModel dataModel) {
        // Rebuilds the per-day grid. All rows are deleted, values for each day are collected into
        // a TableValueSetter, and the rows are created in one batch. Each item's rowSeq picks the
        // grid time field by its index, and an unknown rowSeq falls back to TIME_FIELD_6.
        dataModel.deleteEntryData("entryentity");
        AbstractFormDataModel model = (AbstractFormDataModel) dataModel;
        TableValueSetter tvs = new TableValueSetter();
        // Values are gathered between beginInit and endInit and rows are created only after
        // endInit.
        model.beginInit();
        for (int index = 0; index < detailPreviewVos.size(); index++) {
            VaDetailPreviewVo vaDetailPreviewVo = detailPreviewVos.get(index);
            tvs.set("vaperdate", vaDetailPreviewVo.getDate(), index);
            List<VaDetailItemPreviewVo> itemVos = vaDetailPreviewVo.getItemVos();
            // Maps each grid field's index to its enum; if two share an index the first one is
            // kept, and TreeMap keeps the keys ordered.
            TreeMap<Integer, VaInfoTimeFieldEnum> fieldEnum = WtabmVaInfoConstants.FORM_ENTRY_TIME_RANGE_FILED_LIST.stream().collect(Collectors.toMap
                    (ele -> ele.index, element -> element, (element1, element2) -> element1, TreeMap::new));
            for (VaDetailItemPreviewVo itemVo : itemVos) {
                // Times are stored as seconds since midnight; 09:30 becomes 34200 and 11:00
                // becomes 39600.
                int start = WTCDateUtils.getSecondsOfDay(itemVo.getStartTime());
                int end = WTCDateUtils.getSecondsOfDay(itemVo.getEndTime());
                VaInfoTimeFieldEnum timeFieldEnum = fieldEnum.getOrDefault(itemVo.getRowSeq(), VaInfoTimeFieldEnum.TIME_FIELD_6);
                if (timeFieldEnum != null) {
                    tvs.set(timeFieldEnum.startKey, start, index);
                    tvs.set(timeFieldEnum.endKey, end, index);
                    tvs.set(timeFieldEnum.applyTime, itemVo.getApplyTimeHour(), index);
                    tvs.set(timeFieldEnum.applyDay, itemVo.getApplyTimeDay(), index);
                }
            }
            // perapplytime holds the day's hour total, while per-range hours and days go to each
            // field's applyTime and applyDay keys.
            tvs.set("perapplytime", vaDetailPreviewVo.getApplyTimeHour(), index);
            tvs.set("perunit", vaDetailPreviewVo.getUnit(), index);
        }
        model.endInit();
        model.batchCreateNewEntryRow("entryentity", tvs);
    }

    /**
     * The standard calculation always runs first, and its result is passed to the extension
     * plugin. When no plugin exists, or the plugin cancels or gives no result, the standard result
     * is returned.
     */
    public static BillApplyTimeResult genVaDetail(VaEntityCheckService checkHelper, Date ownDate, Date startDateTime, Date endDateTime, List<Tuple<DutyShift, Shift>> dutyShiftsRanges) {
        SpecialVaTimeDto specialVaTimeDto = new SpecialVaTimeDto(WTCDateUtils.toLocalDateTime(startDateTime),
                WTCDateUtils.toLocalDateTime(endDateTime));
        // 依据标品假期计算明细
        BillApplyTimeResult standardTimeResult = checkHelper.calcCustomVaApplyTime(checkHelper.getBaseSetDy(),
                dutyShiftsRanges, startDateTime, endDateTime, ownDate);

        // The special-vacation DTO built above carries the start and end as LocalDateTime values
        // for the plugin.
        BillApplyTimeResult billApplyTimeResult = onVaCalTimesExt(checkHelper.getAttfileBo(), checkHelper.getDyObject(),
                checkHelper.getBaseSetDy(), dutyShiftsRanges, specialVaTimeDto, standardTimeResult);
        // 若没有算法，使用标品算法
        if (billApplyTimeResult == null) {
            billApplyTimeResult = standardTimeResult;
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("手动修改休假明细， date:{}, startDateTime:{}, endDateTime：{}, res：{}", ownDate, startDateTime,
                    endDateTime, billApplyTimeResult);
        }
        return billApplyTimeResult;
    }


    /**
     * 二开假期计算
     *
     * @param attFileBoId       档案号
     * @param dyObject          假期申请单
     * @param baseSetDyn        假期基础设置
     * @param dutyShiftsRange   排班和班次
     * @param specialVaTimeDto  跨天相关属性
     */
    @Deprecated
    public static BillApplyTimeResult onVaCalTimesExt(long attFileBoId, DynamicObject dyObject, DynamicObject baseSetDyn,
                                                      List<Tuple<DutyShift, Shift>> dutyShiftsRange, SpecialVaTimeDto specialVaTimeDto) {
        // Keeps the older signature, passing no standard result to the plugin.
        return  onVaCalTimesExt(attFileBoId,dyObject,baseSetDyn,dutyShiftsRange, specialVaTimeDto,null);
    }
    /**
     * 二开假期计算
     *
     * @param attFileBoId       档案号
     * @param dyObject          假期申请单
     * @param baseSetDyn        假期基础设置
     * @param dutyShiftsRange   排班和班次
     * @param specialVaTimeDto  跨天相关属性
     * @param standardTimeResult  标品结果数据
     */
    public static BillApplyTimeResult onVaCalTimesExt(long attFileBoId, DynamicObject dyObject, DynamicObject baseSetDyn,
                                                      List<Tuple<DutyShift, Shift>> dutyShiftsRange, SpecialVaTimeDto specialVaTimeDto,BillApplyTimeResult standardTimeResult) {
        // 若配置扩展插件，则调用
        WTCPluginProxy<VaApplyTimeCalExtPlugin> vaTimeCalProxy = WTCPluginProxyFactory
                .create(VaApplyTimeCalExtPlugin.class, "kd.sdk.wtc.wtabm.business.va.VaApplyTimeCalExtPlugin");
        // Only when a VaApplyTimeCalExtPlugin is registered is a result built. The plugin's totals
        // are copied where non-null, the unit is taken from the base set, and each day becomes a
        // BillApplyDayTime marked as inside the date range. A null return tells the caller to use
        // the standard result.
        if (vaTimeCalProxy.hasPlugin()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("【休假申请时长计算】调用二开埋点插件计算申请时长.");
            }
            OnCalVaApplyTimeEvent onCalVaApplyTimeEvent = new OnCalVaApplyTimeEventExtImpl(attFileBoId, dyObject, baseSetDyn,
                    dutyShiftsRange, specialVaTimeDto,standardTimeResult);

            // invokeReplace lets the plugin fill in or cancel the event; what follows reads only
            // the event's state.
            vaTimeCalProxy.invokeReplace(timeCalExtPlugin -> timeCalExtPlugin.onCalVaApplyTimes(onCalVaApplyTimeEvent));
            // A cancelled event falls through to the final null, so the standard duration is used.
            if (!onCalVaApplyTimeEvent.isCancel()) {
                VaTimeResult vaTimeResult = onCalVaApplyTimeEvent.getVaTimeResult();
                // A plugin that does not cancel but sets no result also leads the caller to the
                // standard calculation.
                if (vaTimeResult == null) {
                    return null;
                }
                // The unit always comes from the base set, so the plugin cannot change it.
                String unit = baseSetDyn.getString("unit");
                BillApplyTimeResult calResult = new BillApplyTimeResult();
                // Totals the plugin left null keep the values of a new BillApplyTimeResult.
                if (vaTimeResult.getValHour() != null) {
                    calResult.setValHour(vaTimeResult.getValHour());
                }
                if (vaTimeResult.getValDay() != null) {
                    calResult.setValDay(vaTimeResult.getValDay());
                }
                if (vaTimeResult.getValSec() != null) {
                    calResult.setValSec(vaTimeResult.getValSec());
                }
                calResult.setUnit(unit);

                // 校验每日明细时长与假期端时长是否相同
                BigDecimal sumDay = BigDecimal.ZERO;
                BigDecimal sumHour = BigDecimal.ZERO;
                // The list is sized to the plugin's day count; each plugin day becomes one
                // BillApplyDayTime.
                List<BillApplyDayTime> details = WTCCollections.modifiableListWithCap(vaTimeResult.getDayTimeDetails()
                        .size());
                for (DayTimeDetail res : vaTimeResult.getDayTimeDetails()) {
                    sumDay = sumDay.add(res.getValDay());
                    sumHour = sumHour.add(res.getValHour());
                    BillApplyDayTime detail = new BillApplyDayTime();
                    detail.setValDay(res.getValDay());
                    detail.setValHour(res.getValHour());
                    detail.setRosterDate(res.getRosterDate());
                    detail.setSatisfyDateRange(true);
                    details.add(detail);
                }
                // Checked only when day details exist. Totals of 1 day and 8 hours with details of
                // 0.5 and 0.4 day fail because 0.9 is not 1, and the bill object is logged before
                // the exception.
                if (WTCCollections.isNotEmpty(details) && (calResult.getValDay().compareTo(sumDay) != 0
                        || calResult.getValHour().compareTo(sumHour) != 0)) {
                    LOG.warn("休假每日拆分明细时长不等于总时长。dyObject:{}", SerializationUtils.toJsonString(dyObject));
                    throw new KDBizException(
                            ResManager.loadKDString("二次开发休假每日拆分明细时长不等于总时长，请检查每日申请明细信息。", "VaBaseService_13", "wtc-wtabm-business"));
                }
                // The converted details become the split rows that generateVaApplyBill writes into
                // datesplitentry.
                calResult.setDayTimeDetails(details);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("VaInfoService.onVaCalTimesExt Customer calResult:{}", JSON.toJSONString(calResult));
                }
                return calResult;
            } else {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("【休假申请时长计算】调用二开埋点插件取消了计算申请时长，使用标品时长逻辑.");
                }
            }
        }

        // 标品算法直接返回null，走之前的逻辑。只留出次开发的扩展点
        if (LOG.isDebugEnabled()) {
            LOG.debug("【休假申请时长计算】无二开埋点插件，使用标品时长逻辑.");
        }
        // Reached when no plugin is registered or the plugin cancelled.
        return null;
    }


    /**
     * Checks the visible time ranges of a lactation day. -1 in start or end marks an unset range.
     * The first range must be set; later unset ranges are skipped. Every kept range needs end
     * after start, and no two may overlap. On success the kept ranges become the response data.
     */
    public static BillResponse checkSpecialTimes(List<VaInfoTimeFiledVo> visibleTimeFileVos) {

        // An empty list passes with no data set.
        if (visibleTimeFileVos.isEmpty()) {
            return BillResponse.success();
        }

        BillResponse response = new BillResponse();
        response.setSuccess(true);
        List<VaInfoTimeFiledVo> generateList = new ArrayList<>(4);
        VaInfoTimeFiledVo first = visibleTimeFileVos.get(0);

        // An unset first range fails with the "maintain the time range first" message before
        // anything else is checked.
        if (first.getTimeStart() == -1 || first.getTimeEnd() == -1) {
            response.setSuccess(false);
            response.setMessage(Collections.singletonList(ResManager.loadKDString("请先维护时间范围，再生成休假明细。",
                    "VaInfoService_1", "wtc-wtabm-business")));
            return response;
        } else {
            generateList.add(first);
        }

        // Unset later ranges are dropped, so a half-filled third range is ignored rather than
        // reported.
        for (int i = 1; i < visibleTimeFileVos.size(); i++) {
            VaInfoTimeFiledVo timeFiledVo = visibleTimeFileVos.get(i);
            if (timeFiledVo.getTimeStart() != -1 && timeFiledVo.getTimeEnd() != -1) {
                generateList.add(timeFiledVo);
            }
        }

        for (VaInfoTimeFiledVo curCheck : generateList) {
            // Equal times fail too: 09:00 to 09:00 counts as an empty range.
            if (curCheck.getTimeEnd() <= curCheck.getTimeStart()) {
                response.setSuccess(false);
                response.setMessage(Collections.singletonList(ResManager.loadKDString("结束时间不能小于等于开始时间。", "VaInfoTimeFieldEdit_02", "wtc-wtabm-business")));
                return response;
            }
        }

        // 校验时间重叠
        for (VaInfoTimeFiledVo curCheck : generateList) {
            // Each pair is compared in both orders, so the reported range is the first of the pair
            // in list order.
            for (VaInfoTimeFiledVo needCheck : generateList) {
                if (curCheck == needCheck) {
                    continue;
                }
                if (curCheck.getTimeEnd() <= curCheck.getTimeStart()) {
                    response.setSuccess(false);
                    response.setMessage(Collections.singletonList(ResManager.loadKDString("结束时间不能小于等于开始时间。", "VaInfoTimeFieldEdit_02", "wtc-wtabm-business")));
                    return response;
                }

                // Overlap is strict. 09:00-10:00 and 10:00-11:00 touch but pass, because 10:00 >
                // 10:00 is false, while 09:00-10:30 and 10:00-11:00 fail.
                if (curCheck.getTimeEnd() > needCheck.getTimeStart()
                        && curCheck.getTimeStart() < needCheck.getTimeEnd()) {
                    // 出错
                    response.setSuccess(false);
                    // The message argument is the range's 1-based position in the view-field list,
                    // so the third field reports 3.
                    int index = WtabmVaInfoConstants.FORM_VIEW_TIME_RANGE_FILED_LIST.indexOf(curCheck.getTimeFieldEnum());
                    response.setMessage(Collections.singletonList(ResManager.loadKDString("时间范围之间存在重叠，请调整。",
                            "VaInfoService_2", "wtc-wtabm-business", index + 1)));
                    return response;
                }
            }
        }

        // Only the set ranges are returned, in their original order.
        response.setData(generateList);
        return response;

    }


    /**
     * Returns true when the range cannot be used: either date is null, or the selfadd flag is set.
     * The tip is shown and a GET_DATA event is sent to the time-range control. Callers stop on
     * true and go on with the dates on false.
     */
    public static boolean dateRangeCheck(Date startDate, Date endDate, IFormView vaInfoView) {
        DynamicObject dataEntity = vaInfoView.getModel().getDataEntity();
        boolean selfAdd = dataEntity.getBoolean("selfadd");
        if (startDate == null || endDate == null || selfAdd) {
            showTipNotification(vaInfoView, ResManager.loadKDString("请按要求填写“休假开始时间~结束时间”。", "VaInfoService_4", "wtc-wtabm-business"));
            WtcTimeRangeModel wtcTimeRangeModel = new WtcTimeRangeModel();
            // The GET_DATA event carries a fresh timestamp so the control treats it as a new
            // request.
            wtcTimeRangeModel.setEvent(WtcTimeRangeEventEnum.GET_DATA.value);
            wtcTimeRangeModel.setTimestamp(System.currentTimeMillis());
            CustomControl customControl = vaInfoView.getControl("wtctimerange");
            customControl.setData(wtcTimeRangeModel);
            return true;
        }

        return false;
    }

    /**
     * In single-bill style the tip goes to the parent view, since that is the page the user is
     * looking at.
     */
    private static void showTipNotification(IFormView iFormView, String message) {
        // 单据打开方式时在父页面提示
        VaInfoVo vaInfoVo = getVaInfoVoFromShowParam(iFormView);
        String billStyle = vaInfoVo.getBillStyle();
        IFormView view = iFormView;
        // Any other bill style, including a missing one, shows the tip on this form.
        if (BillOpenStyleEnum.SINGLE.getCode().equals(billStyle)) {
            view = iFormView.getParentView();
        }
        view.showTipNotification(message);
    }

    /**
     * Shorthand for the four-argument overload with selfAdd false, so lactatstart and lactatend
     * mirror the truncated dates.
     */
    public static void lactationControlInit(IFormView iFormView, BillEntityCheckService billCommonCheckHelper, boolean isLactation) {
        lactationControlInit(iFormView, billCommonCheckHelper, isLactation, false);
    }

    /**
     * 当是哺乳假的时候需要给与时间范围控件初始化时间
     *
     * @param billCommonCheckHelper: 分录校验服务
     * @param isLactation: 是否哺乳假
     */
    public static void lactationControlInit(IFormView iFormView, BillEntityCheckService billCommonCheckHelper, boolean isLactation, boolean selfAdd) {
        // Sets the must-input flags for the lactation fields and, for lactation, truncates the
        // entry's start and end to midnight. The lactation reason is required only when the check
        // service has a must-input list and the entry is lactation; the type and date range are
        // required whenever it is lactation.
        FieldEdit control = iFormView.getControl("lactatreasontext");
        List<String> mustInput = billCommonCheckHelper.getMustInput();
        // An empty must-input list leaves the lactation reason optional even for lactation.
        control.setMustInput(!CollectionUtils.isEmpty(mustInput) && isLactation);
        control = iFormView.getControl("valactattype");
        // For ordinary vacations the type and date range are set not required, so the flags are
        // reset each time the type changes.
        control.setMustInput(isLactation);
        DateRangeEdit dateRangeEdit = iFormView.getControl("lactatdaterange");
        dateRangeEdit.setMustInput(isLactation);
        Date startDate = iFormView.getModel().getDataEntity().getDate("startdate");
        Date endDate = iFormView.getModel().getDataEntity().getDate("enddate");
        // 哺乳假时将日期置为零点
        if (startDate != null && endDate != null && isLactation) {
            // Dates go to midnight, so 2024-03-01 14:30 becomes 2024-03-01 00:00. Nothing changes
            // unless both dates are present and the entry is lactation.
            startDate = WTCDateUtils.getZeroDate(startDate);
            endDate = WTCDateUtils.getZeroDate(endDate);
            // With selfAdd set the lactation date fields keep whatever the user entered; only
            // startdate and enddate are truncated.
            if (!selfAdd) {
                iFormView.getModel().setValue("lactatstart", startDate);
                iFormView.getModel().setValue("lactatend", endDate);
            }

            iFormView.getModel().setValue("startdate", startDate);
            iFormView.getModel().setValue("enddate", endDate);
        }
    }


    /**
     * 根据父页面的申请类型判断是否需要校验档案权限
     */
    public static boolean isNeedCheckAttFileAuth(IFormView iFormView) {
        // Defaults to checking archive permission, including when no parent view is found.
        boolean needCheckAttFileAuth = true;
        IFormView parentView = iFormView.getViewNoPlugin(iFormView.getFormShowParameter().getParentPageId());
        if (!Objects.isNull(parentView)) {
            String applyTypeRadio = parentView.getModel().getDataEntity().getString("applytyperadio");
            // Only the value "0" of the parent's applytyperadio turns the check off; any other
            // value or null keeps it on.
            if (StringUtils.equals(applyTypeRadio, "0")) {
                needCheckAttFileAuth = false;
            }
        }
        return needCheckAttFileAuth;
    }

    /**
     * 缓存假期基础设置中的哺乳日类型设置
     *
     * @param vaBaseSet 假期基础设置对象
     */
    public static void cacheBreastDateTypes(IPageCache pageCache, DynamicObject vaBaseSet) {
        // Caches the base set's breast-day type ids as one comma-separated string under
        // breastdaytypedata, read later by the form's breast-day handling.
        DynamicObjectCollection breastDayTypeData = vaBaseSet.getDynamicObjectCollection("breastdaytypedata");
        // An empty collection gives an empty string, so the key is always written.
        String breastDataTypeIds = breastDayTypeData.stream().map(dyn -> dyn.getString("fbasedataid_id")).collect(Collectors.joining(","));
        pageCache.put("breastdaytypedata",breastDataTypeIds);
    }

}
