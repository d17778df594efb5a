/*
 * Helper singleton behind the mobile leave-application forms. It builds the option lists shown by
 * the type, lactation-method and changed-entry pickers, writes picker results back into rows of
 * the "entryentity" card entry, formats rows for apply and approval pages, and runs pre-operation
 * checks that cancel a BeforeDoOperationEventArgs when a rule fails. Most methods address a row by
 * its focus row. getEntryClickRowData stores that row in the page cache under "focusRow", and
 * setSelectDates, setTimeFrame and setChangEver read it back, so a query call must come before
 * those setters. The page cache also holds lactation-method ids, keys of dynamically added
 * total-time labels and the collapse state.
 */
package kd.wtc.wtabm.business.vaapply;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.TypeUtils;

import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.plugin.support.util.Assert;
import kd.bos.exception.KDBizException;
import kd.bos.form.AbstractFormView;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtabm.business.quota.OnRenameVaTypeEvent;
import kd.sdk.wtc.wtabm.business.quota.VaTypeRenamePlugin;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.vaapply.SummaryVaTypeVo;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaResInfo;
import kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo;
import kd.wtc.wtabm.common.vaapply.VaApplyMobConstants;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.web.applybill.service.BillCheckService;
import kd.wtc.wtbs.common.concurrent.WTCMutexHelper;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.helper.WTCScaleCommonHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.NumberUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.constants.VaApplyConstants;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * Holds no per-form state: its fields are final services. Everything tied to one form lives in the
 * passed view's model and page cache, so the single shared instance can serve every form plugin.
 */
public class VaApplyMobBusiness implements VaApplyMobConstants, VaApplyConstants {

    private static final Log LOG = LogFactory.getLog(VaApplyMobBusiness.class);

    private final VaBaseService vaBaseService = VaBaseService.getInstance();

    /**
     * Bean looked up once and cast to the generic helper; queryVaApplyType uses it only to load
     * the parent bill by id.
     */
    private final HRBaseServiceHelper vaApplyServiceHelper = WTCAppContextHelper.getBean(VaApplyServiceHelper.class);
    /**
     * Resource project for most ResManager lookups here; a few messages pass
     * "wtc-wtabm-formplugin" or the same literal directly.
     */
    private static final String SYSTEM_TYPE= "wtc-wtabm-business";

    private VaApplyMobBusiness() {
    }

    /**
     * Lazy holder idiom: the nested Instance class is initialised on the first call, and JVM
     * class-init locking ensures the singleton is built exactly once.
     */
    public static VaApplyMobBusiness getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Numbers the detail cards only when there is more than one. An empty array also counts as
     * "more than one", but then the loop runs zero times. With three rows the names become 休假明细1,
     * 休假明细2 and 休假明细3; with one row the header child of row 0 is hidden and its name cleared.
     */
    public void showEntryCardHeader(IFormView iFormView) {
        CardEntry entryGrid = iFormView.getControl("entryentity");
        DynamicObject[] items = entryGrid.getEntryData().getDataEntitys();
        Boolean moreThanOne = Boolean.TRUE;
        if (ArrayUtils.isNotEmpty(items) && items.length == 1) {
            moreThanOne = Boolean.FALSE;
        }

        entryGrid.setChildVisible(moreThanOne, 0, "cardentryheadflex");
        if (moreThanOne) {
            IDataModel model = iFormView.getModel();
            // The display number is the index plus one, so numbering follows the current row order
            // after any add or delete.
            for (int index = 0; index < items.length; index++) {
                //休假明细1
                //休假明细2
                String billEntryName =
                    String.format(Locale.ROOT, ResManager.loadKDString("休假明细%d", "VaApplyMobBusiness_4",
                        SYSTEM_TYPE, new Object[0]), index + 1);
                model.setValue("billentryname", billEntryName, index);
            }
        } else {
            IDataModel model = iFormView.getModel();
            // Clearing the name means a label left over from an earlier multi-row state does not
            // stay on the single remaining card.
            model.setValue("billentryname", "", 0);
        }
    }

    /**
     * 休假明细删除操作。
     * @param view
     */
    public void deleteEntry(IFormView view) {
        // Reads the focus row straight from the card control's state, not from the "focusRow"
        // page-cache entry, so it always deletes the row focused at the moment of the click.
        CardEntry entryGrid = view.getControl("entryentity");
        int focusRow = entryGrid.getEntryState().getFocusRow();
        LOG.info("VaApplyMobBusiness.deleteEntry.focusRow:{}", focusRow);
        view.getModel().deleteEntryRow("entryentity", focusRow);
    }

    /**
     * 获取休假类型列表
     *
     * @param view
     * @return
     */
    public List<Map<String, String>> queryVaApplyType(IFormView view) {
        DynamicObject mainDataEntity = view.getModel().getDataEntity(true);
        // The attendance file id drives which leave types VaApplyService offers for this person.
        long attFileBo = mainDataEntity.getLong("attfile.id");

        // The focused row supplies the currently chosen type, so the matching option can be
        // flagged with "select" = "1" when the list is built.
        DynamicObject entryClickRowData = getEntryClickRowData(view);
        DynamicObject vaType = entryClickRowData.getDynamicObject("entryvacationtype");
        Long vaTypeId = vaType != null ? vaType.getLong("id") : null;

        LOG.info("VaApplyMobBusiness.queryBusTripType.attFileBo:{}", attFileBo);
        long parentBillId = mainDataEntity.getLong("parentid");
        long entryParentId = entryClickRowData.getLong("entryparentid");
        DynamicObject parentBillDyn = null;
        // A non-zero parentid marks a change bill. Only then is the original bill loaded;
        // otherwise null is passed on and the type lookups work without a parent.
        if (parentBillId != 0L) {
            parentBillDyn = vaApplyServiceHelper.loadSingle(parentBillId);
        }
        // The apply attribute carries the auth app id and entity id of this form, with the current
        // bill as its only bill, for the type lookups below.
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(
            BillCommonService.getInstance().getAuthAppIdForFormPlugin(view), view.getEntityId());
        applyAttr.setBillDys(WTCCollections.modifiableList(mainDataEntity));
        // Candidate types come from the file, parent bill and parent entry; the steps below narrow
        // them by database status and by organisation.
        List<VaTypeSelectVo> vaTypes =
            VaApplyService.getVaTypes(attFileBo, parentBillDyn, entryParentId, applyAttr);

        // Restricts the query to candidate ids and adds the history helper's valid-status filter,
        // so only currently valid type records survive.
        List<Long> idList = vaTypes.stream().map(VaTypeSelectVo::getVaTypeId).collect(Collectors.toList());
        QFilter audit = new QFilter("id", "in", idList);
        // 添加有效记录filter
        audit.and(WTCHisServiceHelper.statusValidQFilter());

        // An organisation is required. Without one, execution skips this block and ends in the
        // KDBizException at the bottom.
        DynamicObject orgDy = mainDataEntity.getDynamicObject("org");
        if (orgDy != null) {
            // The base-data filter limits types to those available to the bill's organisation;
            // when the service returns null, no organisation restriction is added.
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtbd_vacationtype", orgDy.getLong("id"));
            if (baseDataFilter != null) {
                audit.and(baseDataFilter);
            }
            HRBaseServiceHelper typeHelper = new HRBaseServiceHelper("wtbd_vacationtype");
            DynamicObject[] query = typeHelper.query(new QFilter[] {audit});

            // The map serves only as a membership test. Its merge function keeps the first value
            // on a duplicate id, so toMap does not throw IllegalStateException, and the next line
            // filters the original list so order and duplicates are kept.
            Set<Long> typeIdSet = Arrays.stream(query).map(dyn -> dyn.getLong("id")).collect(Collectors.toSet());
            Map<Long, VaTypeSelectVo> vaTypeMap = vaTypes.stream().filter(type -> typeIdSet.contains(type.getVaTypeId()))
                .collect(Collectors.toMap(VaTypeSelectVo::getVaTypeId, vaTypeSelectVo -> vaTypeSelectVo, (vo1, vo2) -> vo1));
            vaTypes = vaTypes.stream().filter(vaTypeVo -> vaTypeMap.get(vaTypeVo.getVaTypeId()) != null).collect(Collectors.toList());
            // The base service refines the surviving list further using the clicked row, the
            // parent bill and the apply attribute.
            vaTypes =
                vaBaseService.getVaTypeSelectVos(vaTypes, attFileBo, entryClickRowData, parentBillDyn, applyAttr);

            LOG.info("VaApplyMobBusiness.queryBusTripType.typeRegulation:{}", vaTypes);

            // Names come from a separate query of all enabled, audited types; an id missing there
            // yields a null "text".
            Map<Long, String> vacationType = getVacationType();

            List<Map<String, String>> result = Lists.newArrayListWithExpectedSize(vaTypes.size());
            // An empty list is returned as is; the picker then shows no options.
            if (vaTypes.size() == 0) {
                return result;
            }
            for (VaTypeSelectVo types : vaTypes) {
                // Each option is a string map read by the picker page; keys used are select, text,
                // id, formid, unit, minApplyTime, isdeduction, remaintime and remainunit.
                Map<String, String> param = Maps.newHashMapWithExpectedSize(16);
                long id = types.getVaTypeId();

                // vaTypeId is a Long; comparing it with the primitive id unboxes it, so this is a
                // numeric comparison, not a reference comparison.
                if (vaTypeId != null && id == vaTypeId) {
                    param.put("select", "1");
                }
                param.put("text", vacationType.get(id));
                param.put("id", String.valueOf(id));
                // formid carries the attendance policy id, and only when one is set (non-zero).
                if (types.getAttpolicyId() != 0L) {
                    param.put("formid", String.valueOf(types.getAttpolicyId()));
                }

                param.put("unit", types.getUnit());
                // The minimum duration is rounded to two places HALF_UP, e.g. 0.125 becomes
                // "0.13"; a missing value is stored as an explicit null key.
                if (types.getMinApplyTime() != null) {
                    param.put("minApplyTime", types.getMinApplyTime().setScale(2, RoundingMode.HALF_UP).toString());
                } else {
                    param.put("minApplyTime", null);
                }
                // Quota details apply only to deduction types. The rename extension may replace
                // the display text and decide whether quota is shown. A cancelled event hides the
                // quota but keeps the default name, and with no event the quota is always shown.
                if (types.getIsDeduction()) {
                    String remainTime = String.valueOf(types.getRemainTime());
                    String formId = view.getFormShowParameter().getFormId();
                    // The quota info holds the remaining time as text, its unit code and that
                    // unit's localized name; the extension event receives it to decide the label.
                    VaQuotaResInfo vaTypeQuotaInfo = new VaQuotaResInfo(remainTime, types.getRemainUnit(), BaseSetTimeUnitEnum.getLocalName(types.getRemainUnit()), null);
                    OnRenameVaTypeEvent onRenameVaTypeEvent = VaApplyExtHelper.onRenameVaTypeEvent(null, id,
                            formId, vaTypeQuotaInfo);
                    boolean showQuota = true;
                    if (onRenameVaTypeEvent != null) {
                        if (!onRenameVaTypeEvent.isCancel()) {
                            param.put("text", onRenameVaTypeEvent.getVaTypeName());
                            showQuota = onRenameVaTypeEvent.isShowQuotas();
                        } else {
                            showQuota = false;
                        }
                    }
                    if (showQuota) {
                        param.put("isdeduction", Boolean.TRUE.toString());
                        param.put("remaintime", remainTime);
                        param.put("remainunit", types.getRemainUnit());
                    }

                }

                result.add(param);
            }
            return result;
        }
        // Reached only when the bill has no organisation.
        throw new KDBizException(ResManager.loadKDString("请先选择考勤管理组织。", "VaApplyService_08",
            SYSTEM_TYPE, new Object[0]));
    }

    /**
     * 获取当前人员可进行的哺乳假休假方式。
     * @param view
     * @return
     */
    public List<Map<String, String>> querySpeMeth(IFormView view) {
        // Comma-separated ids of the lactation methods allowed for this person; setBreLeaveInfo
        // hands the page cache to VaInfoService.cacheBreastDateTypes. A missing or empty entry
        // yields an empty list.
        String lactationTypeStr = view.getPageCache().get("breastdaytypedata");

        LOG.info("VaApplyMobBusiness.querySpeMeth.lactationTypeStr:{}", lactationTypeStr);
        if (!WTCStringUtils.isEmpty(lactationTypeStr)) {
            DynamicObject entryClickRowData = getEntryClickRowData(view);
            // The row's current lactation method, if any, is used to pre-select the matching
            // option.
            DynamicObject busTripType = entryClickRowData.getDynamicObject("specialvamethod");
            Long vaMethodId = busTripType != null ? busTripType.getLong("id") : null;

            // Empty pieces are dropped, so "1,,2," becomes {1, 2}; a non-numeric piece would throw
            // NumberFormatException.
            Set<Long> lactationTypeSet =
                Arrays.stream(lactationTypeStr.split(",")).filter(WTCStringUtils::isNotEmpty).map(Long::valueOf).collect(Collectors.toSet());
            HRBaseServiceHelper methodHelper = new HRBaseServiceHelper("wtbd_breastdaytype");
            QFilter qFilter = new QFilter("id", "in", lactationTypeSet);
            // Option order follows the query result, not the order of ids in the cache.
            DynamicObject[] query = methodHelper.query(new QFilter[] {qFilter});
            List<Map<String, String>> result = Lists.newArrayListWithExpectedSize(query.length);
            if (query.length == 0) {
                return result;
            }
            for (DynamicObject dynObj : query) {
                Map<String, String> param = Maps.newHashMapWithExpectedSize(4);
                long id = dynObj.getLong("id");

                if (vaMethodId != null && id == vaMethodId) {
                    param.put("select", "1");
                }
                param.put("text", dynObj.getString("name"));
                param.put("id", String.valueOf(id));
                result.add(param);
            }
            return result;
        }
        return Lists.newArrayList();
    }

    /**
     * 获取原单可变更的休假明细选项
     *
     * @param view
     * @return
     */
    public List<Map<String, String>> queryChangEver(IFormView view) {
        // The row's link to an original entry is compared as a string against combo values, so a
        // row already linked shows that choice as selected.
        DynamicObject entryClickRowData = getEntryClickRowData(view);
        Object entryParentId = entryClickRowData.get("entryparentid");
        String strEntryParId = entryParentId != null ? entryParentId.toString() : null;

        // The "changeId" custom parameter must be present and hold the original bill's id; the
        // choices are built from that bill's entries.
        Object pkId = view.getFormShowParameter().getCustomParam("changeId");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtabm_vaapply");
        DynamicObject parentBillDyn = serviceHelper.loadSingle(Long.valueOf(pkId.toString()));

        List<ComboItem> comboItem = VaApplyService.createComboItems(parentBillDyn);
        LOG.info("VaApplyMobBusiness.queryChangEver.comboItem:{}", comboItem);

        List<Map<String, String>> result = Lists.newArrayListWithExpectedSize(comboItem.size());
        if (comboItem.size() == 0) {
            return result;
        }
        for (ComboItem dynObj : comboItem) {
            Map<String, String> param = Maps.newHashMapWithExpectedSize(4);

            // Combo values are strings, so equals compares against the string form of
            // entryparentid; a null value never matches.
            if (dynObj.getValue() != null && dynObj.getValue().equals(strEntryParId)) {
                param.put("select", "1");
            }
            param.put("text", dynObj.getCaption().toString());
            param.put("id", dynObj.getValue());
            // formid is put with an explicit null so the key exists in every option map.
            param.put("formid", null);
            result.add(param);
        }
        return result;
    }

    /**
     * 获取分录的数据对象列表
     *
     * @param view
     * @return
     */
    public List<DynamicObject> getEntryEntityDynamicObjects(IFormView view, String entityName) {
        // Arrays.asList returns a fixed-size list backed by the control's array: add or remove
        // throws UnsupportedOperationException, and set writes into the array.
        EntryGrid entryGrid = view.getControl(entityName);
        EntryData entryData = entryGrid.getEntryData();
        DynamicObject[] dataEntity = entryData.getDataEntitys();
        return Arrays.asList(dataEntity);
    }

    /**
     * 获取休假明细点击行的动态对象
     *
     * @param view
     * @return
     */
    public DynamicObject getEntryClickRowData(IFormView view) {
        // Besides returning the row, this caches the focus row index as text under "focusRow".
        // setSelectDates, setTimeFrame and setChangEver parse that entry later, so it must have
        // run first.
        CardEntry entryGrid = view.getControl("entryentity");
        int focusRow = entryGrid.getEntryState().getFocusRow();
        view.getPageCache().put("focusRow", String.valueOf(focusRow));
        List<DynamicObject> entryEntityDynamicObjects = VaApplyMobBusiness.getInstance().getEntryEntityDynamicObjects(view, "entryentity");
        // The focus row must be a valid index into the rendered rows; a value of -1 or one past
        // the end throws IndexOutOfBoundsException.
        return entryEntityDynamicObjects.get(focusRow);
    }

    /**
     * 获取休假类型id/name键值对
     * @return
     */
    private Map<Long, String> getVacationType() {
        // Loads every enabled type with status "C" on each call, unfiltered by id; the result is
        // only a lookup from id to display name.
        HRBaseServiceHelper typeHelper = new HRBaseServiceHelper("wtbd_vacationtype");
        QFilter enable = new QFilter("enable", "=", "1");
        QFilter status = new QFilter("status", "=", "C");

        DynamicObject[] vacationType = typeHelper.query(new QFilter[] {enable, status});
        Map<Long, String> typeMap = new HashMap<>(vacationType.length);
        for (DynamicObject type : vacationType) {
            typeMap.put(type.getLong("id"), type.getString("name"));
        }

        return typeMap;
    }

    /**
     * 打开休假变更申请页面
     *
     * @param view
     */
    public void showVaUpdateAppro(IFormView view) {
        // A radio value of "0" picks the self-service change form and entity; any other value,
        // including null, picks the agent versions.
        String applyType = (String) view.getModel().getValue("applytyperadio");
        String entityNumber = "wtabm_vaapply";
        String targetFormId = "wtabm_vaupdateappro";
        if ("0".equals(applyType)) {
            targetFormId = "wtabm_vaupdateappro_self";
            entityNumber = "wtabm_vaapplyself";
        }
        long pkId = view.getModel().getDataEntity().getLong("id");
        // Releases the current user's modify lock on this bill before opening the change page;
        // releaseMutexIfIsCurrentUser leaves a lock held by someone else untouched.
        releaseMutexIfIsCurrentUser(pkId, entityNumber);
        BillContainerService.getInstance().openDetailPageOfSave(view, targetFormId, pkId, Maps.newHashMap());
    }

    /**
     * 展示休假变更申请提交成功页
     *
     * @param view
     */
    public void showFeedBackPage(IFormView view) {
        // Uses the same radio rule as showVaUpdateAppro to pick the target form for the success
        // page, and passes the bill id so that page can link back.
        String applyType = (String) view.getModel().getValue("applytyperadio");
        long applyPkId = view.getModel().getDataEntity().getLong("id");

        String applyName =
            ResManager.loadKDString("休假变更申请", "VaUpdateMobChangePlugin_3",
                "wtc-wtabm-formplugin", new Object[0]);
        String targetFormId = "wtabm_vaupdateappro";
        if ("0".equals(applyType)) {
            targetFormId = "wtabm_vaupdateappro_self";
        }
        LOG.info("提交成功跳转页面： applyName:{}, targetFormId:{}, applyPkId:{}", applyName, targetFormId, applyPkId);
        BillContainerService.getInstance().openSuccessPage(view, applyName, targetFormId, applyPkId);
    }

    /**
     * 跳转到移动端首页
     * @param view
     */
    public void openHomePage(IFormView view) {
        // Opens the mobile home page in a floating container instead of replacing the current
        // form.
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        // 打开容器类型
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setFormId("wtss_mobilehomepage");
        view.showForm(showParameter);
    }

    /**
     * Groups rows by leave type id and hands the groups to VaApplyService.buildSumStr. Rows
     * lacking a type or unit are skipped. Rows of types 5, 5 and 7 form {5: [a, b], 7: [c]}. Group
     * order follows HashMap iteration, not row order. With no usable row the result is "", and
     * vaTotalTimeLineFeed then adds no labels.
     */
    public String getVaTotalTimeStr(DynamicObject vaApplyBill) {
        DynamicObjectCollection dynObjCollection = vaApplyBill.getDynamicObjectCollection("entryentity");
        Map<Long, List<SummaryVaTypeVo>> map = new HashMap<>(16);
        for (DynamicObject row : dynObjCollection) {
            if (row.getDynamicObject("entryvacationtype") == null || row.getString("entryunit") == null) {
                continue;
            }
            Long vaTypeId = row.getLong("entryvacationtype.id");
            String vaTypeName = row.getString("entryvacationtype.name");
            // First row of a type creates its list; later rows of the same type append to it.
            List<SummaryVaTypeVo> summaryVaTypeVos = map.get(vaTypeId);
            if (Objects.nonNull(summaryVaTypeVos)) {
                summaryVaTypeVos.add(setSummaryVaTypeVo(vaTypeName, row));
            } else {
                summaryVaTypeVos = new ArrayList<>(10);
                summaryVaTypeVos.add(setSummaryVaTypeVo(vaTypeName, row));
                map.put(vaTypeId, summaryVaTypeVos);
            }
        }
        String totalTime = "";
        if (map.size() > 0) {
            totalTime = VaApplyService.buildSumStr(map.values());
        }

        return totalTime;
    }

    /**
     * 设置当前行选择的类型字段值
     * @param fieldName
     * @param view
     * @param returnData
     */
    public void setType(String fieldName, IFormView view, Map<String, String> returnData) {
        // Only a focus row inside the current entry collection is updated; an out-of-range row is
        // logged as a repeated click and ignored.
        CardEntry entryGrid = view.getControl("entryentity");
        int focusRow = entryGrid.getEntryState().getFocusRow();
        DynamicObjectCollection entryEntities = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");

        if (focusRow >= 0 && entryEntities.size() > focusRow) {
            // An empty picker result, e.g. from a cancelled picker, leaves the field unchanged.
            if (MapUtils.isEmpty(returnData)) {
                return;
            }
            // An id of "0" clears the field; any other id must be numeric, or parseLong throws
            // NumberFormatException.
            if ("0".equals(returnData.get("id"))) {
                view.getModel().setValue(fieldName, null, focusRow);
                return;
            }
            long id = Long.parseLong(returnData.get("id"));
            view.getModel().setValue(fieldName, id, focusRow);
        } else {
            LOG.info("setType重复点击，fieldName:{}, returnData:{}", fieldName, returnData);
        }
    }

    /**
     * 设置日期范围的开始日期和结束日期字段
     *
     * @param view
     * @param returnData
     */
    public void setSelectDates(IFormView view, Map<String, String> returnData) {
        // The row index comes from the "focusRow" cache written by getEntryClickRowData; if that
        // entry is missing, parseInt throws.
        String focusRow = view.getPageCache().get("focusRow");
        int index = Integer.parseInt(focusRow);
        // An empty result clears every field tied to the date range, including the computed
        // duration, unit and day/hour values, so no stale duration remains once the range is
        // removed.
        if (MapUtils.isEmpty(returnData)) {
            view.getModel().setValue("entrystartdate", null, index);
            view.getModel().setValue("entryenddate", null, index);

            view.getModel().setValue("entrystartmethod", null, index);
            view.getModel().setValue("entryendmethod", null, index);

            view.getModel().setValue("entrystarttimetext", null, index);
            view.getModel().setValue("entryendtimetext", null, index);

            view.getModel().setValue("entryapplytimetext", null, index);
            view.getModel().setValue("entryunit", null, index);
            view.getModel().setValue("entryvatimeday", null, index);
            view.getModel().setValue("entryvatimehour", null, index);
        } else {
            String startDateStr = returnData.get("startdate");
            // Parsing tries the user's date-time format, then the user's date format, then
            // fastjson conversion; input that fits none raises KDBizException.
            Date startDate = transferString2Date(startDateStr);
            String endDateStr = returnData.get("enddate");
            Date endDate = transferString2Date(endDateStr);

            String startMethod = returnData.get("startmethod");
            String endMethod = returnData.get("endmethod");

            // Methods and dates are also cached as epoch milliseconds, so later steps can read the
            // chosen range without going back to the model.
            view.getPageCache().put("entrystartmethod", startMethod);
            view.getPageCache().put("entryendmethod", endMethod);
            view.getPageCache().put("entrystartdate", String.valueOf(startDate.getTime()));
            view.getPageCache().put("entryenddate", String.valueOf(endDate.getTime()));

            view.getModel().setValue("entrystartmethod", startMethod, index);
            view.getModel().setValue("entryendmethod", endMethod, index);

            view.getModel().setValue("entrystartdate", startDate, index);
            view.getModel().setValue("entryenddate", endDate, index);

            // 方式不为时分时显示方式名称，否则显示具体时间
            if (!"3".equals(startMethod)) {
                view.getModel().setValue("entrystarttimetext", getVaMethodStr(startMethod), index);
            } else {
                view.getModel().setValue("entrystarttimetext", returnData.get("startdatestr"), index);
            }
            if (!"3".equals(endMethod)) {
                view.getModel().setValue("entryendtimetext", getVaMethodStr(endMethod), index);
            } else {
                view.getModel().setValue("entryendtimetext", returnData.get("enddatestr"), index);
            }
        }

    }

    /**
     * 设置哺乳假的时间范围信息
     *
     * @param view
     * @param timeStorage
     */
    public void setTimeFrame(IFormView view, VaLactationTimeStorage timeStorage) {
        // The row index comes from the "focusRow" cache. The full storage object goes into
        // specialextjson and its readable form into timeframeshow.
        String focusRow = view.getPageCache().get("focusRow");
        String timeStorageText = setTimeFrameText(timeStorage);

        // specialextjson is the form validateMustInput and setBreLeaveInfo read back, so both
        // fields must stay in sync.
        view.getModel().setValue("specialextjson", JSON.toJSONString(timeStorage), Integer.parseInt(focusRow));
        view.getModel().setValue("timeframeshow", timeStorageText, Integer.parseInt(focusRow));
    }

    /**
     * 哺乳假时间范围字段的TimeStorage对象转换成该字段的显示文本
     *
     * @param timeStorage
     * @return
     */
    public String setTimeFrameText(VaLactationTimeStorage timeStorage) {
        //多段哺乳展示 3：00-18:00;19:00-23:00
        StringBuilder showText = new StringBuilder();
        // Up to five segments are appended. Times are seconds from midnight, and any value of 0 is
        // treated as absent. Start 32400 with end 43200 gives "09:00-12:00". Adding 46800–64800
        // gives "09:00-12:00;13:00-18:00". Every start after the first is prefixed with ';'.
        if (timeStorage.getTimeStartOne() > 0) {
            showText.append(getVideoFormat(timeStorage.getTimeStartOne()));
        }
        if (timeStorage.getTimeEndOne() > 0) {
            showText.append('-');
            showText.append(getVideoFormat(timeStorage.getTimeEndOne()));
        }

        if (timeStorage.getTimeStartTwo() > 0) {
            showText.append(';');
            showText.append(getVideoFormat(timeStorage.getTimeStartTwo()));
        }
        if (timeStorage.getTimeEndTwo() > 0) {
            showText.append('-');
            showText.append(getVideoFormat(timeStorage.getTimeEndTwo()));
        }

        if (timeStorage.getTimeStartThree() > 0) {
            showText.append(';');
            showText.append(getVideoFormat(timeStorage.getTimeStartThree()));
        }
        if (timeStorage.getTimeEndThree() > 0) {
            showText.append('-');
            showText.append(getVideoFormat(timeStorage.getTimeEndThree()));
        }

        if (timeStorage.getTimeStartFour() > 0) {
            showText.append(';');
            showText.append(getVideoFormat(timeStorage.getTimeStartFour()));
        }
        if (timeStorage.getTimeEndFour() > 0) {
            showText.append('-');
            showText.append(getVideoFormat(timeStorage.getTimeEndFour()));
        }

        if (timeStorage.getTimeStartFive() > 0) {
            showText.append(';');
            showText.append(getVideoFormat(timeStorage.getTimeStartFive()));
        }
        if (timeStorage.getTimeEndFive() > 0) {
            showText.append('-');
            showText.append(getVideoFormat(timeStorage.getTimeEndFive()));
        }
        return showText.toString();
    }
    /**
     * 中文单位 天/小时
     *
     * @param vaApplyBillEntry
     * @param model
     */
    public void setVaTime(DynamicObjectCollection vaApplyBillEntry, IDataModel model) {
        // Scale and rounding come from the WTC accuracy setting, with 6 and HALF_UP as defaults. A
        // day value of 1.5 at scale 2 is shown as "1.50天".
        Integer scale = WTCScaleCommonHelper.getWTCAccuracy(6);
        RoundingMode roundingMode = WTCScaleCommonHelper.getWTCAccuracyRoundingMode(RoundingMode.HALF_UP);

        for (int index = 0; index < vaApplyBillEntry.size(); index++) {
            String vaTimeUnit;
            // Unit "A" is shown in days; any other unit, including null, takes the hour branch.
            if (HRStringUtils.equals(vaApplyBillEntry.get(index).getString("entryunit"), "A")) {
                String vaTime = vaApplyBillEntry.get(index).getBigDecimal("entryvatimeday").setScale(scale, roundingMode).toString();
                vaTimeUnit = String.format(ResManager.loadKDString("%s天", "VaApplyMobBusiness_5",
                    SYSTEM_TYPE, new Object[0]), vaTime);
            } else {
                String vaTime = vaApplyBillEntry.get(index).getBigDecimal("entryvatimehour").setScale(scale, roundingMode).toString();
                vaTimeUnit = String.format(ResManager.loadKDString("%s小时", "VaApplyMobBusiness_6",
                    SYSTEM_TYPE, new Object[0]), vaTime);
            }
            // A row with no unit gets a single space instead of a duration.
            if (vaApplyBillEntry.get(index).getString("entryunit") != null ) {
                model.setValue("entryapplytimetext", " ", index);
                model.setValue("entryapplytimetext", vaTimeUnit, index);
            } else {
                model.setValue("entryapplytimetext", " ", index);
            }

        }
    }

    /**
     * 根据休假方式设置实际聚合起始、结束时间文本
     *
     * @param vaApplyBillEntry
     * @param model
     */
    public void setShowDate(DynamicObjectCollection vaApplyBillEntry, IDataModel model) {
        for (int index = 0; index < vaApplyBillEntry.size(); index++) {
            // A new SimpleDateFormat is made per row because the class is not thread-safe. The
            // pattern keeps minutes so dateTransformation can cut the time from its end.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String startDate = "";
            String endDate = "";
            if (vaApplyBillEntry.get(index).get("entrystartdate") != null) {
                startDate = simpleDateFormat.format(vaApplyBillEntry.get(index).get("entrystartdate"));
            }
            if (vaApplyBillEntry.get(index).get("entryenddate") != null) {
                endDate = simpleDateFormat.format(vaApplyBillEntry.get(index).get("entryenddate"));
            }

            String startMethod = vaApplyBillEntry.get(index).getString("entrystartmethod");
            String endMethod = vaApplyBillEntry.get(index).getString("entryendmethod");

            // Half-day and full-day methods turn into labels; any other method keeps the time part
            // of the formatted date.
            String startDateParse = dateTransformation(startDate, startMethod);
            String endDateParse = dateTransformation(endDate, endMethod);

            model.setValue("entrystarttimetext", startDateParse, index);
            model.setValue("entryendtimetext", endDateParse, index);
        }
    }

    /**
     * Any non-empty list shows the required marker and sets vareasoncheck on the row;
     * validateMustInput then treats entryreason as required for that row.
     */
    public void setFieldMustInput(List<String> mustInputFieldList, IFormView view, int focusRow) {
        if (mustInputFieldList.size() > 0) {
            CardEntry entryGrid = view.getControl("entryentity");
            entryGrid.setChildVisible(true, focusRow, "isreasonrequire");
            view.getModel().setValue("vareasoncheck", true, focusRow);
        }
    }

    /**
     * Translates the control key "isreasonrequire" into the field it guards, entryreason; other
     * keys are ignored, so the result is empty or one element.
     */
    public List<String> setMustInpConvert(List<String> mustInputFieldList) {
        List<String> mustInpList = new ArrayList<>(16);
        if (mustInputFieldList.contains("isreasonrequire")) {
            mustInpList.add("entryreason");
        }
        return mustInpList;
    }

    /**
     * 设置休假类型以及时长
     *
     * @param vaTypeName
     * @param row
     * @return
     */
    private SummaryVaTypeVo setSummaryVaTypeVo(String vaTypeName, DynamicObject row) {
        // Stores both day and hour values along with the unit, so the sum builder can decide which
        // one counts.
        SummaryVaTypeVo summaryVaTypeVo = new SummaryVaTypeVo();
        summaryVaTypeVo.setVaTypeName(vaTypeName);
        String unit = row.getString("entryunit");
        summaryVaTypeVo.setUnit(unit);
        summaryVaTypeVo.setDay(row.getBigDecimal("entryvatimeday"));
        summaryVaTypeVo.setHour(row.getBigDecimal("entryvatimehour"));

        return summaryVaTypeVo;
    }

    /**
     * Rebuilds the total-time labels in "vasumflex" with the "det" key prefix, then titles the
     * page by bill kind: 0 is an application, 1 a change, anything else an empty header.
     */
    public void setVaApproInfo(DynamicObject mainEntity, IFormView view, int type) {
        vaTotalTimeLineFeed(mainEntity, view, "vasumflex", "det");

        Label billHeader = view.getControl("billheader");
        Label billHeader1 = view.getControl("billheader1");
        String billHeaderStr = "";
        switch (type) {
            case 0:
                billHeaderStr =
                    ResManager.loadKDString("%s的休假申请单", "VaApplyMobBusiness_9", SYSTEM_TYPE,
                        new Object[] {mainEntity.getString("personid.name")});
                break;
            case 1:
                billHeaderStr =
                    ResManager.loadKDString("%s的休假变更单", "VaApplyMobBusiness_11", SYSTEM_TYPE,
                        new Object[] {mainEntity.getString("personid.name")});
                break;
            default:
                break;
        }
        billHeader.setText(billHeaderStr);
        // billheader is required on the form, but billheader1 is optional and set only when
        // present.
        if (billHeader1 != null) {
            billHeader1.setText(billHeaderStr);
        }
        // Refreshing the entry pushes values written earlier through the model to the client.
        view.updateView("entryentity");
    }

    /**
     * 审批详情页使用
     *
     * @param mainEntity
     * @param model
     */
    public void setApproEntity(DynamicObject mainEntity, IDataModel model) {
        // Approval pages also fill the 1-based sequence text; the apply variant below skips that
        // step.
        DynamicObjectCollection entryEntity = mainEntity.getDynamicObjectCollection("entryentity");
        setShowDate(entryEntity, model);
        setVaTime(entryEntity, model);
        setSeqText(entryEntity, model);
    }

    /**
     * 申请详情页使用
     *
     * @param mainEntity
     * @param model
     */
    public void setApplyEntity(DynamicObject mainEntity, IDataModel model) {
        DynamicObjectCollection entryEntity = mainEntity.getDynamicObjectCollection("entryentity");
        setShowDate(entryEntity, model);
        setVaTime(entryEntity, model);
    }

    /**
     * Only rows with both a special leave type and stored lactation JSON are processed. The first
     * such row makes the lactation panel visible. Each such row rewrites the single
     * "lactationdesc" label, so with several rows the last one's text remains.
     */
    public void setBreLeaveInfo(DynamicObject mainEntity, IFormView iFormView) {
        IDataModel model = iFormView.getModel();
        DynamicObjectCollection entryEntity = mainEntity.getDynamicObjectCollection("entryentity");
        for (int index = 0; index < entryEntity.size(); index++) {
            if (entryEntity.get(index).get("specialvatype") != null && entryEntity.get(index).get("specialextjson") != null) {
                iFormView.setVisible(Boolean.TRUE, "flexpanelbreleave");
                VaLactationTimeStorage timeStorage = JSON.parseObject(entryEntity.get(index).getString("specialextjson"), VaLactationTimeStorage.class);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("VaApplyMobBusiness.timeStorage {}", SerializationUtils.toJsonString(timeStorage));
                }
                if (timeStorage != null) {
                    // The value is written between beginInit and endInit, so updateView is called
                    // afterwards to push this one cell to the client.
                    model.beginInit();
                    String timeStorageText = setTimeFrameText(timeStorage);
                    iFormView.getModel().setValue("timeframeshow", timeStorageText, index);
                    model.endInit();
                    iFormView.updateView("timeframeshow", index);
                    Label label = iFormView.getControl("lactationdesc");
                    label.setText(VaKDStringHelper.lactationDesc(timeStorage.getFetuses(), timeStorage.getBornDate(), timeStorage.getLactationEndDate(), timeStorage.getOffTimePerDay()));
                    //判断该哺乳数值是否来自假期
                    VaEntityCheckService checkTypeHelper = getVaCheckHelper(mainEntity, (DynamicObject) entryEntity.get(index), index, iFormView);
                    // When the matched base setting is flagged as a special holiday, its lactation
                    // methods are cached in the page cache, which querySpeMeth later reads for the
                    // method picker.
                    DynamicObject matchBaseSet = checkTypeHelper.getBaseSetDy();
                    if (matchBaseSet != null && matchBaseSet.getBoolean("isspecialholiday")) {
                        VaInfoService.cacheBreastDateTypes(iFormView.getPageCache(), matchBaseSet);
                    }
                }
            }
        }
    }

    /**
     * 构建休假校验帮助对象 {@link VaEntityCheckService}
     * @param billDataEntity
     * @param dataEntity
     * @param focusRow
     * @param iFormView
     * @return
     */
    public VaEntityCheckService getVaCheckHelper(DynamicObject billDataEntity, DynamicObject dataEntity, int focusRow, IFormView iFormView) {
        // The attendance file id is read from the view's model, not from billDataEntity; both
        // normally describe the same bill.
        DynamicObject mainDataEntity = iFormView.getModel().getDataEntity(true);
        long attFileBo = mainDataEntity.getLong("attfile.id");
        ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
        LOG.info("VaApplyMobDetailPlugin.getVaCheckHelper.attFileBo:{}, entryVacationType:{}",
            attFileBo, dataEntity.get("entryvacationtype"));

        // Attendance-file permission is checked only when applytyperadio is "1"; the self-service
        // value skips it.
        boolean needCheckAttFileAuth = StringUtils.equals(billDataEntity.getString("applytyperadio"), "1");
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(
            BillCommonService.getInstance().getAuthAppIdForFormPlugin(iFormView), iFormView.getEntityId());
        applyAttr.setBillDys(WTCCollections.modifiableList(billDataEntity));
        // The entity-check context ties the check to one entry row by index and entry name, so the
        // service validates that row within its bill.
        applyAttr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(billDataEntity, dataEntity, focusRow, "entryentity"));

        return VaEntityCheckService.createService(attFileBo, checkEnum, dataEntity, needCheckAttFileAuth, applyAttr);
    }

    /**
     * Numbers rows 1, 2, 3… by their current position.
     */
    public void setSeqText(DynamicObjectCollection vaApplyBillEntry, IDataModel model) {
        for (int index = 0; index < vaApplyBillEntry.size(); index++) {
            model.setValue("seqtext", index + 1, index);
        }
    }

    /**
     * Collapse ("up") hides every row but the first, and expand ("down") shows them again. The
     * approval form uses the "cardviewpanel" child and other forms use "cardentryflexpanelap". The
     * state goes into the "updown" cache, and keys outside these four change nothing.
     */
    public void setUpAndDown(String key, IFormView view, IDataModel model) {
        String formId = view.getFormShowParameter().getFormId();

        DynamicObjectCollection entryEntity =
            model.getDataEntity(true).getDynamicObjectCollection("entryentity");
        CardEntry cardEntry = view.getControl("entryentity");
        if ("panelup".equals(key) || "lbl_up".equals(key)) {
            for (int index = 0; index < entryEntity.size(); index++) {
                if (index != 0) {
                    if (StringUtils.equals("wtabm_vaapplyappro", formId)) {
                        cardEntry.setChildVisible(false, index, "cardviewpanel");
                    } else {
                        cardEntry.setChildVisible(false, index, "cardentryflexpanelap");
                    }
                }
            }
            view.setVisible(Boolean.FALSE, "flexdownup");
            view.setVisible(Boolean.TRUE, "paneldown");
            view.setVisible(Boolean.FALSE, "panelup");
            view.getPageCache().put("updown", "up");

        } else if ("paneldown".equals(key) || "lbl_down".equals(key)) {
            for (int index = 0; index < entryEntity.size(); index++) {
                if (index != 0) {
                    if (StringUtils.equals("wtabm_vaapplyappro", formId)) {
                        cardEntry.setChildVisible(true, index, "cardviewpanel");
                    } else {
                        cardEntry.setChildVisible(true, index, "cardentryflexpanelap");
                    }
                }
            }
            view.setVisible(Boolean.TRUE, "flexdownup");
            view.setVisible(Boolean.TRUE, "panelup");
            view.setVisible(Boolean.FALSE, "paneldown");
            view.getPageCache().put("updown", "down");
        }
    }

    /**
     * 设置当前行变更的原休假明细
     * @param view
     * @param returnData
     */
    public void setChangEver(IFormView view, Map<String, String> returnData) {
        // Reads the cached focus row, then stores the chosen original entry's id and caption in
        // that row; an empty result changes nothing.
        String focusRow = view.getPageCache().get("focusRow");
        if (MapUtils.isEmpty(returnData)) {
            return;
        }
        // The picker id must be numeric; queryChangEver fills it from combo values.
        long id = Long.parseLong(returnData.get("id"));
        String name = returnData.get("text");
        view.getModel().setValue("entryparentid", id, Integer.parseInt(focusRow));
        view.getModel().setValue("changever", name, Integer.parseInt(focusRow));
    }

    /**
     * 将休假总时长/休假明细原因总时长分行展示
     *
     * @param mainEntity
     * @param view
     * @param flexId
     * @param pageFlag 表明是哪一个界面：vaapply：休假申请单；det：休假单明细界面
     */
    public void vaTotalTimeLineFeed(DynamicObject mainEntity, IFormView view, String flexId,
        String pageFlag) {
        // Each page kind keeps its own cache: "vaTotalTime" for "vaapply" and "detVaTotalTime" for
        // any other flag. The cache holds a Base64-serialised list of label keys from the previous
        // render, used to remove those labels before new ones are added.
        String vaTotalCache = view.getPageCache().get("detVaTotalTime");
        if ("vaapply".equals(pageFlag)) {
            vaTotalCache = view.getPageCache().get("vaTotalTime");
        }
        if (vaTotalCache != null) {
            List<String> cacheNames = SerializationUtils.deSerializeFromBase64(vaTotalCache);
            for (String cacheName : cacheNames) {
                deleteTag(view, flexId, cacheName);
            }
        }
        List<String> vaTotalLabNames = new ArrayList<>(16);
        // When the total is empty, the old labels are still removed but the cache entry is not
        // rewritten.
        String vaTotalTimeStr = getVaTotalTimeStr(mainEntity);
        if (StringUtils.isEmpty(vaTotalTimeStr)) {
            return;
        }
        // One label per comma-separated piece, keyed flag + "vatotaltime" + index, e.g.
        // "detvatotaltime0", "detvatotaltime1". These keys are cached so the next call can delete
        // exactly these controls.
        String[] vaTotalTimes = vaTotalTimeStr.split(",");
        for (int index = 0; index < vaTotalTimes.length; index++) {
            addTag(view, flexId, pageFlag + "vatotaltime" + index, vaTotalTimes[index]);
            vaTotalLabNames.add(pageFlag + "vatotaltime" + index);
        }
        String cacheString = SerializationUtils.serializeToBase64(vaTotalLabNames);
        if ("vaapply".equals(pageFlag)) {
            view.getPageCache().put("vaTotalTime", cacheString);
        } else {
            view.getPageCache().put("detVaTotalTime", cacheString);
        }
    }

    /**
     * 添加标签
     * @param view
     * @param flexId
     * @param tagId
     * @param name
     */
    private void addTag(IFormView view, String flexId, String tagId, String name) {
        // Builds the metadata for a flex panel holding one label, both keyed by tagId.
        // createControl turns it into the client description, which is added to the container at
        // runtime. deleteTag removes the same key.
        Container flexpanelap = view.getControl(flexId);
        FlexPanelAp completeLabelPanelAp = new FlexPanelAp();
        completeLabelPanelAp.setKey(tagId);
        completeLabelPanelAp.setLazyLoad(false);
        completeLabelPanelAp.setClickable(true);
        completeLabelPanelAp.setGrow(0);
        completeLabelPanelAp.setForeColor("#666666");
        Style style = new Style();
        completeLabelPanelAp.setStyle(style);
        ArrayList<Map<String, Object>> listitem = new ArrayList<>();
        LabelAp title = new LabelAp();
        title.setKey(tagId);
        title.setName(new LocaleString(name));
        title.setClickable(true);
        title.setForeColor("#212121");
        title.setFontSize(14);
        // 加入控件列表
        completeLabelPanelAp.getItems().add(title);
        listitem.add(completeLabelPanelAp.createControl());
        flexpanelap.addControls(listitem);
    }

    /**
     * 删除标签
     *
     * @param view
     * @param flexId
     * @param tagKey
     */
    private void deleteTag(IFormView view, String flexId, String tagKey) {
        // Removes a runtime-added control by the key used in addTag.
        Container flexPanelAp = view.getControl(flexId);
        flexPanelAp.deleteControls(new String[] {tagKey});
    }

    /**
     * 根据休假方式转换日期的显示文本
     *
     * @return
     */
    public String dateTransformation(String dateStr, String dateMethod) {
        // "" is what setShowDate passes for a missing date, and yields null. Methods "0", "1" and
        // "2" give half-day or full-day labels. Any other method returns the last six characters:
        // for "yyyy-MM-dd HH:mm" that is " HH:mm", a leading space plus the time.
        if ("".equals(dateStr)) {
            return null;
        }
        if ("0".equals(dateMethod)) {
            return ResManager.loadKDString("上半天", "VaApplyMobBusiness_0",
                SYSTEM_TYPE, new Object[0]);
        } else if ("1".equals(dateMethod)) {
            return ResManager.loadKDString("下半天", "VaApplyMobBusiness_1",
                SYSTEM_TYPE, new Object[0]);
        } else if ("2".equals(dateMethod)) {
            return ResManager.loadKDString("全天", "VaApplyMobBusiness_2",
                SYSTEM_TYPE, new Object[0]);
        } else {
            return dateStr.substring(dateStr.length() - 6);
        }
    }

    @Deprecated
    public Date transferString2Date(String str, int type) {
        // Type 0 parses a date only; any other type parses a date-time. Both use the system time
        // zone.
        SimpleDateFormat simpleDateFormat = type == 0 ? WTCInteDateUtil.getUserSimpleDateFormat()
            : WTCInteDateUtil.getUserDateTimeFormat();
        simpleDateFormat.setTimeZone(WTCInteDateUtil.getSysTimeZone().getTimeZone());
        try {
            return simpleDateFormat.parse(str);
        } catch (ParseException e) {
            // A parse failure is logged and the current time is returned rather than an exception.
            LOG.warn("transferString2Date.error", e);
            return new Date();
        }
    }

    public Date transferString2Date(String str) {
        // Delegates with no explicit pattern, so the user's own date-time and date formats are
        // tried.
        return transferString2Date(str, null);
    }

    /**
     * SimpleDateFormat.parse must match the whole pattern from the start, so a date-only string
     * fails the date-time pattern and falls through to the date pattern. A non-empty format
     * replaces both, making the first two attempts identical. Fastjson's TypeUtils.castToDate is
     * the final, most lenient attempt.
     */
    public Date transferString2Date(String str, String format) {
        Date date;
        try {
            SimpleDateFormat userDateTimeFormat = WTCInteDateUtil.getUserDateTimeFormat();
            if (HRStringUtils.isNotEmpty(format)) {
                userDateTimeFormat = new SimpleDateFormat(format);
            }
            date = userDateTimeFormat.parse(str);
        } catch (ParseException ex) {
            try {
                SimpleDateFormat userDateFormat = WTCInteDateUtil.getUserSimpleDateFormat();
                if (HRStringUtils.isNotEmpty(format)) {
                    userDateFormat = new SimpleDateFormat(format);
                }
                date = userDateFormat.parse(str);
            } catch (ParseException exp) {
                try {
                    date = TypeUtils.castToDate(str, format);
                } catch (Exception e) {
                    throw new KDBizException(
                        ResManager.loadKDString("日期格式化错误：{0}。",
                            "VaApplyMobBusiness_23", SYSTEM_TYPE, new Object[] { str }));
                }
            }
        }
        // Copying the milliseconds always returns a plain java.util.Date, whichever parser
        // produced the value.
        return new Date(date.getTime());
    }

    /**
     * 获取code规则并赋值。
     *
     * @param numberKey, entityId, dynamicObject
     * @return
     */
    public String generateOneCodeRule(String numberKey, String entityId, DynamicObject dynamicObject) {
        // All three arguments must be non-null. The number is generated for the current request's
        // organisation, written into numberKey on the object and also returned.
        Assert.notNull(entityId, "entityId");
        Assert.notNull(dynamicObject, "dynamicObject");
        Assert.notNull(numberKey, "numberKey");
        String number = CodeRuleServiceHelper.getNumber(entityId, dynamicObject,
            String.valueOf(RequestContext.get().getOrgId()));
        dynamicObject.set(numberKey, number);
        return number;
    }

    /** 设置流程发起人基础资料和员工假期信息档案
     * @param iFormView
     * @param returnData
     * @return void
     */
    public void setPersonName(IFormView iFormView, Map<String, String> returnData) {
        // The picker result carries personid, attfile and the file version id under "id". All
        // three are parsed as longs, so each must be a numeric string once the guard passes.
        String personId = returnData.get("personid");
        String attFile = returnData.get("attfile");
        String attFileBase = returnData.get("id");
        LOG.info("VaApplyMobBusiness.setPersonName.personId:{},attFile:{},.attFileBase:{}", personId, attFile, attFileBase);

        if (personId != null && attFile != null) {
            iFormView.getModel().setValue("personid", Long.parseLong(personId));
            iFormView.getModel().setValue("attfilebasef7", Long.parseLong(attFileBase));
            iFormView.getModel().setValue("attfile", Long.parseLong(attFile));
        }
    }

    public void validateAttachment(BeforeDoOperationEventArgs args, IFormView iFormView) {
        AttachmentPanel attachmentpanel = iFormView.getControl("attachmentpanel");
        // A null or empty attachment list counts as 0. The count is handed to the operation as the
        // text variable ATTACHMENT_COUNT for its validators.
        int attachmentCount = CollectionUtils.isEmpty(attachmentpanel.getAttachmentData()) ? 0 : attachmentpanel.getAttachmentData().size();
        AbstractOperate source = (AbstractOperate) args.getSource();
        source.getOption().setVariableValue("ATTACHMENT_COUNT", String.valueOf(attachmentCount));
    }

    public boolean validateMustInput(BeforeDoOperationEventArgs args, IFormView iFormView) {
        //校验休假明细必填项
        DynamicObject dataEntity = iFormView.getModel().getDataEntity(true);
        // A bill flagged as not a leave skips every check, including the handover check at the
        // end.
        boolean isNotLeave = dataEntity.getBoolean("isnotleave");
        if (isNotLeave) {
            return true;
        }
        // An empty entry cancels the operation; at least one leave row is required.
        DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(collection)) {
            iFormView.showTipNotification(ResManager.loadKDString("最少需要保留1条休假信息。", "VaApplyMobDetailPlugin_4", "wtc-wtabm-formplugin", new Object[0]));
            args.setCancel(true);
            return false;
        } else {
            //遍历获取其中的数据 进行校验
            for (DynamicObject entryEntity : collection) {
                long entryVacationType = entryEntity.getLong("entryvacationtype.id");
                String entryStartMethod = entryEntity.getString("entrystartmethod");
                String entryEndMethod = entryEntity.getString("entryendmethod");
                Date entryStartDate = entryEntity.getDate("entrystartdate");
                Date entryEndDate = entryEntity.getDate("entryenddate");
                Boolean vaReasonCheck = entryEntity.getBoolean("vareasoncheck");
                String entryReason = entryEntity.getString("entryreason");
                Object speVaType = entryEntity.get("specialvatype");
                Object speVaMethod = entryEntity.get("specialvamethod");
                Object timeFrame = entryEntity.get("timeframeshow");
                // fastjson returns null for a null JSON string, so rows without lactation data
                // skip the fallback below.
                VaLactationTimeStorage timeStorage = JSON
                    .parseObject(entryEntity.getString("specialextjson"), VaLactationTimeStorage.class);
                if (timeStorage != null) {
                    String timeStorageText = setTimeFrameText(timeStorage);
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("VaApplyMobBusiness.validateMustInput.timeStorageText:{}", timeStorageText);
                    }
                    // When the display field is empty but the stored JSON renders to non-empty
                    // text, that text counts as the time range, so the custom-method check below
                    // still passes.
                    if ((timeFrame == null || StringUtils.isEmpty(timeFrame.toString())) && StringUtils.isNotEmpty(timeStorageText)) {
                        timeFrame = timeStorageText;
                    }
                }

                // Checks run in a fixed order per row: date range, leave type, lactation method,
                // custom time range, reason. The first failure shows its tip, cancels the
                // operation and returns false, so only one message appears.
                if (StringUtils.isAnyEmpty(entryStartMethod, entryEndMethod) || (entryStartDate == null || entryEndDate == null)) {
                    iFormView.showTipNotification(ResManager.loadResFormat("请选择“日期范围”。", "VaApplyMobDetailPlugin_10", "wtc-wtabm-business", new Object[0]));
                    args.setCancel(true);
                    return false;
                }

                if (entryVacationType == 0L) {
                    iFormView.showTipNotification(ResManager.loadKDString("请选择“休假类型”。",
                        "VaApplyMobDetailPlugin_11", "wtc-wtabm-business", new Object[0]));
                    args.setCancel(true);
                    return false;
                }

                // Lactation rules apply only when the row has a non-empty special leave type.
                if (speVaType != null && !StringUtils.isEmpty(speVaType.toString())) {
                    if (speVaMethod == null) {
                        iFormView.showTipNotification(ResManager.loadKDString("请选择“哺乳假休假方式”。",
                            "VaApplyMobDetailPlugin_8", "wtc-wtabm-business", new Object[0]));
                        args.setCancel(true);
                        return false;
                    }
                    //当“哺乳假休假方式”为“自定义时”时，“时间范围”字段值必填；否则不校验
                    long spVaMethodId = entryEntity.getLong("specialvamethod.id");
                    LOG.info("VaApplyMobBusiness.validateMustInput.spVaMethodId:{}", spVaMethodId);
                    // The time range is required only when the chosen method is the CUSTOM entry
                    // of BaseSetTimeBreastDayTypeEnum.
                    if (NumberUtils.compare(spVaMethodId, BaseSetTimeBreastDayTypeEnum.CUSTOM.id) == 0 && (timeFrame == null || StringUtils.isEmpty(timeFrame.toString()))) {
                        iFormView.showTipNotification(ResManager.loadKDString("请选择“时间范围”。",
                            "VaApplyMobDetailPlugin_9", "wtc-wtabm-business", new Object[0]));
                        args.setCancel(true);
                        return false;
                    }
                }

                // The reason is required only on rows flagged by setFieldMustInput; text of only
                // spaces counts as empty.
                if (vaReasonCheck && (entryReason == null || StringUtils.isEmpty(entryReason.trim()))) {
                    iFormView.showTipNotification(ResManager.loadKDString("请填写“休假原因”。",
                        "VaApplyMobDetailPlugin_12", "wtc-wtabm-business", new Object[0]));
                    args.setCancel(true);
                    return false;
                }
            }
        }
        // All rows passed, so the result of the handover check decides.
        return valiteHandMust(args, iFormView);
    }

    /**
     * 校验交接信息必填
     *
     * @param args
     * @param iFormView
     */
    public boolean valiteHandMust(BeforeDoOperationEventArgs args, IFormView iFormView) {
        // isneedhand is set to true when either field has text, before the pairing rule is
        // checked, so it is updated even when the operation is cancelled.
        DynamicObject entry = iFormView.getModel().getDataEntity();
        String handPerson = entry.getString("handperson");
        String handerReason = entry.getString("handreason");
        iFormView.getModel().setValue("isneedhand", !HRStringUtils.isEmpty(handPerson) || !HRStringUtils.isEmpty(handerReason));
        // Both fields must be filled, or both left empty. A person with a blank reason, or a
        // reason with no person, cancels the operation.
        if ((!HRStringUtils.isEmpty(handPerson) && HRStringUtils.isEmpty(handerReason))
            || (HRStringUtils.isEmpty(handPerson) && !HRStringUtils.isEmpty(handerReason))) {
            // “交接人”、“交接说明” 需同时填写或同时不填写。
            iFormView.showTipNotification(ResManager.loadKDString("“交接人”、“交接说明” 需同时填写或同时不填写。",
                "VaApplyMobBusiness_13", "wtc-wtabm-business", new Object[0]));
            args.setCancel(true);
            return false;
        }
        return true;
    }

    /**
     * 设置交接信息是否显示给审批人
     *
     * @param iFormView
     */
    public void setHandVisible(IFormView iFormView) {
        DynamicObject entry = iFormView.getModel().getDataEntity();
        String handPerson = entry.getString("handperson");
        // The handover panel is shown only when a person is set; both labels are filled either
        // way.
        iFormView.setVisible(!HRStringUtils.isEmpty(handPerson), "flexpanelapjj");
        Label handPersonLabel = iFormView.getControl("labelapperson");
        handPersonLabel.setText(handPerson);
        Label handReasonLabel = iFormView.getControl("labelapreason");
        handReasonLabel.setText(entry.getString("handreason"));
    }

    /**
     * 设置交接相关面板可见性：隐藏交接填写面板，显示交接信息展示面板
     *
     * @param iFormView
     * @param billState
     */
    public void setHandPanelVisible(IFormView iFormView, String billState) {
        iFormView.getPageCache().get("labelapperson");
        iFormView.setVisible(false, "flexpanelaphandinfo");
        iFormView.setVisible(true, "flexpanelap211");
    }

    public void setVaType(IFormView iFormView) {
        // Collects each row's leave type into the multi-value field "vacationtypelist". A type
        // used by several rows is added once per row. With no typed row the field keeps its
        // previous value.
        DynamicObjectCollection collection = iFormView.getModel().getEntryEntity("entryentity");
        DynamicObjectCollection vaTypeCollection = new DynamicObjectCollection();
        for (DynamicObject dynamicObject : collection) {
            if (dynamicObject.getDynamicObject("entryvacationtype") != null) {
                vaTypeCollection.add(dynamicObject.getDynamicObject("entryvacationtype"));
            }
        }
        if (!vaTypeCollection.isEmpty()) {
            iFormView.getModel().setValue("vacationtypelist", vaTypeCollection);
        }
    }

    public void setSubmit(IFormView iFormView) {
        // Submitter and submit time are written on the entity directly rather than through
        // model.setValue; the time comes from the server's clock.
        DynamicObject mainDataEntity = iFormView.getModel().getDataEntity();
        mainDataEntity.set("submitter", RequestContext.get().getCurrUserId());
        mainDataEntity.set("submitdate", new Date());
    }

    /**
     * 单据状态校验
     * @param operateKey
     * @param curBillDyn
     * @param evt
     * @param iFormView
     */
    public void billStatusCheck(String operateKey, DynamicObject curBillDyn, BeforeDoOperationEventArgs evt,
        IFormView iFormView) {
        // 重新从数据库获取当前单据状态
        long billId = curBillDyn.getLong("id");
        // Status is read fresh from the database, because another session may have changed it
        // since the form loaded. A missing row cancels with an error.
        DynamicObject dynamicObject =
            VaApplyServiceHelper.INSTANCE.queryOriginalOne("billstatus", new QFilter("id", "=", billId));
        if (dynamicObject == null) {
            LOG.info("数据库中单据已不存在， billId:{}", billId);
            iFormView.showErrorNotification(VaKDStringHelper.dataNotExistFail());
            evt.setCancel(true);
            return;
        }
        String billStatus = dynamicObject.getString("billstatus");
        // 按操作校验单据状态，不满足时取消操作
        if (StringUtils.equals(operateKey, "modify")) {
            if (!StringUtils.equalsAny(billStatus, "A", "G")) {
                iFormView.showTipNotification(VaKDStringHelper.statusCheckForModify());
                evt.setCancel(true);
            }
        } else if (StringUtils.equals(operateKey, "delete")) {
            if (!StringUtils.equals(billStatus, "A")) {
                iFormView.showTipNotification(VaKDStringHelper.statusCheckForDelete());
                evt.setCancel(true);
            }
        } else if (StringUtils.equals(operateKey, "submit")) {
            if (!StringUtils.equalsAny(billStatus, "A", "G")) {
                iFormView.showTipNotification(VaKDStringHelper.statusCheckForSubmit());
                evt.setCancel(true);
            }
        }
    }

    /**
     * 单据状态校验-单据详情页
     * @param operateKey
     * @param curBillDyn
     * @param evt
     * @param iFormView
     */
    public void billStatusCheckForDetail(String operateKey, DynamicObject curBillDyn, BeforeDoOperationEventArgs evt,
        IFormView iFormView) {
        // 若是新增单，则不做校验
        OperationStatus status = iFormView.getFormShowParameter().getStatus();
        // A new bill has no stored row yet, so there is nothing to check.
        if (OperationStatus.ADDNEW == status) {
            return;
        }
        // 重新从数据库获取当前单据状态
        long billId = curBillDyn.getLong("id");
        DynamicObject dynamicObject =
            VaApplyServiceHelper.INSTANCE.queryOriginalOne("billstatus", new QFilter("id", "=", billId));
        if (dynamicObject == null) {
            LOG.info("数据库中单据已不存在， billId:{}", billId);
            iFormView.showErrorNotification(VaKDStringHelper.dataNotExistFail());
            evt.setCancel(true);
            return;
        }
        String billStatus = dynamicObject.getString("billstatus");
        // On the detail page both submit and save require status "A" or "G"; save reuses the
        // modify message.
        if (StringUtils.equals(operateKey, "submit")) {
            if (!StringUtils.equalsAny(billStatus, "A", "G")) {
                iFormView.showTipNotification(VaKDStringHelper.statusCheckForSubmit());
                evt.setCancel(true);
            }
        }
        if (StringUtils.equals(operateKey, "save")) {
            if (!StringUtils.equalsAny(billStatus, "A", "G")) {
                iFormView.showTipNotification(VaKDStringHelper.statusCheckForModify());
                evt.setCancel(true);
            }
        }
    }

    /**
     * 释放单据互斥锁
     *
     * @param objectId
     * @param entityType
     */
    public void releaseMutexIfIsCurrentUser(Long objectId, String entityType) {
        // Releases a lock only after confirming the current user holds it, so a lock held by
        // another user is left untouched.
        LOG.info("释放锁：objectId:{}, entityType{}", objectId, entityType);
        if (currentUserHasMutex(objectId, entityType)) {
            LOG.info("释放锁,currentUserHasMutex");
            releaseMutex(objectId, entityType);
        }
    }

    /**
     * 当前用户是否拥有当前单据锁
     *
     * @param objectId
     * @param EntityType
     * @return
     */
    public boolean currentUserHasMutex(Long objectId, String EntityType) {
        // A lock is a row in bos_datalock matching the "modify" operation, the entity key, the
        // bill id as text and the current user; any matching row counts.
        QFilter operateKeyFilter = new QFilter("operationkey", "=", "modify");
        QFilter entityKeyFilter = new QFilter("entitykey", "=", EntityType);
        QFilter objectIdFilter = new QFilter("objectid", "=", String.valueOf(objectId));
        QFilter userFilter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
        HRBaseServiceHelper dataLockHelper = new HRBaseServiceHelper("bos_datalock");
        DynamicObject[] dynamicObjects =
            dataLockHelper.query("id", new QFilter[] {objectIdFilter, operateKeyFilter, entityKeyFilter, userFilter});
        // 判断下当前用户是否有该单据锁
        return dynamicObjects != null && dynamicObjects.length > 0;
    }

    /**
     * 释放锁 第一个参数目前是单据类型
     *
     * @param objectId
     * @param EntityType
     */
    public void releaseMutex(Long objectId, String EntityType) {
        // Releases the "modify" lock for this entity and id; the result is only logged.
        boolean release = WTCMutexHelper.release(EntityType, "modify", String.valueOf(objectId));
        LOG.info("mobsupsign releaseMutex entityId:{},pkId:{},operateKey:{},result:{}", EntityType, objectId, "modify",
            release);
    }

    /**
     * Converts seconds from midnight to HH:mm, dropping seconds and zero-padding to two digits:
     * 34200 gives "09:30". Hours do not wrap, so 90000 gives "25:00".
     */
    public String getVideoFormat(int time) {
        int hh = time / 3600;
        int mm = (time % 3600) / 60;
        return (hh < 10 ? "0" + hh : hh) + ":" + (mm < 10 ? "0" + mm : mm);
    }

    /**
     * 替换休假类型字段显示值
     *
     * @param view
     * @param rowVaTypeDyn
     * @param remainTime
     * @param remainUnit
     * @param focusRow
     */
    public void getQuotaInfoStr(IFormView view, DynamicObject rowVaTypeDyn, String remainTime, String remainUnit, int focusRow) {
        // The two change forms keep their rows in "entryentitychange" with the type in
        // "entryvacationtypechange"; all other forms use the regular entry and field.
        String formId = view.getFormShowParameter().getFormId();
        CardEntry entryGrid;
        String vacationTypeProp;
        if (StringUtils.equalsAny(formId, "wtabm_vaupdate_change", "wtabm_vaupdateself_change")) {
            entryGrid = view.getControl("entryentitychange");
            vacationTypeProp = "entryvacationtypechange";
        } else {
            entryGrid = view.getControl("entryentity");
            vacationTypeProp = "entryvacationtype";
        }
        // The view must be an AbstractFormView to reach its client proxy.
        IClientViewProxy clientProxy = ((AbstractFormView) view).getClientProxy();

        String unitStr = BaseSetTimeUnitEnum.getLocalName(remainUnit);
        // The default label is the type name followed by a suffix holding the remaining time and
        // the unit's localized name, e.g. the name, then "(可用5" plus the unit name and ")".
        String quotaStr = String.format(ResManager.loadKDString("(可用%1$s%2$s)", "VaApplyMobBusiness_12",
                SYSTEM_TYPE, new Object[0]), remainTime, unitStr);
        String vaTypeNameSrc = rowVaTypeDyn.getString("name");
        String vaTypeNameStd = vaTypeNameSrc + quotaStr;

        // The event starts with the default label; registered VaTypeRenamePlugin extensions may
        // replace it or cancel the update.
        OnRenameVaTypeEvent onRenameVaTypeEvent = new OnRenameVaTypeEvent(formId, rowVaTypeDyn, remainTime, remainUnit, unitStr);
        onRenameVaTypeEvent.overrideVaTypeName(vaTypeNameStd);

        // 扩展点-修正名称
        HRPluginProxy<VaTypeRenamePlugin> hrPluginProxy = HRPlugInProxyFactory
                .create(null, VaTypeRenamePlugin.class, VaTypeRenamePlugin.class.getName(), null);
        hrPluginProxy.callReplace(plugin -> {
            plugin.onRenameVaTypeName(onRenameVaTypeEvent);
            return null;
        });
        String vaTypeNameExt = onRenameVaTypeEvent.getVaTypeName();
        // A cancelled event leaves the field's display as it was.
        if (onRenameVaTypeEvent.isCancel()) {
            return;
        }
        // Only the client display of the field is changed through the proxy; the model value keeps
        // the type itself.
        clientProxy.setEntryFieldValue(entryGrid, vacationTypeProp, focusRow,
                new Object[] {rowVaTypeDyn.getString("number"), vaTypeNameExt, rowVaTypeDyn.getString("number"), "", ""});

    }

    /**
     * 休假方式（上半天/下半天/全天/时分）
     *
     * @param vaMethod
     * @return
     */
    private String getVaMethodStr(String vaMethod) {
        // Any unknown or null method falls back to the time-of-day label, the same text as method
        // "3".
        String vaMethodStr = ResManager.loadKDString("时分", "VaApplyMobBusiness_3",
            SYSTEM_TYPE, new Object[0]);
        if (StringUtils.equals(vaMethod, "0")) {
            vaMethodStr = ResManager.loadKDString("上半天", "VaApplyMobBusiness_0",
                SYSTEM_TYPE, new Object[0]);
        } else if (StringUtils.equals(vaMethod, "1")) {
            vaMethodStr = ResManager.loadKDString("下半天", "VaApplyMobBusiness_1",
                SYSTEM_TYPE, new Object[0]);
        } else if (StringUtils.equals(vaMethod, "2")) {
            vaMethodStr = ResManager.loadKDString("全天", "VaApplyMobBusiness_2",
                SYSTEM_TYPE, new Object[0]);
        } else if (StringUtils.equals(vaMethod, "3")) {
            vaMethodStr = ResManager.loadKDString("时分", "VaApplyMobBusiness_3",
                SYSTEM_TYPE, new Object[0]);
        }
        return vaMethodStr;
    }

    /**
     * 重新校验休假单并刷新休假信息，记录校验结果
     *
     * @param formView
     */
    public void refreshApplyTimes(IFormView formView) {
        // Reruns every vacation check on the current bill alone, with the form's auth app and
        // entity id. Only success and message are logged; nothing is shown to the user.
        DynamicObject billDyn = formView.getModel().getDataEntity();
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(
                BillCommonService.getInstance().getAuthAppIdForFormPlugin(formView), formView.getEntityId());
        formView.getModel().getDataEntity(true);
        BillCheckService vaBillCheckService = new VaBillCheckService(ApplyBillCheckEnum.VACATION,
                UnifyBillEnum.VA, Collections.singletonList(billDyn), applyAttr);
        //重新校验所有校验项并生成假期信息
        BillResponse billResponse = vaBillCheckService.refresh();
        LOG.info("重新校验所有校验项并生成休假信息结果：{}，提示信息：{}", billResponse.isSuccess(), billResponse.getMessage());
    }

    /**
     * 校验人员档案版本信息是否发生变化
     * @param billPlugIn
     * @param openConfirmCustomVal
     * @return false 不能继续提交 true 可以提交
     */
    public boolean handleCheckAttFileVersion(AbstractMobFormPlugin billPlugIn,String openConfirmCustomVal) {
        // Returns true when no file version is set or the chosen version is still the latest.
        // Otherwise it shows a confirm box with callback id CONFIRM_TYPE_ATT_VERSION, updates the
        // model and returns false to stop the submit.
        IFormView view = billPlugIn.getView();
        IDataModel model = view.getModel();
        DynamicObject attFileF7Dy = (DynamicObject) model.getValue("attfilebasef7");
        if (attFileF7Dy == null) {
            //人员档案版本值为空时不做校验
            return true;
        }
        String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(billPlugIn.getView());
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr(appId, billPlugIn.getView().getEntityId());
        // Fetches the latest version of the file by its boid under the form's auth context.
        DynamicObject attFileBoTop1 = BillCommonService.getInstance().getAttFileBoTop1(attFileF7Dy.getLong("boid"), attr);
        String title = ResManager.loadKDString("操作确认", "VaApplyMobBusiness_20", SYSTEM_TYPE, new Object[0]);
        String msg = ResManager.loadKDString("最新档案版本已发生变更，请确认。", "VaApplyMobBusiness_21", SYSTEM_TYPE,
                new Object[]{BillTypeEnum.VACATIONBILL.getBillName()});
        // With no current version found, both file fields are cleared, so the user must pick
        // again.
        if (attFileBoTop1 == null) {
            openConfirmBox(billPlugIn, title, msg, "CONFIRM_TYPE_ATT_VERSION", openConfirmCustomVal);
            model.setValue("attfile", null);
            model.setValue("attfilebasef7", null);
            return false;
        }
        // versionChange is true when the chosen version id equals the latest; a mismatch replaces
        // the chosen version with the latest id.
        boolean versionChange = attFileF7Dy.getLong("id") == attFileBoTop1.getLong("id");
        if (!versionChange) {
            //确认弹窗 确定 后 不提交
            openConfirmBox(billPlugIn, title, msg, "CONFIRM_TYPE_ATT_VERSION", openConfirmCustomVal);
            model.setValue("attfilebasef7", attFileBoTop1.getLong("id"));
            return false;
        }
        return true;
    }

    /**
     * 弹出确认弹窗
     * @param title
     * @param detail
     * @param callBackId
     */
    private static void openConfirmBox(AbstractMobFormPlugin billPlugIn,String title,String detail,String callBackId,String openConfirmCustomVal) {
        // The listener routes the button click back to the plugin under callBackId. Every possible
        // button result is labelled "我知道了", and the box offers OK only. openConfirmCustomVal is
        // passed through to the callback.
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(callBackId, billPlugIn);
        Map<Integer, String> btnNameMaps = new HashMap<>(16);
        for (MessageBoxResult messageBoxResult : MessageBoxResult.values()) {
            btnNameMaps.put(messageBoxResult.getValue(), ResManager.loadKDString("我知道了",
                    "VaApplyMobBusiness_22", SYSTEM_TYPE, new Object[0]));
        }
        billPlugIn.getView().showConfirm(title, detail, MessageBoxOptions.OK, ConfirmTypes.Save,
                confirmCallBackListener,
                btnNameMaps,
                openConfirmCustomVal);
    }

    /**
     * Holder class for the lazy singleton; INSTANCE is assigned once, when the class is first
     * used.
     */
    private static class Instance {

        private static VaApplyMobBusiness INSTANCE = new VaApplyMobBusiness();
    }
}
