/*
 * Static and instance helpers behind a leave-application bill form and its API checks. The
 * form-opening methods put the current row into a VaInfoVo, serialize it to Base64 and open the
 * row editor as a modal or an embedded form. The write-back methods (addEntryRow, modifyEntryRow,
 * addOrModifySingleEntryRow, all through setValue) copy the edited VaInfoVo into an entry row,
 * then rebuild that row's detail sub-entry and its date-split rows. The remaining code builds
 * display text, summaries and policy HTML, decides which leave types may be chosen or changed,
 * opens quota details, and checks required and legal values. The API checks run in a fixed order:
 * collect data, check required values, fill references, then check legality.
 */
package kd.wtc.wtabm.business.vaapply;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtabm.business.helper.validate.VaBillValidateErrorInfo;
import kd.sdk.wtc.wtabm.business.quota.OnRenameVaTypeEvent;
import kd.sdk.wtc.wtabm.business.va.VaInfoCallBackParam;
import kd.sdk.wtc.wtabm.business.va.VaInfoExpService;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.VaSDKCheckParams;
import kd.wtc.wtabm.common.entity.vaapply.EndTimeVo;
import kd.wtc.wtabm.common.entity.vaapply.StartTimeVo;
import kd.wtc.wtabm.common.entity.vaapply.SummaryVaTypeVo;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaNonQtApplyCache;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaResInfo;
import kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrModel;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.model.attendperson.Person;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillCheckService;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaInfo;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryReq;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResp;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResult;
import kd.wtc.wtbs.common.enums.ApplyBillBaseSetEnum;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.BusinessTypeEnum;
import kd.wtc.wtbs.common.enums.HisDataStatus;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.helper.WTCScaleCommonHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyDayTime;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * Holds no per-instance state, only the constants below, so instance methods such as
 * showQuotaInfoDetail can create throwaway instances with new VaApplyService().
 */
public class VaApplyService {

    /**
     * Custom-parameter key under which openQuotaInfoDetail passes the quota list as a JSON string
     * to the quota form; the receiving form must read the same key.
     */
    public static final String QUOTA_INFO = "QUOTA_INFO";
    /**
     * Loads attendance-policy records by id in loadAttPolicy; created once and shared by every
     * call.
     */
    private static final HRBaseServiceHelper ATTPOLICY_SERVICE = new HRBaseServiceHelper("wtbd_attpolicy");
    /**
     * Resource project name passed to every ResManager.loadKDString call in this class except the
     * one end-format message in checkVaApplyTimeDateFormat, which names its own project.
     */
    private static final String SYSTEM_TYPE = "wtc-wtabm-business";
    private static final Log LOG = LogFactory.getLog(VaApplyService.class);


    /**
     * 新增
     */
    public static void showAddNewPage(IFormView view, IFormPlugin formPlugin) {
        // The new row's index is the number of rows that already exist, which is the position the
        // row will take once the editor returns and addEntryRow appends it.
        DynamicObjectCollection dynamicObjectCollection = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        int rowIndex = dynamicObjectCollection.size();
        long parentBillId = view.getModel().getDataEntity().getLong("parentid");
        Map<String, Object> params = new HashMap<>(16);
        VaInfoVo vaInfoVo = new VaInfoVo();
        vaInfoVo.setAttPersonId(view.getModel().getDataEntity().getLong("personid.id"));
        vaInfoVo.setRowIndex(view.getModel().getEntryEntity("entryentity").size());
        vaInfoVo.setAttFileBoid(view.getModel().getDataEntity().getLong("attfile.boid"));
        vaInfoVo.setParentBillId(parentBillId);
        vaInfoVo.setRowIndex(rowIndex);
        // Unsaved non-quota applications kept in the page cache travel with the VaInfoVo, so the
        // editor can take them into account before they are saved.
        List<VaNonQtApplyCache> vaNonQtApplyCaches = getFromCache(view);
        vaInfoVo.setNonQtApplyCaches(vaNonQtApplyCaches);
        // The whole VaInfoVo goes as a single Base64 string under VA_INFO_VO; the opened form has
        // to deserialize it with the same key and type.
        params.put("VA_INFO_VO", SerializationUtils.serializeToBase64(vaInfoVo));
        params.put("billstatus", view.getModel().getDataEntity().getString("billstatus"));
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtabm_vainfo");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.setCustomParams(params);
        // The "newentry" callback id lets the calling plugin tell an add result apart from the
        // "editrow" result that showEditPage registers.
        formShowParameter.setCloseCallBack(new CloseCallBack(formPlugin, "newentry"));
        formShowParameter.setCaption(ResManager.loadKDString("休假信息", "VaApplyPlugin_12", SYSTEM_TYPE));
        view.showForm(formShowParameter);
    }

    public static void showSinglePageInContainer(IFormView view) {
        String applyRadio = view.getModel().getDataEntity(true).getString("applytyperadio");
        // Only the value "0" shows the embedded single-row editor; any other apply type returns
        // without opening anything.
        if (!"0".equals(applyRadio)) {
            return;
        }
        BillShowParameter billShowParameter = (BillShowParameter) view.getFormShowParameter();
        BillOperationStatus billStatus = billShowParameter.getBillStatus();
        OperationStatus pageStatus = billShowParameter.getStatus();
        // The target status starts as ADDNEW, becomes EDIT for an HRAIC source, a change bill or a
        // bill in EDIT status, and becomes VIEW whenever the bill is marked isnotleave or the page
        // itself is in VIEW. VIEW is checked last, so it wins: a change bill opened in a VIEW page
        // opens the editor in VIEW.
        OperationStatus targetStatus = OperationStatus.ADDNEW;

        DynamicObject dataEntity = view.getModel().getDataEntity();
        FormShowParameter fsp = view.getFormShowParameter();
        Map<String, Object> customParams = fsp.getCustomParams();
        String gptSource = (String) customParams.get("sourceKey");
        boolean isGptSource = "HRAIC".equals(gptSource);
        boolean isChange = dataEntity.getBoolean("ischange");
        boolean isNotLeave = dataEntity.getBoolean("isnotleave");
        // AI助手创建的
        if (isGptSource || isChange || BillOperationStatus.EDIT == billStatus) {
            targetStatus = OperationStatus.EDIT;
        }
        if (isNotLeave || OperationStatus.VIEW == pageStatus) {
            targetStatus = OperationStatus.VIEW;
        }
        // The single style always edits the first entry row, so the row index sent is fixed at 0.
        int rowIndex = 0;
        long parentBillId = dataEntity.getLong("parentid");
        Map<String, Object> params = new HashMap<>(16);
        VaInfoVo vaInfoVo = new VaInfoVo();
        vaInfoVo.setAttPersonId(dataEntity.getLong("personid.id"));
        vaInfoVo.setAttFileBoid(dataEntity.getLong("attfile.boid"));
        vaInfoVo.setParentBillId(parentBillId);
        vaInfoVo.setBillStyle(BillOpenStyleEnum.SINGLE.getCode());
        vaInfoVo.setRowIndex(rowIndex);
        List<VaNonQtApplyCache> vaNonQtApplyCaches = getFromCache(view);
        vaInfoVo.setNonQtApplyCaches(vaNonQtApplyCaches);

        // 已经有了，需要进行初始化
        DynamicObject billObj = view.getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjectCollection = billObj.getDynamicObjectCollection("entryentity");
        if (WTCCollections.isNotEmpty(dynamicObjectCollection)) {
            DynamicObject row = dynamicObjectCollection.get(0);
            vaInfoVo.setId(row.getLong("id"));
            vaInfoVo.setEndDate(row.getDate("entryenddate"));
            vaInfoVo.setStartDate(row.getDate("entrystartdate"));
            vaInfoVo.setVacationType(row.getLong("entryvacationtype.id"));
            vaInfoVo.setStartMethod(row.getString("entrystartmethod"));
            vaInfoVo.setEndMethod(row.getString("entryendmethod"));
            vaInfoVo.setEntryReason(row.getString("entryreason"));
            vaInfoVo.setEntryVaTimeDay(row.getBigDecimal("entryvatimeday"));
            vaInfoVo.setEntryVaTimeHour(row.getBigDecimal("entryvatimehour"));
            vaInfoVo.setUnit(row.getString("entryunit"));
            vaInfoVo.setEntryParentId(row.getLong("entryparentid"));
            //默认排班日期
            vaInfoVo.setOwnDate(row.getDate("owndate"));
            vaInfoVo.setSpecialVaType(row.getString("specialvatype"));
            long specialVaMethodId = row.getLong("specialvamethod.id");
            vaInfoVo.setSpecialVaMethod(specialVaMethodId);
            vaInfoVo.setVaLactationTimeStorageJson(row.getString("specialextjson"));
            DynamicObjectCollection subRowObjs = row.getDynamicObjectCollection("vadetailentry");
            // The detail rows are regrouped by day exactly as in showEditPage, so both editors
            // receive the same detail shape.
            vaInfoVo.setDetailList(transFormDetailList(subRowObjs, specialVaMethodId));
            vaInfoVo.setNotLeave(isNotLeave);
        }

        // The bill page's own custom parameters are copied first, so the VA_INFO_VO and billstatus
        // entries written next replace any parameters with the same keys.
        params.putAll(billShowParameter.getCustomParams());
        params.put("VA_INFO_VO", SerializationUtils.serializeToBase64(vaInfoVo));
        params.put("billstatus", dataEntity.getString("billstatus"));
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtabm_vainfosingle");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // 注意：targetKey 需要和 登记页面的 容器对应.
        formShowParameter.getOpenStyle().setTargetKey("single_flex");
        formShowParameter.setStatus(targetStatus);
        formShowParameter.setCustomParams(params);
        view.showForm(formShowParameter);

        // The embedded form's page id is saved under singlePageId so later code on this page can
        // find the embedded form again.
        view.getPageCache().put("singlePageId", formShowParameter.getPageId());
    }

    /**
     * 编辑行
     */
    public static void showEditPage(IFormView view, IFormPlugin formPlugin) {
        IDataModel model = view.getModel();
        Map<String, Object> params = new HashMap<>(16);
        // Uses the grid's current row; the same index is reused below to read the sub-entry and is
        // sent back through the VaInfoVo, which modifyEntryRow later writes to.
        int rowIndex = model.getEntryCurrentRowIndex("entryentity");
        DynamicObject row = model.getEntryRowEntity("entryentity", rowIndex);
        long parentBillId = model.getDataEntity().getLong("parentid");
        VaInfoVo vaInfoVo = new VaInfoVo();
        vaInfoVo.setId(row.getLong("id"));
        vaInfoVo.setEndDate(row.getDate("entryenddate"));
        vaInfoVo.setStartDate(row.getDate("entrystartdate"));
        vaInfoVo.setVacationType(row.getLong("entryvacationtype.id"));
        vaInfoVo.setStartMethod(row.getString("entrystartmethod"));
        vaInfoVo.setEndMethod(row.getString("entryendmethod"));
        vaInfoVo.setAttFileBoid(model.getDataEntity().getLong("attfile.boid"));
        vaInfoVo.setAttPersonId(model.getDataEntity().getLong("personid.id"));
        vaInfoVo.setEntryReason(row.getString("entryreason"));
        vaInfoVo.setEntryVaTimeDay(row.getBigDecimal("entryvatimeday"));
        vaInfoVo.setEntryVaTimeHour(row.getBigDecimal("entryvatimehour"));
        vaInfoVo.setUnit(row.getString("entryunit"));
        vaInfoVo.setRowIndex(rowIndex);
        vaInfoVo.setParentBillId(parentBillId);
        vaInfoVo.setEntryParentId(row.getLong("entryparentid"));
        //默认排班日期
        vaInfoVo.setOwnDate(row.getDate("owndate"));
        vaInfoVo.setSpecialVaType(row.getString("specialvatype"));
        long specialVaMethodId = row.getLong("specialvamethod.id");
        vaInfoVo.setSpecialVaMethod(specialVaMethodId);
        vaInfoVo.setVaLactationTimeStorageJson(row.getString("specialextjson"));
        List<VaNonQtApplyCache> vaNonQtApplyCaches = getFromCache(view);
        vaInfoVo.setNonQtApplyCaches(vaNonQtApplyCaches);

        // The detail sub-entry is read from the full data entity at the same row index, then
        // grouped into per-day preview objects for the editor.
        DynamicObject billObj = model.getDataEntity(true);
        DynamicObjectCollection parentRowObjs = billObj.getDynamicObjectCollection("entryentity");
        DynamicObject parentRowObj = parentRowObjs.get(rowIndex);
        DynamicObjectCollection subRowObjs = parentRowObj.getDynamicObjectCollection("vadetailentry");
        vaInfoVo.setDetailList(transFormDetailList(subRowObjs, specialVaMethodId));

        params.put("billstatus", model.getDataEntity().getString("billstatus"));
        params.put("VA_INFO_VO", SerializationUtils.serializeToBase64(vaInfoVo));
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtabm_vainfo");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.EDIT);
        formShowParameter.setCustomParams(params);
        // The "editrow" callback lets the plugin send the result to modifyEntryRow, which writes
        // back to vaInfoVo.getRowIndex().
        formShowParameter.setCloseCallBack(new CloseCallBack(formPlugin, "editrow"));
        formShowParameter.setCaption(ResManager.loadKDString("休假信息", "VaApplyPlugin_12", SYSTEM_TYPE));
        view.showForm(formShowParameter);

    }

    /**
     * 获取缓存数据
     *
     * @param view 页面
     * @return 缓存数据
     */
    private static List<VaNonQtApplyCache> getFromCache(IFormView view) {
        // Returns an empty, modifiable list when nothing is cached; otherwise it returns the list
        // deserialized from the page cache key WTABM_CACHENONAPPLY.
        List<VaNonQtApplyCache> caches = Lists.newArrayListWithCapacity(10);
        String nonQtApplyCacheBase64 = view.getPageCache().get("WTABM_CACHENONAPPLY");
        if (StringUtils.isNotEmpty(nonQtApplyCacheBase64)) {
            caches = SerializationUtils.deSerializeFromBase64(nonQtApplyCacheBase64);
        }
        return caches;
    }

    @Deprecated
    public static List<VaDetailPreviewVo> transFormDetailList(DynamicObjectCollection subRowObjs) {
        // Behaves as if the rows used the custom lactation method, so rows are grouped by the day
        // of their start time instead of by vaentrydate.
        return transFormDetailList(subRowObjs, BaseSetTimeBreastDayTypeEnum.CUSTOM.id.longValue());
    }

    private static List<VaDetailPreviewVo> transFormDetailList(DynamicObjectCollection subRowObjs, long specialVaMethodId) {
        // A null sub-entry yields an immutable empty list, so callers must not add to the result
        // in that case.
        if (Objects.isNull(subRowObjs)) {
            return Collections.emptyList();
        }
        // Decimal places and rounding mode come from the shared accuracy helper, which is passed 6
        // and HALF_UP as the values to use when nothing is configured; both day and hour totals
        // are rounded with them.
        Integer scale = WTCScaleCommonHelper.getWTCAccuracy(6);
        RoundingMode roundingMode = WTCScaleCommonHelper.getWTCAccuracyRoundingMode(RoundingMode.HALF_UP);
        List<VaDetailPreviewVo> detailPreviewVos = new ArrayList<>(subRowObjs.size());
        // 自定义哺乳方式通过开始时间【归组】，其他通过日期分组
        String dateField = BaseSetTimeBreastDayTypeEnum.CUSTOM.id.longValue() == specialVaMethodId ? "vaentrystarttime" : "vaentrydate";
        Map<Date, List<DynamicObject>> rowObjDateMap = subRowObjs.stream().
                collect(Collectors.groupingBy(key -> WTCDateUtils.getDayBegin(key.getDate(dateField))));
        // One VaDetailPreviewVo is built per day. The day and hour totals are sums over that day's
        // rows, while the date type and unit are taken from the last row in the group. For
        // example, two rows of 0.5 day on the same day give one entry with applyTimeDay 1 at the
        // configured scale.
        rowObjDateMap.forEach((date, rowObjs) -> {
            List<VaDetailItemPreviewVo> itemVos = new ArrayList<>(10);
            long dateTypeId = 0L;
            BigDecimal applyTimeDay = BigDecimal.ZERO;
            BigDecimal applyTimeHour = BigDecimal.ZERO;
            String unit = null;
            for (DynamicObject rowObj : rowObjs) {
                VaDetailItemPreviewVo itemVo = parseSubObjToItemVO(rowObj);
                itemVos.add(itemVo);
                dateTypeId = itemVo.getDateTypeId();
                applyTimeDay = applyTimeDay.add(itemVo.getApplyTimeDay());
                applyTimeHour = applyTimeHour.add(itemVo.getApplyTimeHour());
                unit = itemVo.getUnit();
            }

            VaDetailPreviewVo vo = new VaDetailPreviewVo().setDate(date)
                    .setApplyTimeDay(applyTimeDay.setScale(scale.intValue(), roundingMode))
                    .setApplyTimeHour(applyTimeHour.setScale(scale.intValue(), roundingMode))
                    .setDateType(dateTypeId).setUnit(unit).setItemVos(itemVos);
            detailPreviewVos.add(vo);
        });
        // 根据日期排序
        detailPreviewVos.sort(Comparator.comparing(VaDetailPreviewVo::getDate));
        return detailPreviewVos;
    }

    private static VaDetailItemPreviewVo parseSubObjToItemVO(DynamicObject subRowObj) {
        // Copies every detail field straight across, including the sequence number, so
        // generateVaDetails can later rebuild the sub-entry from these objects.
        VaDetailItemPreviewVo itemVo = new VaDetailItemPreviewVo();
        itemVo.setDate(subRowObj.getDate("vaentrydate"))
                .setStartTime(subRowObj.getDate("vaentrystarttime"))
                .setEndTime(subRowObj.getDate("vaentryendtime"))
                .setDateTypeId(subRowObj.getLong("vaentrydatetype.id"))
                .setApplyTimeHour(subRowObj.getBigDecimal("vaentryapplytimehour"))
                .setApplyTimeDay(subRowObj.getBigDecimal("vaentryapplytimeday"))
                .setUnit(subRowObj.getString("vaentryunit")).setRowSeq(subRowObj.getInt("vaentryseq"));
        return itemVo;
    }

    /**
     * 打开明细信息界面
     */
    public static void showVaDetailPage(IFormView view) {
        FormShowParameter formShowParameter = new FormShowParameter();
        // The detail form is opened read-only and receives only the current row index under
        // ROWINDEX, with no row data.
        formShowParameter.setFormId("wtabm_vainfodetail");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.VIEW);
        Map<String, Object> params = new HashMap<>(16);
        int rowIndex = view.getModel().getEntryCurrentRowIndex("entryentity");
        params.put("ROWINDEX", rowIndex);
        formShowParameter.setCustomParams(params);
        view.showForm(formShowParameter);
    }

    /**
     * 加载假勤政策
     *
     * @param view 页面
     */
    public static void loadAttPolicy(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
        long fileBoId = model.getDataEntity().getLong("attfile.id");
        // With no attendance file or no rows there is nothing to look up: the policy editor is
        // hidden and the placeholder panel shown instead.
        if (fileBoId == 0 || CollectionUtils.isEmpty(entryEntity)) {
            view.setVisible(Boolean.FALSE, "richtexteditorap");
            view.setVisible(Boolean.TRUE, "lackpageflex");
            return;
        }
        // The application id comes from the form plugin context together with the entity id;
        // getVaTypes uses both to build the person's available leave types and their policy ids.
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(view), view.getEntityId());
        Collection<VaTypeSelectVo> vaTypeSelectVos = getVaTypes(fileBoId, applyAttr);
        // 可能存在有配置假勤政策，但是没有休假
        view.setVisible(Boolean.TRUE, "attachmentpanel");
        boolean systemDesc = BillSystemParamService.systemDesc();
        Set<DynamicObject> vaTypeList = new HashSet<>(16);
        // When the system switch is off, only the leave type of the last row is described; when it
        // is on, every row's type is collected into the set.
        if (!systemDesc) {
            vaTypeList.add(entryEntity.get(entryEntity.size() - 1).getDynamicObject("entryvacationtype"));
        } else {
            vaTypeList.addAll(entryEntity.stream().map(entity -> entity.getDynamicObject("entryvacationtype")).collect(Collectors.toList()));
        }
        //已录入的
        Map<Long, DynamicObject> vaTypeMap = vaTypeList.stream()
                .collect(Collectors.toMap(v -> v.getLong("id"), v -> v, (v1, v2) -> v1));

        //假勤政策的假种ids
        Map<Long, Long> vaTypePolicyMaps = vaTypeSelectVos.stream()
                .filter(vaTypeSelectVo -> vaTypeMap.containsKey(vaTypeSelectVo.getVaTypeId()))
                .collect(Collectors.toMap(VaTypeSelectVo::getVaTypeId, VaTypeSelectVo::getAttpolicyId, (p1, p2) -> p1));
        // Loads every referenced policy in one call; each loaded policy is then keyed by its id.
        DynamicObject[] attPolicyArr = ATTPOLICY_SERVICE.loadDynamicObjectArray(vaTypePolicyMaps.values().toArray(new Long[0]));
        Map<Long, DynamicObject> policyMap = Arrays.stream(attPolicyArr)
                .collect(Collectors.toMap(policy -> policy.getLong("id"), policy -> policy, (p1, p2) -> p1));
        Container attPolicyFlex = (Container) view.getControl("attpolicyflex");
        attPolicyFlex.setCollapse(false);

        // When none of the used types has a policy, the panel is collapsed and the placeholder
        // shown, the same as having no rows.
        if (MapUtils.isEmpty(policyMap)) {
            attPolicyFlex.setCollapse(true);
            view.setVisible(Boolean.FALSE, "richtexteditorap");
            view.setVisible(Boolean.TRUE, "lackpageflex");
            return;
        }
        view.setVisible(Boolean.TRUE, "richtexteditorap");
        view.setVisible(Boolean.FALSE, "lackpageflex");
        int index = 0;
        StringBuilder builder = new StringBuilder();
        // Walks a HashSet, so the blocks appear in set order, not row order. Types whose policy
        // was not loaded are skipped and do not advance the counter.
        for (DynamicObject vaType : vaTypeList) {
            String vaTypeName = vaType.getLocaleString("name").getLocaleValue();
            DynamicObject policyDyn = policyMap.get(vaTypePolicyMaps.get(vaType.getLong("id")));
            if (policyDyn == null) {
                continue;
            }
            index++;
            String content = policyDyn.getString("content");
            if (index != 1) {
                builder.append("<hr style=\"border-style: dashed;\">");
            }
            // Each block is the bold type name followed by the policy's own HTML content.
            builder.append("<b style=\"line-height:40px;font-size:14px;color:#212121\">");
            builder.append(vaTypeName);
            builder.append(":</b>");
            // Every plain <p> tag in the policy content is rewritten with inline line-height, size
            // and colour, so all policies render alike; paragraphs that already carry attributes
            // are left unchanged.
            content = content.replace("<p>", "<p style=\"line-height:20px;font-size:12px;color:#666666\">");
            builder.append(content);
        }
        RichTextEditor richTextEditor = (RichTextEditor) view.getControl("richtexteditorap");
        richTextEditor.setText(builder.toString());
    }

    /**
     * 新增记录行
     */
    public static void addEntryRow(IFormView view, VaInfoVo vaInfoVo) {
        int rowIndex = view.getModel().createNewEntryRow("entryentity");
        // The global id is generated and stored in the VaInfoVo before setValue runs, because
        // dealDateSplitEntry tags the new split rows with vaInfoVo.getId().
        long entryId = DB.genGlobalLongId();
        vaInfoVo.setId(entryId);
        setValue(view, vaInfoVo, rowIndex);
        DynamicObject dynamicObject = (DynamicObject) view.getModel().getEntryEntity("entryentity").get(rowIndex);
        // setValue never writes the row's own id, so it is set separately here to match the id
        // stored in the VaInfoVo and its split rows.
        dynamicObject.set("id", entryId);
    }

    /**
     * 更新记录行
     */
    public static void modifyEntryRow(IFormView view, VaInfoVo vaInfoVo) {
        // Trusts the row index that showEditPage placed in the VaInfoVo; if rows were added or
        // removed meanwhile, a different row would be written.
        int rowIndex = vaInfoVo.getRowIndex();
        setValue(view, vaInfoVo, rowIndex);
    }

    /**
     * 新增/修改单个分录时间
     *
     * @param view 页面视图
     * @param vaInfoVo 请假信息
     */
    public static void addOrModifySingleEntryRow(IFormView view, VaInfoVo vaInfoVo) {
        int rowIndex = vaInfoVo.getRowIndex();
        DynamicObjectCollection dynamicObjectCollection = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // In the single style a missing row is created on the fly and given a fresh global id;
        // otherwise the row index from the VaInfoVo, 0 from showSinglePageInContainer, is reused.
        if (WTCCollections.isEmpty(dynamicObjectCollection)) {
            rowIndex = view.getModel().createNewEntryRow("entryentity");
            DynamicObject dynamicObject = (DynamicObject) view.getModel().getEntryEntity("entryentity").get(rowIndex);
            dynamicObject.set("id", DB.genGlobalLongId());
        }
        setValue(view, vaInfoVo, rowIndex);
    }

    /**
     * 设置值
     *
     * @param view 页面
     * @param vaInfoVo 休假信息
     * @param rowIndex 行
     */
    private static void setValue(IFormView view, VaInfoVo vaInfoVo, int rowIndex) {
        // Runs the full write-back in a fixed order: plain fields, display texts, special leave
        // fields, the detail sub-entry, the extension callback, fields from the child page, split
        // rows, and finally the model cache refresh.
        LOG.info("设置休假信息开始，vaInfoVo:{}", vaInfoVo);
        view.getModel().setValue("entryvacationtype", vaInfoVo.getVacationType(), rowIndex);
        view.getModel().setValue("entryunit", vaInfoVo.getUnit(), rowIndex);
        // entryapplytime holds a single number chosen by unit: the day value when the unit is the
        // DATE code, otherwise the hour value.
        if (HRStringUtils.equals(vaInfoVo.getUnit(), BaseSetTimeUnitEnum.DATE.code)) {
            view.getModel().setValue("entryapplytime", vaInfoVo.getEntryVaTimeDay(), rowIndex);
        } else {
            view.getModel().setValue("entryapplytime", vaInfoVo.getEntryVaTimeHour(), rowIndex);
        }
        view.getModel().setValue("entryreason", vaInfoVo.getEntryReason(), rowIndex);
        view.getModel().setValue("entrystartmethod", String.valueOf(vaInfoVo.getStartMethod()), rowIndex);
        view.getModel().setValue("entryendmethod", String.valueOf(vaInfoVo.getEndMethod()), rowIndex);
        view.getModel().setValue("entryvatimeday", vaInfoVo.getEntryVaTimeDay(), rowIndex);
        view.getModel().setValue("entryvatimehour", vaInfoVo.getEntryVaTimeHour(), rowIndex);
        view.getModel().setValue("entryvalidtimehour", vaInfoVo.getEntryValidTimeHour(), rowIndex);
        view.getModel().setValue("entryvalidtimeday", vaInfoVo.getEntryValidTimeDay(), rowIndex);
        view.getModel().setValue("entrystartdate", vaInfoVo.getStartDate(), rowIndex);
        view.getModel().setValue("entryenddate", vaInfoVo.getEndDate(), rowIndex);
        view.getModel().setValue("entryunit", vaInfoVo.getUnit(), rowIndex);
        view.getModel().setValue("owndate", vaInfoVo.getOwnDate(), rowIndex);
        view.getModel().setValue("entryparentid", vaInfoVo.getEntryParentId(), rowIndex);
        view.getModel().setValue("isdisposable", vaInfoVo.getDisposable(), rowIndex);
        // Display texts depend on the start method. "2" formats both ends as dates only, "3"
        // formats both as date and time, and any other value gives a date plus a half-day label
        // per end, where "0" means first half and anything else second half. For example, start
        // "0" and end "1" give a first-half text for the start date and a second-half text for the
        // end date.
        String startstr;
        String endstr;
        if (StringUtils.equals(vaInfoVo.getStartMethod(), "2")) {
            startstr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(vaInfoVo.getStartDate());
            endstr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(vaInfoVo.getEndDate());
        } else if (StringUtils.equals(vaInfoVo.getStartMethod(), "3")) {
            startstr = WTCInteDateUtil.formatBySysTzAndUserFmt(vaInfoVo.getStartDate());
            endstr = WTCInteDateUtil.formatBySysTzAndUserFmt(vaInfoVo.getEndDate());
        } else {
            if (StringUtils.equals(vaInfoVo.getStartMethod(), "0")) {
                startstr = String.format(ResManager.loadKDString("%1$s上半天", "VaInfoEdit_05", SYSTEM_TYPE),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(vaInfoVo.getStartDate()));
            } else {
                startstr = String.format(ResManager.loadKDString("%1$s下半天", "VaInfoEdit_06", SYSTEM_TYPE),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(vaInfoVo.getStartDate()));
            }
            if (StringUtils.equals(vaInfoVo.getEndMethod(), "0")) {
                endstr = String.format(ResManager.loadKDString("%1$s上半天", "VaInfoEdit_05", SYSTEM_TYPE),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(vaInfoVo.getEndDate()));
            } else {
                endstr = String.format(ResManager.loadKDString("%1$s下半天", "VaInfoEdit_06", SYSTEM_TYPE),
                        WTCInteDateUtil.formatDateBySysTzAndUserFmt(vaInfoVo.getEndDate()));
            }
        }
        view.getModel().setValue("entrystarttimetext", startstr, rowIndex);
        view.getModel().setValue("entryendtimetext", endstr, rowIndex);

        view.getModel().setValue("specialvatype", vaInfoVo.getSpecialVaType(), rowIndex);
        // An id of 0 means no special method, so the field is cleared with null instead of being
        // set to a reference with id 0.
        if(vaInfoVo.getSpecialVaMethod()==0){
            view.getModel().setValue("specialvamethod", null, rowIndex);
        }else{
            view.getModel().setValue("specialvamethod", vaInfoVo.getSpecialVaMethod(), rowIndex);
        }
        view.getModel().setValue("specialextjson", vaInfoVo.getVaLactationTimeStorageJson(), rowIndex);

        // 生成详情信息
        DynamicObjectCollection entryEntities = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        DynamicObject row = entryEntities.get(rowIndex);
        generateVaDetails(vaInfoVo, row);

        //  二开埋点
        String dynamicObjectBase64 = vaInfoVo.getDynamicObjectBase64();
        if (StringUtils.isNotEmpty(dynamicObjectBase64)) {
            LOG.info("【二开埋点】休假信息扩展调用开始.");
            DynamicObject vaInfoDyn = SerializationUtils.deSerializeFromBase64(dynamicObjectBase64);
            VaInfoCallBackParam callBackParam = new VaInfoCallBackParam(vaInfoVo.getRowIndex(), vaInfoDyn, view);
            WTCPluginProxy<VaInfoExpService> hrPluginProxy = WTCPluginProxyFactory.create(VaInfoExpService.class, "kd.sdk.wtc.wtabm.business.va.VaInfoExpService");
            hrPluginProxy.invokeReplace(plugin -> {
                VaInfoExpService hrPlugin = plugin;
                LOG.info("【二开埋点】休假信息扩展方法调用开始,调用扩展类：{}", hrPlugin.getClass().getName());
                hrPlugin.onCallBackVaInfo(callBackParam);
            });
        }
        // 设置子表中属性值
        if (StringUtils.isNoneEmpty(vaInfoVo.getDynamicObjectBase64())) {
            DynamicObject childPageDynamicObj = SerializationUtils.deSerializeFromBase64(vaInfoVo.getDynamicObjectBase64());
            if (childPageDynamicObj != null) {
                BillCommonService.writeInfo2Model(childPageDynamicObj, view.getModel().getEntryRowEntity("entryentity", vaInfoVo.getRowIndex()));
            }
        }

        // 赋值日期拆分分录字段
        dealDateSplitEntry(view, vaInfoVo);

        // 更新模型缓存
        view.getModel().updateCache();
    }

    /**
     * 重建当前休假分录对应的日期拆分分录
     * @param billView
     * @param vaInfoVo
     */
    private static void dealDateSplitEntry(IFormView billView, VaInfoVo vaInfoVo) {
        DynamicObject dataEntity = billView.getModel().getDataEntity(true);
        DynamicObjectCollection dateSplitEntry = dataEntity.getDynamicObjectCollection("datesplitentry");
        // Split rows of every other leave row are kept; only rows tagged with this VaInfoVo id are
        // dropped. The collection is cleared and refilled because it cannot be filtered in place.
        List<DynamicObject> filteredList = dateSplitEntry.stream().filter(dy -> dy.getLong("vaentryid") != vaInfoVo.getId()).collect(Collectors.toList());
        dateSplitEntry.clear();
        dateSplitEntry.addAll(filteredList);
        BillApplyTimeResult timeResult = vaInfoVo.getTimeResult();
        // A null time result, or one with no day details, leaves this row with no split rows.
        // Otherwise one split row is added per scheduled day with its roster date, hours and days;
        // for example, a three-day result adds three rows tagged with this row's id.
        if (timeResult != null && WTCCollections.isNotEmpty(timeResult.getDayTimeDetails())) {
            for (BillApplyDayTime dayTimeDetail : timeResult.getDayTimeDetails()) {
                DynamicObject dayTimeEntry = dateSplitEntry.addNew();
                dayTimeEntry.set("vaentryid", vaInfoVo.getId());
                dayTimeEntry.set("splitdate", dayTimeDetail.getRosterDate());
                dayTimeEntry.set("splittimehour", dayTimeDetail.getValHour());
                dayTimeEntry.set("splittimeday", dayTimeDetail.getValDay());
            }
        }
    }

    /**
     * Uses fixed yyyy-MM-dd and yyyy-MM-dd HH:mm patterns, not the user's format, and creates new
     * formatters on each call. The method codes match setValue: "2" gives date only, "3" date and
     * time, "0" a first-half label, anything else a second-half label.
     */
    public String getEntryDateStr(Date dateTime, String vaMethod) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateStr;
        if (StringUtils.equals(vaMethod, "2")) {
            dateStr = simpleDateFormat.format(dateTime);
        } else if (StringUtils.equals(vaMethod, "3")) {
            dateStr = simpleDateFormat2.format(dateTime);
        } else if (StringUtils.equals(vaMethod, "0")) {
            dateStr = String.format(ResManager.loadKDString("%1$s上半天", "VaInfoEdit_05", SYSTEM_TYPE), simpleDateFormat.format(dateTime));
        } else {
            dateStr = String.format(ResManager.loadKDString("%1$s下半天", "VaInfoEdit_06", SYSTEM_TYPE), simpleDateFormat.format(dateTime));
        }
        return dateStr;
    }

    /**
     * 生成休假明细信息
     *
     * @param vaInfoVo 休假信息
     * @param entryentity 休假信息分录
     */
    public static void generateVaDetails(VaInfoVo vaInfoVo, DynamicObject entryentity) {
        DynamicObjectCollection dynamicObjectCollection = entryentity.getDynamicObjectCollection("vadetailentry");
        // The sub-entry is always emptied first; an empty or null detail list therefore leaves the
        // row with no detail rows.
        dynamicObjectCollection.clear();
        List<VaDetailPreviewVo> detailList = vaInfoVo.getDetailList();
        // A per-call cache, so each date type id is loaded from the database only once, however
        // many detail items share it.
        Map<Long, DynamicObject> dateTypeMap = new HashMap<>(16);
        if (!CollectionUtils.isEmpty(detailList)) {
            for (VaDetailPreviewVo previewVo : detailList) {
                List<VaDetailItemPreviewVo> itemVos = previewVo.getItemVos();
                // The per-day grouping is flattened back into one sub-entry row per item, in list
                // order.
                for (VaDetailItemPreviewVo itemVo : itemVos) {
                    DynamicObject dateType = getDateType(dateTypeMap, itemVo.getDateTypeId());
                    fillSubEntry(dynamicObjectCollection, itemVo, dateType);
                }
            }
        }
    }

    /**
     * 根据日期类型id获取日期类型dy
     *
     * @param dyMap
     * @param dateTypeId
     */
    private static DynamicObject getDateType(Map<Long, DynamicObject> dyMap, long dateTypeId) {
        // A null map is replaced only locally, so the caller gets the record but nothing is cached
        // for it. An id with no record stores null, so it is not looked up again within the same
        // map.
        if (dyMap == null) {
            dyMap = new HashMap<>(16);
        }
        if (!dyMap.containsKey(dateTypeId)) {
            HRBaseServiceHelper dateTypeService = new HRBaseServiceHelper("wtbd_datetype");
            DynamicObject dynamicObject = dateTypeService.loadSingle(dateTypeId);
            dyMap.put(dateTypeId, dynamicObject);
        }
        return dyMap.get(dateTypeId);
    }

    public static void fillSubEntry(DynamicObjectCollection dynamicObjectCollection,
                                    VaDetailItemPreviewVo itemVo, DynamicObject dateType) {
        // Appends one detail row; the date type is stored as the loaded record, which
        // generateVaDetails passes in, not as an id.
        DynamicObject dynamicObject = dynamicObjectCollection.addNew();
        dynamicObject.set("vaentrydate", itemVo.getDate());
        dynamicObject.set("vaentrystarttime", itemVo.getStartTime());
        dynamicObject.set("vaentryendtime", itemVo.getEndTime());
        dynamicObject.set("vaentrydatetype", dateType);
        dynamicObject.set("vaentryapplytimeday", itemVo.getApplyTimeDay());
        dynamicObject.set("vaentryapplytimehour", itemVo.getApplyTimeHour());
        dynamicObject.set("vaentryunit", itemVo.getUnit());
        dynamicObject.set("vaentryseq", itemVo.getRowSeq());
    }

    /**
     * 格式化日期
     *
     * @param row 休假信息分录
     */
    public static void setDateStr(DynamicObject row, boolean isStartDate) {
        // The field must still hold the JSON written by syncEntryTimeToMain; it is replaced by
        // display text at the end, so the same field is meant to be formatted once.
        String json = row.getString(isStartDate ? "startdatestr" : "enddatestr");
        if (StringUtils.isBlank(json)) {
            return;
        }
        // The same JSON is parsed as both start and end objects, and only the one matching
        // isStartDate is used afterwards.
        StartTimeVo startTimeVo = JSON.parseObject(json, StartTimeVo.class);
        EndTimeVo endTimeVo = JSON.parseObject(json, EndTimeVo.class);
        String vaMethod = isStartDate ? startTimeVo.getStartVaMethod() : endTimeVo.getEndVaMethod();
        Date date = isStartDate ? startTimeVo.getMinStartDateTime() : endTimeVo.getMaxEndDateTime();
        String dateStr;
        // DAY gives the date only and CUSTOM gives date and time. Anything else gives the date
        // followed by a first-half label for HALF_UP or a second-half label for any other value.
        if (HRStringUtils.equalsIgnoreCase(vaMethod, WtcTimeRangeBtnTypeEnum.DAY.value)) {
            dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(date);
        } else if (HRStringUtils.equalsIgnoreCase(vaMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
            Date actualDate = isStartDate ? startTimeVo.getMinStartDateTime() : endTimeVo.getMaxEndDateTime();
            dateStr = WTCInteDateUtil.formatBySysTzAndUserFmt(actualDate);
        } else {
            String vaMethodStr = HRStringUtils.equalsIgnoreCase(vaMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)
                    ? ResManager.loadKDString("上半天", "VaApplyService_05", SYSTEM_TYPE) :
                    ResManager.loadKDString("下半天", "VaApplyService_06", SYSTEM_TYPE);
            dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(date) + " " + vaMethodStr;
        }
        row.set(isStartDate ? "startdatestr" : "enddatestr", dateStr);
    }

    public void setEntryEntity(IFormView view) {
        DynamicObject dynamicObject = view.getModel().getDataEntity(true);
        DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection("entryentity");
        // Unsaved bills, whose primary key is null or 0, are left as they are; the cast assumes a
        // saved bill's key is a Long.
        if (dynamicObject.getPkValue() == null || (long) dynamicObject.getPkValue() == 0L) {
            return;
        }
        displayEntryEntityFieldInfo(collection);
    }

    private static void displayEntryEntityFieldInfo(DynamicObjectCollection collection) {
        for (DynamicObject row : collection) {
            Date entryStartDate = row.getDate("entrystartdate");
            Date entryEndDate = row.getDate("entryenddate");
            String startDateStr;
            String endDateStr;
            // The format for both ends is chosen from the start method only; half-day labels are
            // then picked separately from each end's own method.
            if (HRStringUtils.equalsIgnoreCase(row.getString("entrystartmethod"), WtcTimeRangeBtnTypeEnum.DAY.value)) {
                startDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entryStartDate);
                endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entryEndDate);
            } else if (HRStringUtils.equalsIgnoreCase(row.getString("entrystartmethod"), WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
                startDateStr = WTCInteDateUtil.formatBySysTzAndUserFmt(entryStartDate);
                endDateStr = WTCInteDateUtil.formatBySysTzAndUserFmt(entryEndDate);
            } else {
                String startMethodStr = HRStringUtils.equalsIgnoreCase(row.getString("entrystartmethod"), WtcTimeRangeBtnTypeEnum.HALF_UP.value)
                        ? ResManager.loadKDString("上半天", "VaApplyService_05", SYSTEM_TYPE) :
                        ResManager.loadKDString("下半天", "VaApplyService_06", SYSTEM_TYPE);
                String endMethodStr = HRStringUtils.equalsIgnoreCase(row.getString("entryendmethod"), WtcTimeRangeBtnTypeEnum.HALF_UP.value)
                        ? ResManager.loadKDString("上半天", "VaApplyService_05", SYSTEM_TYPE) :
                        ResManager.loadKDString("下半天", "VaApplyService_06", SYSTEM_TYPE);
                startDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entryStartDate) + " " + startMethodStr;
                endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entryEndDate) + " " + endMethodStr;
            }
            row.set("entrystarttimetext", startDateStr);
            row.set("entryendtimetext", endDateStr);
            // Like setValue, the unit decides whether the day or the hour fields feed the
            // displayed applied time and valid time.
            String entryUnit = row.getString("entryunit");
            row.set("entryapplytime", StringUtils.equals(BaseSetTimeUnitEnum.DATE.code, entryUnit) ? row.get("entryvatimeday") : row.get("entryvatimehour"));
            row.set("entryvatime", StringUtils.equals(BaseSetTimeUnitEnum.DATE.code, entryUnit) ? row.get("entryvalidtimeday") : row.get("entryvalidtimehour"));
        }
    }

    /**
     * 设置开始结束日期
     *
     * @param row 休假信息行
     */
    public static String getDateStr(DynamicObject row, boolean isStartDate) {
        String entryStartVaMethod = row.getString("entrystartmethod");
        String entryEndVaMethod = row.getString("entryendmethod");
        Date entryStartDate = row.getDate("entrystartdate");
        Date entryEndDate = row.getDate("entryenddate");
        String dateStr;
        // The start method alone picks the format for either end; in the half-day case each end
        // gets its own label, and isStartDate selects which text is returned.
        if (HRStringUtils.equalsIgnoreCase(entryStartVaMethod, WtcTimeRangeBtnTypeEnum.DAY.value)) {
            dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(isStartDate ? entryStartDate : entryEndDate);
        } else if (HRStringUtils.equalsIgnoreCase(entryStartVaMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
            dateStr = WTCInteDateUtil.formatBySysTzAndUserFmt(isStartDate ? entryStartDate : entryEndDate);
        } else {
            String vaStartMethodStr = HRStringUtils.equalsIgnoreCase(entryStartVaMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)
                    ? ResManager.loadKDString("上半天", "VaApplyService_05", SYSTEM_TYPE) :
                    ResManager.loadKDString("下半天", "VaApplyService_06", SYSTEM_TYPE);
            String vaEndMethodStr = HRStringUtils.equalsIgnoreCase(entryEndVaMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)
                    ? ResManager.loadKDString("上半天", "VaApplyService_05", SYSTEM_TYPE) :
                    ResManager.loadKDString("下半天", "VaApplyService_06", SYSTEM_TYPE);
            String startDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entryStartDate) + " " + vaStartMethodStr;
            String endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entryEndDate) + " " + vaEndMethodStr;
            dateStr = isStartDate ? startDateStr : endDateStr;
        }
        return dateStr;
    }

    public static void summaryVaTypeTime(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObjectCollection collection = model.getEntryEntity("entryentity");
        // No rows clears the label and returns, which also keeps buildSumStr from being called
        // with no groups.
        if (CollectionUtils.isEmpty(collection)) {
            Label label = (Label) view.getControl("sumstr");
            label.setText(null);
            return;
        }
        Map<Long, List<SummaryVaTypeVo>> map = new HashMap<>(16);
        // Rows are grouped by leave type id; the map's value order decides the order of the types
        // in the summary text.
        for (DynamicObject row : collection) {
            long vaTypeId = row.getLong("entryvacationtype.id");
            String vaTypeName = row.getString("entryvacationtype.name");
            List<SummaryVaTypeVo> summaryVaTypeVos = map.get(vaTypeId);
            if (Objects.nonNull(summaryVaTypeVos)) {
                summaryVaTypeVos.add(setSummaryVaTypeVo(vaTypeName, row));
            } else {
                summaryVaTypeVos = new ArrayList<>(10);
                summaryVaTypeVos.add(setSummaryVaTypeVo(vaTypeName, row));
                map.put(vaTypeId, summaryVaTypeVos);
            }
        }
        String text = buildSumStr(map.values());
        Label label = (Label) view.getControl("sumstr");
        label.setText(text);
    }

    private static SummaryVaTypeVo setSummaryVaTypeVo(String vaTypeName, DynamicObject row) {
        // Captures the type name, unit and both totals of one row for later summing.
        SummaryVaTypeVo summaryVaTypeVo = new SummaryVaTypeVo();
        summaryVaTypeVo.setVaTypeName(vaTypeName);
        String unit = row.getString("entryunit");
        summaryVaTypeVo.setUnit(unit);
        summaryVaTypeVo.setDay(row.getBigDecimal("entryvatimeday"));
        summaryVaTypeVo.setHour(row.getBigDecimal("entryvatimehour"));
        return summaryVaTypeVo;
    }

    /**
     * For each leave type, hours and days are summed over its rows. The total shown is the day
     * total when any row of that type uses the DATE unit; otherwise the first row's unit is used
     * and hours are shown. For example, rows of 1 day and 0.5 day give that type's name, the day
     * label and 1.5 at the configured scale.
     */
    public static String buildSumStr(Collection<List<SummaryVaTypeVo>> values) {
        Integer scale = WTCScaleCommonHelper.getWTCAccuracy(6);
        RoundingMode roundingMode = WTCScaleCommonHelper.getWTCAccuracyRoundingMode(RoundingMode.HALF_UP);
        StringBuilder builder = new StringBuilder();
        for (List<SummaryVaTypeVo> value : values) {
            BigDecimal totalHour = BigDecimal.ZERO, totalDay = BigDecimal.ZERO;
            String maxUnit = null;
            for (SummaryVaTypeVo summaryVaTypeVo : value) {
                totalHour = totalHour.add(summaryVaTypeVo.getHour());
                totalDay = totalDay.add(summaryVaTypeVo.getDay());
                // The first row sets the unit, and any row with the DATE unit replaces it; once
                // DATE is set it stays, because later rows change it only to DATE again.
                if (HRStringUtils.isEmpty(maxUnit) || BaseSetTimeUnitEnum.DATE.code.equalsIgnoreCase(summaryVaTypeVo.getUnit())) {
                    maxUnit = summaryVaTypeVo.getUnit();
                }
            }
            if (value != null && value.size() > 0) {
                builder.append(value.get(0).getVaTypeName());
                if (BaseSetTimeUnitEnum.DATE.code.equalsIgnoreCase(maxUnit)) {
                    builder.append(ResManager.loadKDString("天数：", "VaApplyService_13", SYSTEM_TYPE));
                    builder.append(totalDay.setScale(scale, roundingMode));
                } else {
                    builder.append(ResManager.loadKDString("小时数：", "VaApplyService_14", SYSTEM_TYPE));
                    builder.append(totalHour.setScale(scale, roundingMode));
                }
                // Each type's part ends with the common separator symbol and a space.
                builder.append(WTCSymbolMultiLanguageUtil.getCommonSymbol()).append(' ');
            }
        }
        // Removes the last separator symbol and keeps the space after it. It needs at least one
        // group, which summaryVaTypeTime ensures by returning early when there are no rows.
        builder.deleteCharAt(builder.lastIndexOf(WTCSymbolMultiLanguageUtil.getCommonSymbol()));
        return builder.toString();
    }

    /**
     * 校验是否可以直接变更
     *
     * @param dynamicObject 单据dy
     * @param entityId 所在页面
     * @param appId 应用id
     * @return
     */
    public static BillResponse couldChange(DynamicObject dynamicObject, String entityId, String appId) {
        LOG.info("可变更校验开始， pk:{}, entityNumber:{}", dynamicObject.getPkValue(), entityId);
        // 是否变更
        if (dynamicObject.getBoolean("ishavechange")) {
            return BillResponse.error("", Lists.newArrayList(BillUnifyKDStringHelper.changeRepeat(BillTypeEnum.VACATIONBILL.getBillName())));
        }

        // 是否失效
        boolean isNotLeave = dynamicObject.getBoolean("isnotleave");
        String errorMsg = ResManager.loadKDString("该休假单不允许变更。", "VaApplyService_01", SYSTEM_TYPE);
        if (isNotLeave) {
            LOG.info("已失效假单，不允许变更.");
            return BillResponse.error(null, Collections.singletonList(errorMsg));
        }
        // 单据业务类型校验
        boolean checkBillBusTypeOnOp = BillCommonService.getInstance().isCheckBillBusTypeOnOp();
        // The apply-type rule applies only when the global switch is on: on the self-service page
        // an apply type of "1" cannot be changed.
        if (checkBillBusTypeOnOp) {
            String applyTypeRadio = dynamicObject.getString("applytyperadio");
            if (StringUtils.equalsAny(entityId, "wtabm_vaapplyself") && StringUtils.equals(applyTypeRadio, "1")) {
                errorMsg = ResManager.loadKDString("不可在本人申请页面变更他人为我申请的单据。", "VaApplyService_02", SYSTEM_TYPE);
                return BillResponse.error(null, Collections.singletonList(errorMsg));
            }
        }
        long attFileBoId = dynamicObject.getLong("attfile.id");
        List<DynamicObject> dyList = Lists.newArrayList(dynamicObject);
        List<UnifyBillApplyInitInfo> info = BillCheckService.createUnifyBillApplyInfo(dyList, ApplyBillCheckEnum.VACATION);
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr(appId, entityId);
        attr.setBillDys(dyList);
        UnifyBillInfoContext billInfoContext = new UnifyBillInfoContext(Lists.newArrayList(info), attr);
        VaAutoOperator vaAutoOperator = new VaAutoOperator(billInfoContext);
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
        boolean couldChange = false;
        // An apply type of "1" asks the entry check service to also check access to the attendance
        // file.
        boolean needCheckAttFileAuth = "1".equals(dynamicObject.getString("applytyperadio"));
        // Rows are scanned until one matches a rule that has a change set, and then the loop
        // stops. If none does, the error message comes from the last row examined: no rule found,
        // or a rule without a change set.
        for (int rowIndex = 0; rowIndex < entryEntity.size(); rowIndex++) {
            DynamicObject entryRow = entryEntity.get(rowIndex);
            if (LOG.isDebugEnabled()) {
                LOG.debug("entryRow:{}", SerializationUtils.toJsonString(entryRow));
            }
            // The entity-check context is replaced for each row before its check service is built,
            // so each service sees its own row and index.
            attr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(dynamicObject, entryRow, rowIndex, "entryentity"));
            BillEntityCheckService billEntityCommonCheckService = VaEntityCheckService.createService(attFileBoId, ApplyBillCheckEnum.VACATION, entryRow, needCheckAttFileAuth, vaAutoOperator, attr);
            DynamicObject matchRule = billEntityCommonCheckService.getMatchRule();
            if (LOG.isDebugEnabled()) {
                LOG.debug("matchRule:{}", SerializationUtils.toJsonString(matchRule));
            }
            if (matchRule == null) {
                errorMsg = VaKDStringHelper.notFindRuleCantChange(UnifyBillEnum.VA.getDescriptionStr());
            } else if (matchRule.getDynamicObject("vachangesetid") == null) {
                errorMsg = VaKDStringHelper.canNotChange(UnifyBillEnum.VA.getDescriptionStr());
            } else if (matchRule.getDynamicObject("vachangesetid") != null) {
                LOG.info("检测到分录可变更：{}，matchRule vachangesetid:{}", entryRow.getPkValue(), matchRule.getLong("vachangesetid.id"));
                couldChange = true;
                break;
            }
        }
        // Fails unless at least one row allows a change; a bill with no rows therefore fails with
        // the not-allowed message set above.
        if (!couldChange) {
            return BillResponse.error(null, Collections.singletonList(errorMsg));
        }
        return BillResponse.success();
    }

    /**
     * 根据单据pk校验是否可以直接变更
     *
     * @param pkValue 单据pk
     * @param entityId 所在页面
     * @param appId 应用id
     * @return
     */
    public static BillResponse couldChange(Object pkValue, String entityId, String appId) {
        // Loads the bill by key first; the rules are then exactly those of the DynamicObject
        // overload.
        DynamicObject dynamicObject = VaApplyServiceHelper.INSTANCE.loadSingle(pkValue);
        return couldChange(dynamicObject, entityId, appId);
    }

    /**
     * 获取个人的可申请假种列表
     * @param attFileBoid 人员档案ID
     * @return 假种信息集合
     */
    private static List<VaTypeSelectVo> getVaTypes(long attFileBoid, UnifyBillApplyAttr applyAttr) {
        UnifyBillEnum vaUnifyBillEnum = UnifyBillEnum.VA;
        Map<Long, VaTypeSelectVo> typeRuleCollection = new HashMap<>(10);
        // The init info uses id 0 and, when the attribute carries bills, the first of them, so the
        // operator can resolve rules against that bill.
        UnifyBillApplyInitInfo info = new UnifyBillApplyInitInfo(0, attFileBoid, Collections.emptyList());
        if (WTCCollections.isNotEmpty(applyAttr.getBillDys())) {
            info.setBillDy(applyAttr.getBillDys().get(0));
        }
        UnifyBillInfoContext billInfoContext = new UnifyBillInfoContext(Lists.newArrayList(info), applyAttr);
        VaAutoOperator vaAutoOperator = new VaAutoOperator(billInfoContext);
        List<DynamicObject> allRule = vaAutoOperator.getAllRule(attFileBoid);
        List<DynamicObject> allType = vaAutoOperator.getAllType(attFileBoid);
        // All types the person may use are indexed first; this map serves only as a filter on the
        // rule entries below.
        for (DynamicObject typeDyn : allType) {
            long vaTypeId = typeDyn.getLong("id");
            VaTypeSelectVo vaTypeSelectVo = new VaTypeSelectVo();
            vaTypeSelectVo.setVaTypeId(vaTypeId);
            vaTypeSelectVo.setVaTypeNumber(typeDyn.getString("number"));
            typeRuleCollection.put(vaTypeId, vaTypeSelectVo);
        }

        Map<Long, VaTypeSelectVo> typeRuleMap = new HashMap<>(typeRuleCollection.size());
        // Only rules in usable data states count; saved, deleted, discarded and unknown states are
        // skipped.
        for (DynamicObject rule : allRule) {
            String dataStatus = rule.getString("datastatus");
            if (StringUtils.equalsAny(dataStatus, HisDataStatus.SAVE.code,
                    HisDataStatus.DELETE.code, HisDataStatus.DISCARD.code,
                    HisDataStatus.UNKNOWN.code)) {
                continue;
            }
            // Each rule entry whose type is in the person's type set yields a VaTypeSelectVo. A
            // type with no usable rule entry is left out of the result even if the person may use
            // it.
            for (DynamicObject ruleEntry : rule.getDynamicObjectCollection("entryentity")) {
                long vaTypeId = ruleEntry.getLong("vatype.id");
                String vaTypeNumber = ruleEntry.getString("vatype.number");
                VaTypeSelectVo oldVaTypeSelectVo = typeRuleCollection.get(vaTypeId);
                if (oldVaTypeSelectVo != null) {
                    long attPolicyId = 0;
                    // The policy id is read only from rules in EFFECTIVE state; for other usable
                    // states it stays 0.
                    if (StringUtils.equals(dataStatus, HisDataStatus.EFFECTIVE.code)) {
                        attPolicyId = ruleEntry.getLong(vaUnifyBillEnum.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getAttPolicy() + "." + "id");
                    }
                    // The entry's base setting supplies the unit and the minimum apply time; the
                    // code assumes it is present, since its primary key is read directly.
                    DynamicObject vaBaseSet = ruleEntry.getDynamicObject(vaUnifyBillEnum.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getBaseSet());
                    long vaBaseSetId = (long) vaBaseSet.getPkValue();

                    String unit = vaBaseSet.getString(ApplyBillBaseSetEnum.VACATION.getUnit());
                    BigDecimal minApplyTime = vaBaseSet.getBigDecimal(ApplyBillBaseSetEnum.VACATION.getMinApplyTime());
                    long finalAttPolicyId = attPolicyId;
                    // The first rule entry for a type fixes the base setting, unit and minimum
                    // time. A later entry with a non-zero policy id only replaces the policy id,
                    // so for example an EFFECTIVE rule after another usable rule adds its policy.
                    VaTypeSelectVo vaTypeSelectVo = typeRuleMap.computeIfAbsent(vaTypeId, vo -> new VaTypeSelectVo(vaTypeId, vaTypeNumber, finalAttPolicyId, vaBaseSetId, unit, minApplyTime));
                    if (attPolicyId != 0L) {
                        vaTypeSelectVo.setAttpolicyId(attPolicyId);
                    }
                    typeRuleMap.put(vaTypeSelectVo.getVaTypeId(), vaTypeSelectVo);
                }
            }
        }

        return new ArrayList<>(typeRuleMap.values());
    }

    /**
     * 获取假种，兼容场景
     * @param attFileBoid
     * @param parentBillDyn
     * @param parentEntryId
     * @param attFileF7AuthEntity
     * @return
     */
    @Deprecated
    public static List<VaTypeSelectVo> getVaTypes(long attFileBoid, DynamicObject parentBillDyn, long parentEntryId, String attFileF7AuthEntity) {
        // Uses "wtam" as the application id.
        return getVaTypes(attFileBoid, parentBillDyn, parentEntryId, attFileF7AuthEntity, "wtam");
    }

    /**
     * 获取假种，兼容版
     * @param attFileBoid
     * @param parentBillDyn
     * @param parentEntryId
     * @param attFileF7AuthEntity
     * @return
     */
    @Deprecated
    public static List<VaTypeSelectVo> getVaTypes(long attFileBoid, DynamicObject parentBillDyn, long parentEntryId, String attFileF7AuthEntity, String appId) {
        // Wraps the given entity and application id with an empty, modifiable bill list, so the
        // private getVaTypes has no bill to pass on.
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(appId, attFileF7AuthEntity);
        applyAttr.setBillDys(WTCCollections.modifiableList());
        return getVaTypes(attFileBoid, parentBillDyn, parentEntryId, applyAttr);
    }

    /**
     * 获取假种
     *
     * @param attFileBoid 人员档案id（人员假勤档案）
     * @param parentBillDyn 源单dy
     * @param parentEntryId 源单人员休假信息行id，变更时使用
     * @param applyAttr 应用相关信息
     * @return 假种列表
     */
    public static List<VaTypeSelectVo> getVaTypes(long attFileBoid, DynamicObject parentBillDyn, long parentEntryId, UnifyBillApplyAttr applyAttr) {
        // Starts from every available type. A change request, meaning a parent bill and a non-zero
        // parent row id, narrows the list; the result is then cleaned of nulls and sorted by type
        // number.
        List<VaTypeSelectVo> vaTypes = getVaTypes(attFileBoid, applyAttr);
        Map<Long, VaTypeSelectVo> vaTypeMap = vaTypes.stream()
                .collect(Collectors.toMap(VaTypeSelectVo::getVaTypeId, vaTypeSelectVo1 -> vaTypeSelectVo1, (vo1, vo2) -> vo1));
        //该假种主体可申请该假种id
        Set<Long> enumTypeIdSet = new HashSet<>(vaTypeMap.keySet());
        // 变更时根据源单分录过滤可选假种
        if (parentBillDyn != null && parentEntryId != 0) {
            boolean needCheckAttFileAuth = "1".equals(parentBillDyn.getString("applytyperadio"));
            DynamicObjectCollection dynamicObjectCollection = parentBillDyn.getDynamicObjectCollection("entryentity");
            Optional<DynamicObject> firstOpt = dynamicObjectCollection.stream()
                    .filter(dataEntity -> (long) dataEntity.getPkValue() == parentEntryId).findFirst();
            DynamicObject entryRow = null;
            if (firstOpt.isPresent()) {
                entryRow = firstOpt.get();
            }

            if (entryRow == null) {
                LOG.warn("根据parentEntryId没获取到相关信息：parentBillDynId:{}.parentEntryId:{}", parentBillDyn.getPkValue(), parentEntryId);
                throw new KDBizException(VaKDStringHelper.queryVaTypeFail());
            }
            long parentEntryVaType = entryRow.getLong("entryvacationtype.id");
            BillEntityCheckService billEntityCheckService = VaEntityCheckService.createService(attFileBoid, ApplyBillCheckEnum.VACATION, entryRow, needCheckAttFileAuth, applyAttr);

            //匹配到的当前可变更规则
            DynamicObject matchChangeSet = billEntityCheckService.getMatchChangeSet();
            VaTypeSelectVo vaTypeSelectVo = vaTypeMap.get(parentEntryVaType);

            // Without a matching change set, only the original row's type may be chosen, and only
            // if it is still available to the person; otherwise the list is empty.
            if (matchChangeSet == null) {
                // 如果不可变更，只能变更自身
                vaTypes.clear();
                if (vaTypeSelectVo != null) {
                    vaTypes.add(vaTypeMap.get(parentEntryVaType));
                }
            } else {
                // 是否限制可变更假种范围
                boolean limit = matchChangeSet.getBoolean("iscloudchangetype");
                // A limited change set keeps only available types listed in it, plus the original
                // type. For example, available types A, B and C, original A, and allowed list B
                // and D give A and B. An unlimited set keeps the full list.
                if (limit) {
                    //只剩限制范围内的假种可选
                    vaTypes.clear();
                    DynamicObjectCollection vaChangeTypes = matchChangeSet.getDynamicObjectCollection("entryentity");
                    Set<Long> collect = new HashSet<>();
                    if (!CollectionUtils.isEmpty(vaChangeTypes)) {
                        collect = vaChangeTypes.stream().map(changeType -> changeType.getLong("votypenumber.id")).collect(Collectors.toSet());
                    }
                    // The original type is always added to the allowed set, so a change can keep
                    // the current type whenever it is still available.
                    collect.add(parentEntryVaType);
                    enumTypeIdSet.retainAll(collect);
                    for (Long vaTypeId : enumTypeIdSet) {
                        vaTypes.add(vaTypeMap.get(vaTypeId));
                    }
                }
            }
        }
        // Nulls are removed and the list is sorted by type number, so the order does not depend on
        // map or set iteration.
        vaTypes = vaTypes.stream()
                .filter(Objects::nonNull)
                .sorted(Comparator.comparing(VaTypeSelectVo::getVaTypeNumber)).collect(Collectors.toList());
        return vaTypes;
    }

    /**
     * 创建假种下拉列表项
     *
     * @param parentBillDyn 源单
     * @return 下拉列表项
     */
    public static List<ComboItem> createComboItems(DynamicObject parentBillDyn) {
        DynamicObjectCollection billEntries = parentBillDyn.getDynamicObjectCollection("entryentity");
        // Rows are keyed by leave type. When two rows share a type, the one with the later start
        // date is kept; equal dates keep the row met later. The start dates are assumed non-null.
        Map<Long, DynamicObject> entryMap = billEntries.stream()
                .collect(Collectors.toMap(entry -> entry.getLong("entryvacationtype.id"), entry -> entry, (e1, e2) -> {
                    Date startDate1 = e1.getDate("entrystartdate");
                    Date startDate2 = e2.getDate("entrystartdate");

                    return startDate1.after(startDate2) ? e1 : e2;
                }));
        Collection<DynamicObject> entries = entryMap.values();
        List<ComboItem> appInfos = new ArrayList<>(entries.size());
        // Each item shows the type name followed by a suffix resource, and its value is the row's
        // id as text; the items follow the map's value order.
        entries.forEach(entry -> {
            String nameStr = entry.getLocaleString("entryvacationtype.name").getLocaleValue();
            String suffix = ResManager.loadKDString("变更校验", "VaApplyMobileService_0", SYSTEM_TYPE);
            LocaleString name = new LocaleString(nameStr + suffix);
            String value = String.valueOf(entry.getLong("id"));
            ComboItem item = new ComboItem(name, value);
            appInfos.add(item);
        });

        return appInfos;
    }

    /**
     * 打开单据的变更界面 默认打开方式使用新页签打开
     *
     * @param pk 单据pk
     * @param view 所在页面
     */
    public static void showUpdateForm(Long pk, IFormView view) {
        // Delegates with no close callback, so nothing is notified when the change page closes.
        showUpdateForm(pk, view, null);
    }


    /**
     * 打开单据的变更界面
     *
     * @param pk 单据pk
     * @param view 所在页面
     */
    public static void showUpdateForm(Long pk, IFormView view, CloseCallBack callBack) {
        // Loads the bill through the helper bean and then opens the change page for it.
        VaApplyServiceHelper vaApplyServiceHelper = WTCAppContextHelper.getBean(VaApplyServiceHelper.class);
        DynamicObject billDyn = vaApplyServiceHelper.loadSingle(pk);
        showUpdateForm(billDyn, view, callBack);
    }


    /**
     * 打开单据的变更界面
     *
     * @param billDyn 单据dy
     * @param view 所在页面
     */
    public static void showUpdateForm(DynamicObject billDyn, IFormView view, CloseCallBack callBack) {
        long personId = billDyn.getLong("personid.id");
        String applyTypeRadio = billDyn.getString("applytyperadio");
        // The change entity is chosen by the shared bill service from the two update forms, given
        // the current view and the bill.
        String targetFormId = BillCommonService.getInstance().getOpenChangeViewEntity(view, billDyn, "wtabm_vaupdate", "wtabm_vaupdateself");

        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(targetFormId);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The change page opens as a new bill in a new main tab, and receives the original bill id
        // both as parentid and as changebill_parentid.
        billShowParameter.setStatus(OperationStatus.ADDNEW);
        DynamicObject attFileF7 = billDyn.getDynamicObject("attfilebasef7");
        if (Objects.nonNull(attFileF7)) {
            billShowParameter.setCustomParam("attfilebasef7", attFileF7.getPkValue());
        }
        billShowParameter.setCustomParam("applytyperadio", billDyn.get("applytyperadio"));
        billShowParameter.setCustomParam("parentid", billDyn.getLong("id"));
        billShowParameter.setCustomParam("changebill_parentid", billDyn.getLong("id"));
        billShowParameter.setCustomParam("personid", personId);
        billShowParameter.setCustomParam("applytyperadio", applyTypeRadio);
        // The billopenfrom parameter of the current page is passed on unchanged, even when it is
        // null.
        billShowParameter.setCustomParam("billopenfrom", view.getFormShowParameter().getCustomParam("billopenfrom"));
        if (callBack != null) {
            billShowParameter.setCloseCallBack(callBack);
        }
        view.showForm(billShowParameter);
    }

    /**
     * 获取表单号
     *
     * @param billDyn vaBill动态实体数据
     * @return 表单号
     */
    public String getFormId(DynamicObject billDyn) {
        // An apply type of "0" maps to the self-service forms and any other value to the general
        // forms; ischange then picks the update form over the apply form. For example, "0" with
        // ischange true gives wtabm_vaupdateself.
        boolean isChange = billDyn.getBoolean("ischange");
        String applyTypeRadio = billDyn.getString("applytyperadio");
        String formId = null;
        if (StringUtils.equals(applyTypeRadio, "0")) {
            formId = isChange ? "wtabm_vaupdateself" : "wtabm_vaapplyself";
        } else {
            formId = isChange ? "wtabm_vaupdate" : "wtabm_vaapply";

        }
        return formId;
    }

    public static void genEntryEntities(VaInfoVo vaInfoVo, DynamicObject entry) {
        // Fills an entry object directly, with no view model. A leave type or special method id of
        // 0 leaves that reference unset, and no display texts, split rows or extension calls are
        // produced, unlike setValue.
        long vacationTypeId = vaInfoVo.getVacationType();
        if (vacationTypeId != 0) {
            HRBaseServiceHelper vatypeHelper =
                    new HRBaseServiceHelper("wtbd_vacationtype");
            entry.set("entryvacationtype", vatypeHelper.loadSingle(vacationTypeId));
        }
        //分录id与休假信息一致
        entry.set("id", vaInfoVo.getId());
        entry.set("entryunit", vaInfoVo.getUnit());
        entry.set("entryreason", vaInfoVo.getEntryReason());
        entry.set("entrystartmethod", String.valueOf(vaInfoVo.getStartMethod()));
        entry.set("entryendmethod", String.valueOf(vaInfoVo.getEndMethod()));
        entry.set("entryvatimeday", vaInfoVo.getEntryVaTimeDay());
        entry.set("entryvatimehour", vaInfoVo.getEntryVaTimeHour());
        entry.set("entryvalidtimehour", vaInfoVo.getEntryValidTimeHour());
        entry.set("entryvalidtimeday", vaInfoVo.getEntryValidTimeDay());
        entry.set("entrystartdate", vaInfoVo.getStartDate());
        entry.set("entryenddate", vaInfoVo.getEndDate());
        entry.set("entryunit", vaInfoVo.getUnit());
        entry.set("owndate", vaInfoVo.getOwnDate());
        entry.set("entryparentid", vaInfoVo.getEntryParentId());
        entry.set("specialvatype", vaInfoVo.getSpecialVaType());
        entry.set("isdisposable", vaInfoVo.getDisposable());
        if(vaInfoVo.getSpecialVaMethod()!=0){
            HRBaseServiceHelper breastTypeHelper = new HRBaseServiceHelper("wtbd_breastdaytype");
            entry.set("specialvamethod", breastTypeHelper.loadSingle(vaInfoVo.getSpecialVaMethod()));
        }
        entry.set("specialextjson", vaInfoVo.getVaLactationTimeStorageJson());
        // The detail sub-entry is rebuilt last, through generateVaDetails, from the VaInfoVo's
        // detail list.
        generateVaDetails(vaInfoVo, entry);
    }


    public void resetBillEntryDisposable(List<DynamicObject> billDys, VaAutoOperator vaAutoOperator) {
        for (DynamicObject billDy : billDys) {
            long attFileBoId = billDy.getLong("attfile.boid");
            DynamicObjectCollection entryEntities = billDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject dyObject : entryEntities) {
                // For each row, the rule-calculation record in force on the row's version date
                // decides isdisposable. It is set true only when that record is both quota-based
                // and disposable. Rows with no leave type, or with no record for that date, keep
                // their current value.
                Date useVersionDate = vaAutoOperator.getUseVersionDate(dyObject, ApplyBillCheckEnum.VACATION);
                long vaTypeId = dyObject.getLong("entryvacationtype.id");
                if (vaTypeId == 0L) {
                    continue;
                }
                Map<Date, DynamicObject> ruleCalDyMap = vaAutoOperator.getRuleCalDy(attFileBoId, dyObject.getDate("entrystartdate"),
                        dyObject.getDate("entryenddate"),
                        vaTypeId);
                DynamicObject ruleCalDy = ruleCalDyMap.get(useVersionDate);
                if (ruleCalDy == null) {
                    continue;
                }
                boolean isquota = ruleCalDy.getBoolean("isquota");
                boolean disposable = ruleCalDy.getBoolean("isdisposable");
                dyObject.set("isdisposable", isquota && disposable);
            }
        }
    }

    @Deprecated
    public AttendPersonCurrModel parseAttendPersonCurrModel(long attPersonId, AttendPersonCurrResult currentAttPerson) {
        if (currentAttPerson == null) {
            return null;
        }
        List<AttendPersonCurrModel> attendPersonCurrModels = currentAttPerson.getAttendPersonCurrModels();
        if (CollectionUtils.isNotEmpty(attendPersonCurrModels)) {
            //id => AttendPersonCurrModel
            Map<Long, AttendPersonCurrModel> attendPersonCurrModelMap = attendPersonCurrModels.stream().collect(Collectors.toMap(attendPersonCurrModel -> {
                Person person = attendPersonCurrModel.getPerson();
                Long id = null;
                if (person != null) {
                    id = person.getBid();
                }
                return id;
            }, cur -> cur, (cur1, cur2) -> cur2));
            return attendPersonCurrModelMap.get(attPersonId);
        }
        return null;
    }

    public void dealBreastfeedingLeave(IFormView view) {
        DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
        boolean haveBreastfeedingLeave = false;
        // Every lactation row gets its daily off time from the JSON in specialextjson, unless the
        // bill is marked isnotleave. The two lactation columns are shown only when at least one
        // such row exists.
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject dynamicObject = entryEntity.get(i);
            String specialVaType = dynamicObject.getString("specialvatype");
            // 如果是哺乳假的情况下
            if (WTCStringUtils.equals(specialVaType, SpecialVaTypeEnum.LACTATION_TYPE.vaType)) {
                String specialExtJsonStr = dynamicObject.getString("specialextjson");
                VaLactationTimeStorage timeStorage = JSON.parseObject(specialExtJsonStr, VaLactationTimeStorage.class);
                BigDecimal offTimePerDay = timeStorage.getOffTimePerDay();
                boolean isNotLeave = (boolean) view.getModel().getValue("isnotleave");
                if (!isNotLeave) {
                    view.getModel().setValue("offtimeperday", offTimePerDay, i);
                }
                haveBreastfeedingLeave = true;
            }
        }
        view.setVisible(haveBreastfeedingLeave, new String[]{"specialvamethod", "offtimeperday"});
    }

    /**
     * 打开可休定额明细界面
     * @param formView 单据界面
     */
    public void openQuotaInfoDetailForBillView(IFormView formView) {
        if (formView == null) {
            return;
        }
        IDataModel model = formView.getModel();
        DynamicObject billDyn = model.getDataEntity(true);
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(formView), formView.getEntityId());
        // Quota details are opened for a copy of the bill with own dates refreshed; the row at the
        // grid's current index is taken from the copy, not from the model.
        DynamicObject newDy = updateOwnDateByNewDy(billDyn, applyAttr);
        int rowIndex = model.getEntryCurrentRowIndex("entryentity");
        DynamicObject entryDy = newDy.getDynamicObjectCollection("entryentity").get(rowIndex);
        VaApplyService service = new VaApplyService();
        service.openQuotaInfoDetail(newDy, entryDy, applyAttr, formView, ApplyBillCheckEnum.VACATION);
    }

    /**
     * 打开单据定额明细
     * @param billDyn 单据dy
     * @param entryEntity 分录
     * @param applyAttr 应用属性
     * @param formView 界面
     * @param checkEnum 枚举
     */
    public void openQuotaInfoDetail(DynamicObject billDyn, DynamicObject entryEntity, UnifyBillApplyAttr applyAttr, IFormView formView, ApplyBillCheckEnum checkEnum) {
        if (entryEntity == null) {
            return;
        }
        if (formView == null) {
            return;
        }
        long vaTypeId = WTCDynamicObjectUtils.getBaseDataId(entryEntity, checkEnum.getType());
        long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billDyn, "attfile");
        // The deduction rule version is looked up per leave type; without one, only a tip is shown
        // and no query is run.
        Map<Long, Long> deductRuleVidMap = VaBaseService.getInstance().getDeductRuleVids(attFileBoId, entryEntity, vaTypeId, applyAttr, checkEnum);
        Long deductRuleVid = deductRuleVidMap.get(vaTypeId);
        LOG.info("deductRuleVid查询结果：{}, vaTypeId:{}", deductRuleVid, vaTypeId);
        if (deductRuleVid != null) {
            // One request is built from the bill's ids and the row's start and end dates, so only
            // the first response is read below.
            UsableQuotaQueryReq queryReq = new UsableQuotaQueryReq();
            queryReq.setBillType(BusinessTypeEnum.VACATION.getCode());
            queryReq.setAttFileBoId(attFileBoId);
            queryReq.setAttFileVId(billDyn.getLong("attfilebasef7" + ".id"));
            queryReq.setId(billDyn.getLong("id"));
            queryReq.setParentId(billDyn.getLong("parentid"));
            queryReq.setPersonId(billDyn.getLong("personid" + ".id"));
            queryReq.setDeductionRuleIds(Lists.newArrayList(deductRuleVid));
            queryReq.setStartDate(entryEntity.getDate(checkEnum.getStartDate()));
            queryReq.setEndDate(entryEntity.getDate(checkEnum.getEndDate()));
            List<UsableQuotaQueryResp> vaQuotaInfos = VaBaseService.getInstance().getVAQuotaInfos(Lists.newArrayList(queryReq));
            if (CollectionUtils.isNotEmpty(vaQuotaInfos)) {
                // 假种可用余额查询
                UsableQuotaQueryResp usableQuotaQueryResp = vaQuotaInfos.get(0);
                List<UsableQuotaQueryResult> result = usableQuotaQueryResp.getResult();
                List<UsableQuotaInfo> quotaInfos = Lists.newArrayListWithExpectedSize(10);
                // Usable quota records from every result are merged into one flat list, serialized
                // to JSON, and handed to the quota form.
                for (UsableQuotaQueryResult usableQuotaQueryResult : result) {
                    // 可用余额
                    List<UsableQuotaInfo> useableQuotaInfos = usableQuotaQueryResult.getUseableQuotaInfos();
                    if (CollectionUtils.isNotEmpty(useableQuotaInfos)) {
                        quotaInfos.addAll(useableQuotaInfos);
                    }
                }
                String quotaInfoStr = JSON.toJSONString(quotaInfos);
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("wtabm_vaquotainfo");
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                formShowParameter.setStatus(OperationStatus.VIEW);
                formShowParameter.setCustomParam(QUOTA_INFO, quotaInfoStr);
                formView.showForm(formShowParameter);
            }
            // 未查询到，详情结果
            else {
                LOG.warn("未查询到定额结果.");
                formView.showTipNotification(ResManager.loadKDString("未查询到定额信息。", "VaApplyService_0", SYSTEM_TYPE));
            }
        }
        // 未查询到假种对应的定额规则信息
        else {
            formView.showTipNotification(ResManager.loadKDString("未查询到定额信息。", "VaApplyService_1", SYSTEM_TYPE));
        }
    }

    /**
     * 查看可休定额
     * @param vaBillDy 单据dy
     * @param formView 单据界面
     * @return 一个map，key分录行号，value是否展示可休定额明细
     */
    public Map<Integer, Boolean> showQuotaInfoDetail(DynamicObject vaBillDy, IFormView formView) {
        // Returns a map from row index to whether the quota-detail action should stay visible. A
        // row is visible only when quota information exists for its leave type, and then the
        // extension decides: no extension means visible, a cancelled event means hidden, otherwise
        // the event's showQuotas value is used.
        if (vaBillDy == null || formView == null) {
            return Collections.emptyMap();
        }
        DynamicObjectCollection entryColl = vaBillDy.getDynamicObjectCollection("entryentity");
        if (WTCCollections.isEmpty(entryColl)) {
            return Collections.emptyMap();
        }
        // 结果
        Map<Integer, Boolean> result = new HashMap<>(16);
        ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(formView), formView.getEntityId());
        // Rows are read from the roster-refreshed copy, while getQuotaInfo below receives the
        // original bill for its ids.
        DynamicObject newDy = updateOwnDateByNewDy(vaBillDy, applyAttr);
        DynamicObjectCollection entryCollNew = newDy.getDynamicObjectCollection("entryentity");
        for (int index = 0; index < entryCollNew.size(); index++) {
            boolean quotaInfoBtnVisible = Boolean.FALSE;
            DynamicObject entryDy = entryCollNew.get(index);
            DynamicObject vaTypeDy = entryDy.getDynamicObject(checkEnum.getType());
            if (vaTypeDy != null) {
                // 查询定额
                Map<Long, VaQuotaResInfo> vaQuotasMap = getQuotaInfo(entryDy, false, applyAttr, ApplyBillCheckEnum.VACATION, vaBillDy);
                long vaTypeId = vaTypeDy.getLong("id");
                VaQuotaResInfo vaQuotaResInfo = vaQuotasMap.get(vaTypeId);
                if (vaQuotaResInfo != null) {
                    OnRenameVaTypeEvent onRenameVaTypeEvent = VaApplyExtHelper.onRenameVaTypeEvent(vaTypeDy, vaTypeId, formView.getEntityId(), vaQuotaResInfo);
                    if (onRenameVaTypeEvent != null) {
                        // 取消操作
                        if (!onRenameVaTypeEvent.isCancel()) {
                            quotaInfoBtnVisible = onRenameVaTypeEvent.isShowQuotas();
                        }
                    }
                    // 没有扩展可见
                    else {
                        quotaInfoBtnVisible = Boolean.TRUE;
                    }
                }
            }
            result.put(index, quotaInfoBtnVisible);
        }
        return result;
    }

    /**
     * 根据换班数据更新数据
     * @param vaBillDy 休假单
     * @param applyAttr 应用信息
     * @return dy
     */
    public DynamicObject updateOwnDateByNewDy(DynamicObject vaBillDy, UnifyBillApplyAttr applyAttr) {
        // A new instance of the bill's entity type is filled through HRDynamicObjectUtils.copy,
        // and the roster check runs on that instance only. Callers read the returned instance, not
        // the argument.
        MainEntityType dyType = EntityMetadataCache.getDataEntityType(vaBillDy.getDataEntityType().getName());
        DynamicObject instance = (DynamicObject) dyType.createInstance();
        HRDynamicObjectUtils.copy(vaBillDy, instance);
        VaBillCheckService vaBillCheckService = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, Collections.singletonList(instance), applyAttr);
        // 换班刷新ownDate
        vaBillCheckService.checkRoster();
        return instance;
    }

    /**
     * 查询定额信息
     * @param fromEntry 分录
     * @param isAll 是否查询全部假种
     * @param applyAttr 应用属性
     * @param checkEnum 枚举
     * @param billDy 单据dy
     * @return 休假定额信息
     */
    public Map<Long, VaQuotaResInfo> getQuotaInfo(DynamicObject fromEntry, boolean isAll, UnifyBillApplyAttr applyAttr, ApplyBillCheckEnum checkEnum, DynamicObject billDy) {
        // A null bill returns an empty immutable map. Otherwise the query uses the bill's ids, the
        // version date of the row's rule, and the row's own start and end dates; attfile.id is
        // passed as the file's business id.
        if (billDy == null) {
            return Collections.emptyMap();
        }
        // 查询定额
        VaQuotaInfoVo vaQuotaInfoVo = new VaQuotaInfoVo().setBillId(billDy.getLong("id"))
                .setParentBillId(billDy.getLong("parentid"))
                // 获取生效时的假规历史版本日期
                .setUseDate(VaBaseService.getInstance().getUseVersionDate(fromEntry, checkEnum))
                .setAttPersonId(billDy.getLong("personid.id"))
                // 类型为0则为查询所有假种
                .setVacationType(isAll ? 0L : WTCDynamicObjectUtils.getBaseDataId(fromEntry, checkEnum.getType()))
                .setAttFileVid(billDy.getLong("attfilebasef7.id"))
                .setApplyAttr(applyAttr);
        vaQuotaInfoVo.setAttFileBoid(billDy.getLong("attfile.id"));
        vaQuotaInfoVo.setStartDate(fromEntry.getDate(checkEnum.getStartDate()));
        vaQuotaInfoVo.setEndDate(fromEntry.getDate(checkEnum.getEndDate()));

        // 可用余额
        return VaBaseService.getInstance().getVaTypeQuotaInfo(vaQuotaInfoVo);

    }

    public void handleVisForQuota(IFormView view) {
        BillShowParameter showParameter = (BillShowParameter) view.getFormShowParameter();
        OperationStatus status = showParameter.getStatus();
        // 如果是查看状态，需要按照规则，去控制可休定额是否展示
        if (OperationStatus.VIEW == status) {
            VaApplyService service = new VaApplyService();
            // 定额信息查看按钮显示逻辑
            Map<Integer, Boolean> indexAndVis = service.showQuotaInfoDetail(view.getModel().getDataEntity(true), view);
            DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
            EntryGrid entryGrid = (EntryGrid) view.getControl("entryentity");
            if (WTCCollections.isNotEmpty(entryEntity)) {
                for (int index = 0; index < entryEntity.size(); index++) {
                    // A row missing from the map counts as hidden, which also covers the empty map
                    // returned for a bill with no rows.
                    boolean vis = indexAndVis.get(index) != null && indexAndVis.get(index);
                    if (!vis) {
                        // The action is hidden in both operation columns, because the grid offers
                        // it in each.
                        entryGrid.hideOperateItems("operationcolumnap1", index, Lists.newArrayList("quotainfodetail"));
                        entryGrid.hideOperateItems("operationcolumnap2", index, Lists.newArrayList("quotainfodetail"));
                    }
                }
            }
        } else {
            DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
            EntryGrid entryGrid = (EntryGrid) view.getControl("entryentity");
            if (WTCCollections.isNotEmpty(entryEntity)) {
                for (int index = 0; index < entryEntity.size(); index++) {
                    entryGrid.hideOperateItems("operationcolumnap1", index, Lists.newArrayList("quotainfodetail"));
                    entryGrid.hideOperateItems("operationcolumnap2", index, Lists.newArrayList("quotainfodetail"));
                }
            }
        }
    }

    /**
     * Checks run in stages and return early: bill fields first, then the parent id for a change
     * bill, then rows. Errors are tagged with row index -1 for the bill and with the row index for
     * rows.
     */
    public List<VaBillValidateErrorInfo> checkBillBaseMustInput(DynamicObject vaBillDy) {
        List<VaBillValidateErrorInfo> errInfos = Lists.newArrayList();
        // Under emptyOrNull a boolean field fails only when it is null, so false for ischange or
        // isnotleave passes.
        List<String> mustInputBillProps = Lists.newArrayList("attfile", "applytyperadio", "ischange", "isnotleave");
        for (String billProp : mustInputBillProps) {
            Object valObj = vaBillDy.get(billProp);
            if (emptyOrNull(valObj)) {
                errInfos.add(new VaBillValidateErrorInfo(-1, String.valueOf(BillValidFailEnum.BILL_MUST), getMustDisplayName(vaBillDy, billProp)));
            }
        }
        if (WTCCollections.isNotEmpty(errInfos)) {
            return errInfos;
        }
        boolean isChange = vaBillDy.get("ischange") != null && vaBillDy.getBoolean("ischange");
        boolean isCancel = vaBillDy.get("isnotleave") != null && vaBillDy.getBoolean("isnotleave");
        if (isChange) {
            String parentKey = WTCBillChangeEnum.VACATION.getPARENT();
            // A change bill needs a non-zero parent id in the field that WTCBillChangeEnum names.
            if (emptyOrNull(vaBillDy.get(parentKey)) || vaBillDy.getLong(parentKey) == 0) {
                errInfos.add(new VaBillValidateErrorInfo(-1, String.valueOf(BillValidFailEnum.BILL_MUST), getMustDisplayName(vaBillDy, WTCBillChangeEnum.VACATION.getPARENT())));
            }
        }
        if (WTCCollections.isNotEmpty(errInfos)) {
            return errInfos;
        }
        // 变更的失效单，不需要校验分录
        if (isChange && isCancel) {
            return errInfos;
        }
        DynamicObjectCollection entryEntity = vaBillDy.getDynamicObjectCollection("entryentity");
        // An empty row collection adds one error and the loop below then runs zero times.
        if (CollectionUtils.isEmpty(entryEntity)) {
            errInfos.add(new VaBillValidateErrorInfo(-1, String.valueOf(BillValidFailEnum.ENTRY_MUST), VaKDStringHelper.entryMust()));
        }
        List<String> mustInputEntryProps = Lists.newArrayList("entrystartdate", "entryenddate", "entrystartmethod", "entryendmethod", "entryvacationtype");
        List<String> mustInputEntrySpecialVaProps = Lists.newArrayList("specialvamethod");
        List<String> mustInputVaDetailEntryProps = Lists.newArrayList("vaentryseq", "vaentrydate", "vaentrystarttime", "vaentryendtime",
                "vaentrydatetype", "vaentryapplytimehour", "vaentryapplytimeday", "vaentryunit");
        for (int entryIndex = 0; entryIndex < entryEntity.size(); entryIndex++) {
            DynamicObject billEntry = entryEntity.get(entryIndex);
            // In a change bill every row must point to a non-zero parent row.
            if (isChange && (emptyOrNull(billEntry.get("entryparentid")) || billEntry.getLong("entryparentid") == 0)) {
                errInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_MUST), getMustDisplayName(billEntry, "entryparentid")));
            }
            for (String entryProp : mustInputEntryProps) {
                Object valObj = billEntry.get(entryProp);
                if (emptyOrNull(valObj)) {
                    errInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_MUST), getMustDisplayName(billEntry, entryProp)));
                }
            }
            // 哺乳校验
            if (HRStringUtils.equals(billEntry.getString("specialvatype"), SpecialVaTypeEnum.LACTATION_TYPE.vaType)) {
                for (String mustInputEntrySpecialVaProp : mustInputEntrySpecialVaProps) {
                    Object valObj = billEntry.get(mustInputEntrySpecialVaProp);
                    if (emptyOrNull(valObj)) {
                        errInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_MUST), getMustDisplayName(billEntry, mustInputEntrySpecialVaProp)));
                    }
                }
                Long specialTypeId = WTCDynamicObjectUtils.getBaseDataId(billEntry, "specialvamethod");
                if (specialTypeId == 0 || BaseSetTimeBreastDayTypeEnum.COME_LATE.id.equals(specialTypeId) || BaseSetTimeBreastDayTypeEnum.GO_EARLY.id.equals(specialTypeId)) {
                    continue;
                }
                DynamicObjectCollection vaDetailEntry = billEntry.getDynamicObjectCollection("vadetailentry");
                if (CollectionUtils.isEmpty(vaDetailEntry)) {
                    errInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.DETAIL_ENTRY_MUST), VaKDStringHelper.detailMust()));
                    continue;
                }
                // Detail checking stops at the first missing field, so each lactation row reports
                // at most one detail error.
                for (DynamicObject vaDetailDy : vaDetailEntry) {
                    boolean passDetailMust = true;
                    for (String detailProp : mustInputVaDetailEntryProps) {
                        Object valObj = vaDetailDy.get(detailProp);
                        if (emptyOrNull(valObj)) {
                            errInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.DETAIL_ENTRY_MUST), getMustDisplayName(vaDetailDy, detailProp)));
                            passDetailMust = false;
                            break;
                        }
                    }
                    if (!passDetailMust) {
                        break;
                    }
                }
            }
        }
        return errInfos;
    }

    private boolean emptyOrNull(Object object) {
        // Counts as empty: null, an empty string, and a Long equal to 0. Every other type,
        // including Integer 0, a Boolean or a loaded reference, is never empty.
        if (object == null) {
            return true;
        }
        if (object instanceof String) {
            return HRStringUtils.isEmpty((String) object);
        } else if (object instanceof Long) {
            return (Long) object == 0L;
        } else {
            return false;
        }
    }

    private String getMustDisplayName(DynamicObject dynamicObject, String prop) {
        String defaultMustTip = VaKDStringHelper.mustDefaultInput();
        // Uses the property's localized display name when the type, the property and its display
        // name all exist; otherwise falls back to the generic required-field message.
        boolean nullCheck = dynamicObject.getDynamicObjectType() != null && dynamicObject.getDynamicObjectType().getProperty(prop) != null && dynamicObject.getDynamicObjectType().getProperty(prop).getDisplayName() != null;
        if (nullCheck) {
            defaultMustTip = VaKDStringHelper.mustInput(dynamicObject.getDynamicObjectType().getProperty(prop).getDisplayName().getLocaleValue());
        }
        return defaultMustTip;
    }

    /**
     * 根据休假单获取休假的每一天（已去重）
     * @param vaBillDy 单据dy
     * @return 日期map key：分录行号；value：该分录的休假日期set-允许每一天去重，key为当天的零点
     */
    public Map<Integer, Set<Date>> getIndexAndDutyByVaDy(DynamicObject vaBillDy) {
        DynamicObjectCollection dyColl = vaBillDy.getDynamicObjectCollection("entryentity");
        // key：分录行号；value：该分录的休假日期set-允许每一天去重，key为当天的零点
        Map<Integer, Set<Date>> entityInfo = new HashMap<>(16);
        // Maps each row index to the set of its days, as day-start values. Missing dates or an
        // empty range give an empty set. Lactation rows, and rows whose start method is not
        // custom, use every day in the range, so a three-day row gives three values. A custom-time
        // row uses only its owndate, which may be null.
        for (int index = 0; index < dyColl.size(); index++) {
            DynamicObject entryDy = dyColl.get(index);
            Date entryStartDate = entryDy.getDate("entrystartdate");
            Date entryEndDate = entryDy.getDate("entryenddate");
            // 开始结束日期不为空校验
            if (entryStartDate == null || entryEndDate == null) {
                entityInfo.put(index, Collections.emptySet());
                continue;
            }
            List<Date> dateRange = WTCDateUtils.getDateRange(entryStartDate, entryEndDate);
            if (WTCCollections.isEmpty(dateRange)) {
                entityInfo.put(index, Collections.emptySet());
                continue;
            }
            // 去重并且获取当天的开始时间
            Set<Date> dateSet = dateRange.stream().map(WTCDateUtils::getDayStart).collect(Collectors.toSet());
            // 哺乳假都是以排班日处理的
            if (HRStringUtils.equals(entryDy.getString("specialvatype"), SpecialVaTypeEnum.LACTATION_TYPE.vaType)) {
                entityInfo.put(index, dateSet);
            } else {
                String method = entryDy.getString("entrystartmethod");
                if (HRStringUtils.equals(method, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
                    // 自定义时间的情况下，取owndate（默认排班日）
                    entityInfo.put(index, Sets.newHashSet(entryDy.getDate("owndate")));
                } else {
                    entityInfo.put(index, dateSet);
                }
            }
        }
        return entityInfo;
    }

    public void syncEntryTimeToMain(DynamicObject dynamicObject) {
        DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection("entryentity");
        // No rows means the bill's start and end fields are left unchanged.
        if (kd.bos.orm.util.CollectionUtils.isEmpty(collection)) {
            return;
        }
        // Rows are sorted on a copy, so the bill's row order is kept. The first sorted row gives
        // the start and the last sorted row gives the end, based on start ordering, not on the
        // latest end date.
        List<DynamicObject> dynamicObjects = reSort(collection);
        DynamicObject startEntry = dynamicObjects.get(0);
        DynamicObject endEntry = dynamicObjects.get(collection.size() - 1);
        StartTimeVo startTimeVo = new StartTimeVo(startEntry.getDate("entrystartdate"), startEntry.getString("entrystartmethod"));
        EndTimeVo endTimeVo = new EndTimeVo(endEntry.getDate("entryenddate"), endEntry.getString("entryendmethod"));
        // The start and end are stored both as JSON, which setDateStr later turns into display
        // text, and as plain dates.
        dynamicObject.set("startdatestr", JSON.toJSONString(startTimeVo));
        dynamicObject.set("enddatestr", JSON.toJSONString(endTimeVo));
        dynamicObject.set("startdate", startTimeVo.getMinStartDateTime());
        dynamicObject.set("enddate", endTimeVo.getMaxEndDateTime());
    }

    private List<DynamicObject> reSort(List<DynamicObject> dynamicObjectList) {
        List<DynamicObject> collection = new ArrayList<>(dynamicObjectList.size());
        collection.addAll(dynamicObjectList);
        // Rows with a missing start date compare as equal. Otherwise rows are compared by their
        // own date, which is owndate for custom-time rows and the start date for the rest. A
        // missing own date is shifted one day earlier for the first row and one day later for the
        // second.
        collection.sort((row1, row2) -> {
            String entryStartMethod1 = row1.getString("entrystartmethod");
            String entryStartMethod2 = row2.getString("entrystartmethod");

            Date entryStartDateTime1 = row1.getDate("entrystartdate");
            Date entryStartDateTime2 = row2.getDate("entrystartdate");

            if (entryStartDateTime1 == null || entryStartDateTime2 == null) {
                return 0;
            }
            // 开始的时候，需要考虑owndate，默认排班日期因为自定义时间的缘故，进行对比的时候，规则如下
            // 1：优先owndate，其次才是entryDateStr。
            // 2：上、下半天的情况下，取上下半天进行对比，因为此时owndate和entryDateStr是一致的
            Date startOwnDate1 = StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, entryStartMethod1) ? row1.getDate("owndate") : entryStartDateTime1;
            Date startOwnDate2 = StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, entryStartMethod2) ? row2.getDate("owndate") : entryStartDateTime2;
            if (startOwnDate1 == null) {
                startOwnDate1 = HRDateTimeUtils.addDay(entryStartDateTime1, -1L);
                LOG.warn("VaApplyService_reSort startOwnDate1 use default -1");
            }
            if (startOwnDate2 == null) {
                startOwnDate2 = HRDateTimeUtils.addDay(entryStartDateTime2, 1L);
                LOG.warn("VaApplyService_reSort startOwnDate1 use default +1");
            }
            // On the same day a first-half start sorts earlier and a second-half start later,
            // checking the first row's method before the second's; otherwise the later start time
            // sorts after. For example, a first row starting in the second half and a second row
            // starting in the first half returns 1, putting the first row last.
            if (DateUtils.isSameDay(startOwnDate1, startOwnDate2)) {
                if (StringUtils.equals(entryStartMethod1, WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
                    return -1;
                } else if (StringUtils.equals(entryStartMethod1, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
                    return 1;
                } else if (StringUtils.equals(entryStartMethod2, WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
                    return 1;
                } else if (StringUtils.equals(entryStartMethod2, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
                    return -1;
                } else {
                    return entryStartDateTime1.after(entryStartDateTime2) ? 1 : -1;
                }
            } else {
                return startOwnDate1.compareTo(startOwnDate2);
            }
        });
        return collection;
    }

    public static boolean validDateAndMethod(Date startDate, Date endDate, String startMethod, String endMethod) {
        // Returns false for any missing date or method, a method pair the enum rejects, a start
        // after the end, or the same date with a second-half start and a first-half end.
        if (startDate == null || endDate == null || StringUtils.isEmpty(startMethod) || StringUtils.isEmpty(endMethod)) {
            return false;
        }
        // 开始方式和结束方式必须是合法的按钮组合
        if (!WtcTimeRangeBtnTypeEnum.validBtnPair(startMethod, endMethod)) {
            return false;
        }
        // 开始时间一定不能晚于结束时间
        if (startDate.after(endDate)) {
            return false;
        }
        // 如果同起同还，不能是开始“下半天”、结束“上半天”这样的组合
        if (startDate.equals(endDate)
                && WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(startMethod)
                && WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(endMethod)) {
            return false;
        }
        return true;
    }

    public Map<Integer, List<VaBillValidateErrorInfo>> checkVaApplyTimeParams(List<DynamicObject> billDyns) {
        // Results are keyed by bill index, and an empty list means that bill passed. Data is
        // collected once for all bills, then each bill is checked for required values, filled and
        // checked for legality.
        Map<Integer, List<VaBillValidateErrorInfo>> errorInfoMap = Maps.newHashMapWithExpectedSize(billDyns.size());
        VaSDKCheckParams sdkCheckParams = new VaSDKCheckParams();
        // 基础数据收集
        collectDataForLegalCheck(billDyns, sdkCheckParams);

        for (int index = 0; index < billDyns.size(); index++) {
            DynamicObject billDyn = billDyns.get(index);
            // 必填校验
            List<VaBillValidateErrorInfo> mustInputCheckFailInfos = checkVaApplyTimeMustInput(billDyn);
            errorInfoMap.put(index, mustInputCheckFailInfos);
            // 必填校验失败退出
            if (WTCCollections.isNotEmpty(mustInputCheckFailInfos)) {
                continue;
            }
            // 填充基础数据
            fillVaApplyTimeParams(billDyn, sdkCheckParams);
            // 合法性校验
            List<VaBillValidateErrorInfo> legalCheckFailInfos = checkVaApplyTimeParamsLegal(billDyn);
            // Replaces this bill's earlier required-check result, which was empty at this point.
            errorInfoMap.put(index, legalCheckFailInfos);
        }
        return errorInfoMap;
    }


    private void collectDataForLegalCheck(List<DynamicObject> billDyns, VaSDKCheckParams sdkCheckParams) {
        // Collects every non-zero file, leave-type and special-method id from all bills, so each
        // kind is loaded in one query.
        for (DynamicObject billDyn : billDyns) {
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billDyn, "attfile");
            if (attFileBoId != 0L) {
                sdkCheckParams.addAttFileBoIds(attFileBoId);
            }
            DynamicObjectCollection billDynEntry = billDyn.getDynamicObjectCollection("entryentity");
            if (WTCCollections.isNotEmpty(billDynEntry)) {
                for (DynamicObject entry : billDynEntry) {
                    long vaTypeId = WTCDynamicObjectUtils.getBaseDataId(entry, "entryvacationtype");
                    if (vaTypeId != 0L) {
                        sdkCheckParams.addVaTypeIds(vaTypeId);
                    }
                    long specialVaMethodId = WTCDynamicObjectUtils.getBaseDataId(entry, "specialvamethod");
                    if (specialVaMethodId != 0L) {
                        sdkCheckParams.addSpecialVaMethodId(specialVaMethodId);
                    }

                }
            }
        }

        if (WTCCollections.isNotEmpty(sdkCheckParams.getAttFileBoIds())) {
            Map<Long, List<DynamicObject>> allAttFileVersion = BillAttFileService.getInstance().getAllAttFileVersion(Sets.newHashSet(sdkCheckParams.getAttFileBoIds()));
            List<DynamicObject> attFiles = new ArrayList<>(allAttFileVersion.size());
            for (Map.Entry<Long, List<DynamicObject>> boIdAndAttFileDy : allAttFileVersion.entrySet()) {
                List<DynamicObject> attFileDys = boIdAndAttFileDy.getValue();
                if (WTCCollections.isEmpty(attFileDys)) {
                    continue;
                }
                for (DynamicObject attFileDy : attFileDys
                ) {
                    // Only the current version of each attendance file is kept for the lookup.
                    if (attFileDy.getBoolean("iscurrentversion")) {
                        attFiles.add(attFileDy);
                    }
                }
            }
            if (WTCCollections.isNotEmpty(attFiles)) {
                DynamicObject[] attFileArr = attFiles.toArray(new DynamicObject[]{});
                sdkCheckParams.setAttFileMap(attFileArr);
            }
        }

        if (WTCCollections.isNotEmpty(sdkCheckParams.getVaTypeIds())) {
            HRBaseServiceHelper vaTypeServiceHelper = HRBaseServiceHelper.create("wtbd_vacationtype");
            // Leave types and breast-day types are each loaded by an id IN filter over the
            // collected ids.
            QFilter qFilter = new QFilter("id", "in", sdkCheckParams.getVaTypeIds());
            DynamicObject[] vaTypeArr = vaTypeServiceHelper.loadDynamicObjectArray(qFilter.toArray());
            sdkCheckParams.setVaTypeMap(vaTypeArr);
        }

        if (WTCCollections.isNotEmpty(sdkCheckParams.getSpecialVaMethods())) {
            HRBaseServiceHelper vaTypeServiceHelper = HRBaseServiceHelper.create("wtbd_breastdaytype");
            QFilter qFilter = new QFilter("id", "in", sdkCheckParams.getSpecialVaMethods());
            DynamicObject[] specialVaMethods = vaTypeServiceHelper.loadDynamicObjectArray(qFilter.toArray());
            sdkCheckParams.setSpecialVaMethodMap(specialVaMethods);
        }

    }

    private List<VaBillValidateErrorInfo> checkVaApplyTimeMustInput(DynamicObject billDyn) {
        List<VaBillValidateErrorInfo> errorInfos = new ArrayList<>(16);
        long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billDyn, "attfile");
        // A missing file is a bill-level error with row index -1; no rows returns at once with one
        // error, so no row checks run.
        if (attFileBoId == 0L) {
            String failMsg = getMustDisplayName(billDyn, "attfile");
            errorInfos.add(new VaBillValidateErrorInfo(-1, BillValidFailEnum.BILL_MUST.name(), failMsg));
        }
        DynamicObjectCollection billDynEntry = billDyn.getDynamicObjectCollection("entryentity");
        if (WTCCollections.isEmpty(billDynEntry)) {
            errorInfos.add(new VaBillValidateErrorInfo(-1, String.valueOf(BillValidFailEnum.ENTRY_MUST), VaKDStringHelper.entryMust()));
            return errorInfos;
        }
        List<String> entryMustInputProps = Lists.newArrayList("entrystartdate", "entryenddate", "entrystartmethod", "entryendmethod");
        for (int entryIndex = 0; entryIndex < billDynEntry.size(); entryIndex++) {
            DynamicObject billEntry = billDynEntry.get(entryIndex);
            // 必填字段校验
            for (String entryProp : entryMustInputProps) {
                Object valObj = billEntry.get(entryProp);
                if (emptyOrNull(valObj)) {
                    errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_MUST), getMustDisplayName(billEntry, entryProp)));
                }
            }
            // Besides the four date and method fields, each row needs a non-zero leave type and
            // passes the lactation checks in checkVaApplyLactationTime.
            long vaTypeId = WTCDynamicObjectUtils.getBaseDataId(billEntry, "entryvacationtype");
            if (vaTypeId == 0L) {
                String failMsg = getMustDisplayName(billEntry, "entryvacationtype");
                errorInfos.add(new VaBillValidateErrorInfo(entryIndex, BillValidFailEnum.ENTRY_MUST.name(), failMsg));
            }

            checkVaApplyLactationTime(billEntry, entryIndex, errorInfos);
        }
        return errorInfos;
    }

    private void fillVaApplyTimeParams(DynamicObject billDyn, VaSDKCheckParams sdkCheckParams) {
        long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billDyn, "attfile");
        if (attFileBoId != 0L) {
            DynamicObject attFileDyn = sdkCheckParams.getAttFileByBoId(attFileBoId);
            if (attFileDyn != null) {
                // The loaded file's id is overwritten with its business id before it is set, so
                // the bill's attfile and attfilebasef7 references carry the business id. A file
                // not found sets both to null, which checkVaApplyTimeParamsLegal then reports.
                attFileDyn.set("id", attFileDyn.get("boid"));
            }
            billDyn.set("attfile", attFileDyn);
            billDyn.set("attfilebasef7", attFileDyn);
            if (attFileDyn != null) {
                billDyn.set("personid", attFileDyn.get("attperson"));
            }
        }
        DynamicObjectCollection billDynEntry = billDyn.getDynamicObjectCollection("entryentity");
        if (WTCCollections.isNotEmpty(billDynEntry)) {
            for (DynamicObject entry : billDynEntry) {
                long vaTypeId = WTCDynamicObjectUtils.getBaseDataId(entry, "entryvacationtype");
                if (vaTypeId != 0L) {
                    // The id-only leave type is swapped for the loaded record; an id with no
                    // loaded record becomes null and is then reported as not existing.
                    entry.set("entryvacationtype", sdkCheckParams.getVaTypeById(vaTypeId));
                }
                String startMethod = entry.getString("entrystartmethod");
                // A start or end method that the check parameters do not know is cleared to null,
                // so the legality check reports it as missing.
                if (!sdkCheckParams.containsVaMethod(startMethod)) {
                    entry.set("entrystartmethod", null);
                }
                String endMethod = entry.getString("entryendmethod");
                if (!sdkCheckParams.containsVaMethod(endMethod)) {
                    entry.set("entryendmethod", null);
                }
                DynamicObjectCollection vaDetailEntry = entry.getDynamicObjectCollection("vadetailentry");
                for (DynamicObject vaDetailEntryDy : vaDetailEntry) {
                    Date vaDetailDate = vaDetailEntryDy.getDate("vaentrydate");
                    Date startTime = vaDetailEntryDy.getDate("vaentrystarttime");
                    // 开始时间不为空并且明细行日期为空，根据开始时间获取明细实体日期
                    if (vaDetailDate == null && startTime != null) {
                        Date zeroDate = WTCDateUtils.getZeroDate(startTime);
                        vaDetailEntryDy.set("vaentrydate", zeroDate);
                    }
                }
                long specialVaMethodId = WTCDynamicObjectUtils.getBaseDataId(entry, "specialvamethod");
                DynamicObject specialVaMethodDyn = sdkCheckParams.getSpecialVaMethodById(specialVaMethodId);
                // The special method is always replaced by the looked-up record, including for id
                // 0, so an unknown id ends up as the looked-up result.
                entry.set("specialvamethod", specialVaMethodDyn);
            }
        }
    }

    private List<VaBillValidateErrorInfo> checkVaApplyTimeParamsLegal(DynamicObject billDyn) {
        List<VaBillValidateErrorInfo> errorInfos = new ArrayList<>(16);
        Object attFile = billDyn.get("attfile");
        // Works on the filled bill: a null reference or an empty method here means the value could
        // not be resolved, and each such problem is reported as not existing.
        if (attFile == null) {
            String failMsg = getPropValueNotExistsTips(billDyn, "attfile");
            errorInfos.add(new VaBillValidateErrorInfo(-1, BillValidFailEnum.BILL_LEGAL.name(), failMsg));
        }
        DynamicObjectCollection billDynEntry = billDyn.getDynamicObjectCollection("entryentity");
        for (int entryIndex = 0; entryIndex < billDynEntry.size(); entryIndex++) {
            DynamicObject billEntry = billDynEntry.get(entryIndex);
            Object vaType = billEntry.get("entryvacationtype");
            if (vaType == null) {
                String failMsg = getPropValueNotExistsTips(billEntry, "entryvacationtype");
                errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
            }
            String startMethod = billEntry.getString("entrystartmethod");
            if (HRStringUtils.isEmpty(startMethod)) {
                String failMsg = getPropValueNotExistsTips(billEntry, "entrystartmethod");
                errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
            }
            String endMethod = billEntry.getString("entryendmethod");
            if (HRStringUtils.isEmpty(endMethod)) {
                String failMsg = getPropValueNotExistsTips(billEntry, "entryendmethod");
                errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
            }
            // 开始时间、结束时间校验
            checkVaApplyTimeDateFormat(billEntry, entryIndex, errorInfos);
            // 哺乳数据合法性校验
            checkVaApplyTimeLactationDataLegal(billEntry, entryIndex, errorInfos);
        }
        return errorInfos;
    }

    private void checkVaApplyTimeDateFormat(DynamicObject billEntry, int entryIndex, List<VaBillValidateErrorInfo> errorInfos) {
        Date startDate = billEntry.getDate("entrystartdate");
        Date endDate = billEntry.getDate("entryenddate");
        String startMethod = billEntry.getString("entrystartmethod");
        String endMethod = billEntry.getString("entryendmethod");
        // Missing dates are skipped here because the required check already reported them. A start
        // after the end reports one error and returns.
        if (startDate == null || endDate == null) {
            return;
        }
        if (startDate.compareTo(endDate) > 0) {
            errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_LEGAL), VaKDStringHelper.startTimeAfterEndTime()));
            return;
        }

        ArrayList<String> notCustomMethod = Lists.newArrayList(WtcTimeRangeBtnTypeEnum.DAY.value, WtcTimeRangeBtnTypeEnum.HALF_UP.value, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value);
        // Full-day and half-day methods must carry a date without a time part, so a start of 09:00
        // with the full-day method fails. Only the first such format error per row is reported.
        if (notCustomMethod.contains(startMethod)) {
            Date zeroStartDate = WTCDateUtils.getZeroDate(startDate);
            if (startDate.compareTo(zeroStartDate) > 0) {
                String failMsg = VaKDStringHelper.startMethodNoCustomDatePattern();
                errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
                return;
            }
        }
        if (notCustomMethod.contains(endMethod)) {
            Date zeroEndDate = WTCDateUtils.getZeroDate(endDate);
            if (endDate.compareTo(zeroEndDate) > 0) {
                String failMsg = ResManager.loadKDString("休假方式（结束）等于全天/上半天/下半天时，“休假结束时间”格式仅能为短日期（如：2023-03-01）。", "VaApplyOtherBillOpenApi_16", "wtc-wtabm-mservice");
                errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
                return;
            }
        }
        // A full-day start needs a full-day end; a first-half start needs a half-day end; a custom
        // start needs a custom end.
        if (WtcTimeRangeBtnTypeEnum.DAY.value.equals(startMethod) && !WtcTimeRangeBtnTypeEnum.DAY.value.equals(endMethod)) {
            String failMsg = VaKDStringHelper.startMethodDayCheck();
            errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
        }
        List<String> halfMethod = Lists.newArrayList(WtcTimeRangeBtnTypeEnum.HALF_UP.value, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value);
        if (WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(startMethod) && !halfMethod.contains(endMethod)) {
            String failMsg = VaKDStringHelper.startMethodHalfUpCheck();
            errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
        }
        // A second-half start compares the two times. A later end must be a half-day end, while an
        // equal end must also be second half; for example, the same date with a first-half end
        // fails.
        if (WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(startMethod)) {
            long diffTime = endDate.getTime() - startDate.getTime();
            String failMsg = null;
            if (diffTime > 0) {
                if (!halfMethod.contains(endMethod)) {
                    failMsg = VaKDStringHelper.startMethodHalfDownCheck();
                }
            } else if (diffTime == 0) {
                if (!WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(endMethod)) {
                    failMsg = VaKDStringHelper.startMethodHalfDownNoCrossDayCheck();
                }
            }
            if (failMsg != null) {
                errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
            }
        }
        if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(startMethod) && !WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(endMethod)) {
            String failMsg = VaKDStringHelper.startMethodCustomCheck();
            errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
        }
    }

    private void checkVaApplyTimeLactationDataLegal(DynamicObject billEntry, int entryIndex, List<VaBillValidateErrorInfo> errorInfos) {
        String specialVaType = billEntry.getString("specialvatype");
        boolean passBaseMust = true;
        // A lactation row needs a resolved special method, and any other non-empty special type is
        // reported as not existing. Either failure skips the date comparison below.
        if (HRStringUtils.equals(specialVaType, SpecialVaTypeEnum.LACTATION_TYPE.vaType)) {
            Object valObj = billEntry.get("specialvamethod");
            if (valObj == null) {
                String failMsg = getPropValueNotExistsTips(billEntry, "specialvamethod");
                errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
                passBaseMust = false;
            }
        } else if (HRStringUtils.isNotEmpty(specialVaType)) {
            String failMsg = getPropValueNotExistsTips(billEntry, "specialvatype");
            errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_LEGAL), failMsg));
            passBaseMust = false;
        }
        // 如果基础的数据都不是合法的，就不进行详细的时间截取了
        if (passBaseMust) {
            Date entryStartDate = billEntry.getDate("entrystartdate");
            Date entryEndDate = billEntry.getDate("entryenddate");
            DynamicObjectCollection detailColl = billEntry.getDynamicObjectCollection("vadetailentry");
            Date minStart = null;
            Date maxEnd = null;
            if (detailColl.size() == 0) {
                return;
            }
            // The earliest start day and the latest end day are taken over all detail rows,
            // ignoring missing times.
            for (DynamicObject detailDy : detailColl) {
                Date entryStart = detailDy.getDate("vaentrystarttime");
                Date entryEnd = detailDy.getDate("vaentryendtime");
                // 获取开始时间和结束时间中最小的日期
                if (entryStart != null) {
                    Date entryStartZero = WTCDateUtils.getDayStart(entryStart);
                    if (minStart == null) {
                        minStart = entryStartZero;
                    } else {
                        if (entryStartZero.before(minStart)) {
                            minStart = entryStartZero;
                        }
                    }
                }
                // 获取开始时间和结束时间中最大的日期
                if (entryEnd != null) {
                    Date entryEndZero = WTCDateUtils.getDayStart(entryEnd);
                    if (maxEnd == null) {
                        maxEnd = entryEndZero;
                    } else {
                        if (entryEndZero.after(maxEnd)) {
                            maxEnd = entryEndZero;
                        }
                    }
                }
            }
            // 为了避免入参漏掉一些天，那么只对开始和结束两天进行校验
            if (entryStartDate != null && entryEndDate != null && minStart != null && maxEnd != null && (WTCDateUtils.getDayStart(entryStartDate).compareTo(minStart) != 0 || WTCDateUtils.getDayStart(entryEndDate).compareTo(maxEnd) != 0)) {
                String tip = ResManager.loadKDString("分录开始日期与结束日期，需为哺乳假信息的最小开始日与最大结束日。", "VaApplyService_2", "wtc-wtabm-business");
                errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_LEGAL), tip));
            }
        }
    }

    private void checkVaApplyLactationTime(DynamicObject billEntry, int entryIndex, List<VaBillValidateErrorInfo> errorInfos) {
        if (HRStringUtils.equals(billEntry.getString("specialvatype"), SpecialVaTypeEnum.LACTATION_TYPE.vaType)) {
            // A missing special method adds a required-field error. A missing, come-late or
            // go-early method then returns without checking details.
            long specialTypeId = WTCDynamicObjectUtils.getBaseDataId(billEntry, "specialvamethod");
            if (specialTypeId == 0L) {
                errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.ENTRY_MUST), getMustDisplayName(billEntry, "specialvamethod")));
            }
            if (specialTypeId == 0L || BaseSetTimeBreastDayTypeEnum.COME_LATE.id.equals(specialTypeId) || BaseSetTimeBreastDayTypeEnum.GO_EARLY.id.equals(specialTypeId)) {
                return;
            }
            DynamicObjectCollection vaDetailEntry = billEntry.getDynamicObjectCollection("vadetailentry");
            if (CollectionUtils.isEmpty(vaDetailEntry)) {
                errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.DETAIL_ENTRY_MUST), VaKDStringHelper.detailMust()));
                return;
            }
            // Each detail row needs both a start and an end, with the start not after the end;
            // checking stops at the first detail row that fails.
            for (DynamicObject vaDetailDy : vaDetailEntry) {
                boolean passDetailMust = true;
                Date startTime = vaDetailDy.getDate("vaentrystarttime");
                if (startTime == null) {
                    errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.DETAIL_ENTRY_MUST), getMustDisplayName(vaDetailDy, "vaentrystarttime")));
                    passDetailMust = false;
                }
                Date endTime = vaDetailDy.getDate("vaentryendtime");
                if (endTime == null) {
                    errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.DETAIL_ENTRY_MUST), getMustDisplayName(vaDetailDy, "vaentryendtime")));
                    passDetailMust = false;
                }
                if (passDetailMust) {
                    if (startTime.compareTo(endTime) > 0) {
                        errorInfos.add(new VaBillValidateErrorInfo(entryIndex, String.valueOf(BillValidFailEnum.DETAIL_ENTRY_LEGAL), VaKDStringHelper.startTimeAfterEndTime()));
                        passDetailMust = false;
                    }
                }
                if (!passDetailMust) {
                    break;
                }
            }
        }
    }

    private String getPropValueNotExistsTips(DynamicObject dynamicObject, String prop) {
        // Uses the property's localized display name in the not-exists message when the type, the
        // property and its display name are all present; otherwise the generic message is used.
        String defaultMustTip = VaKDStringHelper.notExists();
        DynamicObjectType dynamicObjectType = dynamicObject.getDynamicObjectType();
        if (dynamicObjectType != null) {
            DynamicProperty property = dynamicObjectType.getProperty(prop);
            if (property != null) {
                LocaleString displayName = property.getDisplayName();
                if (displayName != null) {
                    defaultMustTip = VaKDStringHelper.notExists(displayName.getLocaleValue());
                }
            }
        }
        return defaultMustTip;
    }
}
