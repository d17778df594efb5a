/*
 * Validates vacation bills sent through the SDK and works out their apply times. validateVaDy
 * first rejects batches that mix entity types or use a type outside VA_BILL_TYPE_SET. It then puts
 * the surviving bills through stages in order: must-input fields, parent attendance-file match,
 * abandoned attendance files, the full rule check, overlap detection and quota freezing. Each
 * stage passes on only the bills that pass it, and writes each failure into the results list at
 * that bill's input position, found through checkMap. getVaApplyTime uses the same position-keyed
 * pattern, and transferResult groups its errors by entry index and then by fail code.
 */
package kd.wtc.wtabm.business.vaapply;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtabm.business.helper.validate.VaBillValidateErrorInfo;
import kd.sdk.wtc.wtabm.business.helper.validate.VaBillValidateResp;
import kd.sdk.wtc.wtabm.business.va.OnCheckVaApplyOverlapEvent;
import kd.sdk.wtc.wtbs.business.bill.BillUnifyResult;
import kd.sdk.wtc.wtbs.business.bill.BillValidateErrorInfo;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.bill.BillCommonKDString;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.ValidateErrorInfo;
import kd.wtc.wtbs.common.model.bill.BillFailInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.wtabm.common.constants.VaApplyConstants;

/**
 * desc: 请假管理SDK辅助类
 */
public class VaApplySdkHelper implements VaApplyConstants {

    /**
     * Entity type names this helper accepts; a batch whose single type name is not in this set
     * fails as a whole with BILL_TYPE.
     */
    private static Set<String> VA_BILL_TYPE_SET;

    static {
        VA_BILL_TYPE_SET = Sets.newHashSet("wtabm_vaapply", "wtabm_vaupdate",
                "wtabm_vaapplyself", "wtabm_vaupdateself");

    }

    /**
     * SDK请假事件接口接收参数和返回值
     *
     * @param vaBillDysOri 传入动态对象
     * @return List<VaBillValidateResp>   动态对象集合、校验结果
     */
    public List<VaBillValidateResp> validateVaDy(List<DynamicObject> vaBillDysOri, String appId) {

        // 判空
        if (WTCCollections.isEmpty(vaBillDysOri)) {
            // An empty input returns a new modifiable empty list, and no ids are generated.
            return WTCCollections.modifiableEmptyList();
        }
        // resetBillIds
        resetBillIds(vaBillDysOri);

        // From here on every check and every response uses the list returned by copyDy, not the
        // caller's list, so data synced by later steps shows up in the returned responses.
        List<DynamicObject> vaBillDys = BillCommonService.getInstance().copyDy(vaBillDysOri);

        // 按动态对象类型分组
        Map<String, List<DynamicObject>> vaBillDynMap = vaBillDys.stream()
                .collect(Collectors.groupingBy(billDy -> {
                    DynamicObjectType dynamicObjectType = billDy.getDynamicObjectType();
                    return dynamicObjectType.getName();
                }));
        // Mixed types fail every bill with the same MULTI_TYPE error list; for example, two
        // wtabm_vaapply bills plus one wtabm_vaupdate bill give three failed responses.
        if (vaBillDynMap.size() > 1) {
            String errMsg = VaKDStringHelper.canNotApplyDiffBills();
            List<VaBillValidateErrorInfo> errInfos = WTCCollections.modifiableList(new VaBillValidateErrorInfo(-1L, String.valueOf(BillValidFailEnum.MULTI_TYPE), errMsg));
            return vaBillDys.stream().map(billDy -> new VaBillValidateResp(billDy, false, errInfos))
                    .collect(Collectors.toList());
        }

        // At this point the map has exactly one key, so this checks that the batch's single type
        // name is a known vacation bill type.
        if (!VA_BILL_TYPE_SET.containsAll(vaBillDynMap.keySet())) {
            String errMsg = VaKDStringHelper.unKnownDynamicObjectType();
            List<VaBillValidateErrorInfo> errInfos = WTCCollections.modifiableList(new VaBillValidateErrorInfo(
                    -1L, String.valueOf(BillValidFailEnum.BILL_TYPE), errMsg));
            return vaBillDys.stream().map(billDy -> new VaBillValidateResp(billDy, false, errInfos))
                    .collect(Collectors.toList());
        }

        // 初始化返回值
        List<VaBillValidateResp> results = WTCCollections.modifiableListWithCap(vaBillDys.size());
        // 保存顺序 Map
        Map<DynamicObject, Integer> checkMap = WTCCollections.modifiableEmptyMap();
        // 保存返回值 list
        for (int index = 0; index < vaBillDys.size(); index++) {
            DynamicObject billDy = vaBillDys.get(index);
            checkMap.put(billDy, index);
            VaBillValidateResp validateResp = new VaBillValidateResp(billDy, true, WTCCollections.modifiableList(new VaBillValidateErrorInfo[0]));
            results.add(validateResp);
        }

        // The returned map, keyed by parent bill id, is used below to check that each change or
        // cancel bill keeps its parent's attendance file.
        final Map<Long, DynamicObject> parentDyInfoMap = BillCommonService.getInstance().synDyByParent(vaBillDys, Lists.newArrayList("entryentity"), WTCBillChangeEnum.VACATION.getPARENT(), "entryparentid", "isnotleave");

        // 初始化基础数据
        initBaseData(vaBillDys);
        // resetBillIds
        resetBillIds(vaBillDys);

        List<DynamicObject> afterCheckMustInputList = WTCCollections.modifiableListWithCap(vaBillDys.size());
        for (DynamicObject vaBillDy : vaBillDys) {
            // The response is a success only when the must-input check returns no errors, and only
            // such bills go on to the next stage.
            List<VaBillValidateErrorInfo> errInfos = (new VaApplyService()).checkBillBaseMustInput(vaBillDy);
            VaBillValidateResp validateResp = new VaBillValidateResp(vaBillDy, WTCCollections.isEmpty(errInfos), errInfos);
            if (CollectionUtils.isEmpty(errInfos)) {
                afterCheckMustInputList.add(vaBillDy);
            }
            results.set(checkMap.get(vaBillDy), validateResp);
        }

        // If every bill failed must-input, the remaining stages are skipped.
        if (CollectionUtils.isEmpty(afterCheckMustInputList)) {
            return results;
        }

        List<DynamicObject> baseCheckValidBillDys = WTCCollections.modifiableListWithCap(vaBillDys.size());
        String failCancelBoIdCheck = BillCommonKDString.cancelAttFileBoIdNotMatch();
        for (DynamicObject dynamicObject : afterCheckMustInputList) {
            // The parent is looked up by the id stored in the bill's parent field; a mismatch
            // fails the bill with CHANGE_ATTFILEBOID_NOT_MATCH.
            if (!BillCommonService.getInstance().checkCancelParentBoId(dynamicObject, parentDyInfoMap.get(WTCDynamicObjectUtils.getBaseDataId(dynamicObject, WTCBillChangeEnum.VACATION.getPARENT())))) {
                VaBillValidateResp validateResp = new VaBillValidateResp(dynamicObject, false, Lists.newArrayList(new VaBillValidateErrorInfo(-1L, String.valueOf(BillValidFailEnum.CHANGE_ATTFILEBOID_NOT_MATCH), failCancelBoIdCheck)));
                results.set(checkMap.get(dynamicObject), validateResp);
                continue;
            } else {
                baseCheckValidBillDys.add(dynamicObject);
            }
        }

        VaApplyService applyService = new VaApplyService();
        // 同步明细数据到主表
        for (DynamicObject baseCheckValidBillDy : baseCheckValidBillDys) {
            // Copies entry-level times up to the bill header before the attendance-file and rule
            // checks read the bill.
            applyService.syncEntryTimeToMain(baseCheckValidBillDy);
        }

        // The single entity type name, reused as the bill type in the apply attributes.
        String dynamicObjectType = vaBillDynMap.keySet().iterator().next();
        // 获取到attFileBoIds
        Set<Long> attFileBoIds = baseCheckValidBillDys.stream().map(billDy -> billDy.getLong("attfile.id")).collect(Collectors.toSet());
        // 查询对应的考勤档案是否已弃用
        Map<Long, String> discardAttFileBoIdMap = BillCommonService.getInstance().getAttFileBoDyList(attFileBoIds);

        List<DynamicObject> fileNotAbandonBills = WTCCollections.modifiableListWithCap(baseCheckValidBillDys.size());

        for (DynamicObject billDy : baseCheckValidBillDys) {
            DynamicObject attFile = billDy.getDynamicObject("attfile");
            String attFileNumber = discardAttFileBoIdMap.get(attFile.getLong("id"));
            // A non-empty file number means the file is abandoned; that number is put into the
            // FILE_ABANDON message.
            if (HRStringUtils.isNotEmpty(attFileNumber)) {
                String errMsg = BillUnifyKDStringHelper.notEffAttFile(BillTypeEnum.VACATIONBILL.getBillName(), attFileNumber);
                List<VaBillValidateErrorInfo> errInfos = WTCCollections.modifiableList(new VaBillValidateErrorInfo(
                        -1L, String.valueOf(BillValidFailEnum.FILE_ABANDON), errMsg));
                VaBillValidateResp validateResp = new VaBillValidateResp(billDy, false, errInfos);
                results.set(checkMap.get(billDy), validateResp);
                continue;
            }
            fileNotAbandonBills.add(billDy);
        }

        if (CollectionUtils.isEmpty(fileNotAbandonBills)) {
            return results;
        }

        List<DynamicObject> checkedSuccessBills = WTCCollections.modifiableListWithCap(fileNotAbandonBills.size());
        // 请假事件操作工具类
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(appId, dynamicObjectType);
        applyAttr.setBillDys(fileNotAbandonBills);
        applyAttr.setSourceType(BillSourceTypeEnum.SDK);

        // One operator is built from all bills still valid and is reused for every later check, so
        // it sees the whole batch even though bills are checked one at a time.
        VaAutoOperator vaAutoOperator = VaBaseService.getInstance().getVaAutoOperator(fileNotAbandonBills, applyAttr);

        for (DynamicObject billDy : fileNotAbandonBills) {
            // The shared attachment cache value is set to "0" before each bill's check, so every
            // check starts from the same value whatever the previous check left.
            applyAttr.setAttachmentCache(String.valueOf(0));
            VaBillCheckService vaBillCheckService = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA,
                    WTCCollections.modifiableList(new DynamicObject[]{billDy}), vaAutoOperator, applyAttr);

            // Each bill is checked alone, so one bill's failure does not fail the others; the
            // response's errors are read from key 0 in createVaBillValidateResp.
            BillResponse response = vaBillCheckService.checkAll();
            if (!response.isSuccess()) {
                VaBillValidateResp vaBillValidateResp = createVaBillValidateResp(response, billDy, 0);
                Integer rowIndex = checkMap.get(billDy);
                // A bill missing from checkMap leaves results unchanged instead of throwing.
                if (rowIndex != null) {
                    results.set(rowIndex, vaBillValidateResp);
                }
                continue;
            }
            checkedSuccessBills.add(billDy);
        }

        if (WTCCollections.isEmpty(checkedSuccessBills)) {
            return results;
        }

        // 同步明细数据到主表
        for (DynamicObject successBillDy : checkedSuccessBills) {
            // Runs again on the bills that passed the full check, before overlap detection reads
            // their times.
            applyService.syncEntryTimeToMain(successBillDy);
        }

        BillFailInfo billFailInfo = checkRepeat(checkedSuccessBills, vaAutoOperator, applyAttr);
        // Overlap failures are matched to bills by bill id, which is why resetBillIds must have
        // given every bill a non-zero id.
        List<DynamicObject> checkRepeatSuccessBillDys = parseRepeatBillRes(checkedSuccessBills, billFailInfo, checkMap, results);
        if (WTCCollections.isEmpty(checkRepeatSuccessBillDys)) {
            return results;
        }

        // 尝试冻结额度
        List<BillResponse> billResponses = VaBaseService.getInstance().invokeTryFrozenQuota(checkRepeatSuccessBillDys, vaAutoOperator, applyAttr);
        for (BillResponse billResponse : billResponses) {
            if (!billResponse.isSuccess()) {
                DynamicObject billDy = (DynamicObject) billResponse.getData();
                VaBillValidateResp vaBillValidateResp = createVaBillValidateResp(billResponse, billDy, checkRepeatSuccessBillDys.indexOf(billDy));
                Integer rowIndex = checkMap.get(billDy);
                if (rowIndex != null) {
                    results.set(rowIndex, vaBillValidateResp);
                }
            }
        }

        // Each entry holds the working copy of the bill at the same position as the input, with
        // success or the errors of the stage it failed in.
        return results;
    }


    /**
     * 初始化基础数据
     */
    private void initBaseData(List<DynamicObject> dynamicObjects) {
        // Loads attendance-file objects from their bo ids, vacation-type and breast-day-type base
        // data on each entry row, and date-type base data on the vadetailentry rows under each
        // entry.
        BillCommonService instance = BillCommonService.getInstance();
        // 初始化考勤档案
        instance.initAttFileDyByAttFileBoId(dynamicObjects);
        // 初始化分录基础数据
        instance.initEntryBaseData(dynamicObjects, "entryentity", "entryvacationtype", "wtbd_vacationtype");
        instance.initEntryBaseData(dynamicObjects, "entryentity", "specialvamethod", "wtbd_breastdaytype");
        // 初始化分录孙子基础数据
        instance.initDetailBaseData(dynamicObjects, "entryentity", "vadetailentry", "vaentrydatetype", "wtbd_datetype");

    }

    /**
     * 解析请假重叠校验结果
     *
     * @param checkRepeatDyns 需要重复校验的单据
     * @param billFailInfo    重叠校验返回结果
     * @param checkMap        校验结果map
     * @param results         总的返回结果
     */
    private List<DynamicObject> parseRepeatBillRes(List<DynamicObject> checkRepeatDyns, BillFailInfo billFailInfo,
                                                   Map<DynamicObject, Integer> checkMap, List<VaBillValidateResp> results) {
        // Example: for bills with ids 11 and 12, where the error map holds only 12, bill 12 gets
        // an OVERLAPPING failure and the list returns only bill 11.
        List<DynamicObject> successDyns = Lists.newArrayListWithCapacity(checkRepeatDyns.size());
        for (DynamicObject billDy : checkRepeatDyns) {
            // Unboxing is safe here because every bill passed in comes from the list that filled
            // checkMap.
            int index = checkMap.get(billDy);
            if (billFailInfo.getErrorInfos().containsKey(billDy.getLong("id"))) {
                List<VaBillValidateErrorInfo> errorInfos = Lists.newArrayList(new VaBillValidateErrorInfo(-1L,
                        String.valueOf(BillValidFailEnum.OVERLAPPING), billFailInfo.getErrorInfos().get(billDy.getLong("id"))));
                results.set(index, new VaBillValidateResp(billDy, false, errorInfos));
            } else {
                successDyns.add(billDy);
            }
        }

        return successDyns;
    }


    /**
     * Public, and also run on the caller's list; only bill ids and entryentity row ids equal to 0
     * are replaced with new global ids, and existing ids are never changed.
     */
    public void resetBillIds(List<DynamicObject> vaBillDys) {
        for (DynamicObject vaBillDy : vaBillDys) {
            long id = vaBillDy.getLong("id");
            if (id == 0L) {
                // 生成新的单据ID
                vaBillDy.set("id", DB.genGlobalLongId());
            }

            DynamicObjectCollection billEntries = vaBillDy.getDynamicObjectCollection("entryentity");
            // Entry ids must be set as well, because later error information refers to entries.
            for (DynamicObject billEntry : billEntries) {
                long entryId = billEntry.getLong("id");
                if (entryId == 0L) {
                    // 生成新的行号ID
                    billEntry.set("id", DB.genGlobalLongId());
                }
            }
        }

    }

    private VaBillValidateResp createVaBillValidateResp(BillResponse response, DynamicObject billDy, int billIndex) {
        // The success flag is copied from the response; the errors start empty and stay empty when
        // the response carries none.
        VaBillValidateResp validateResp = new VaBillValidateResp(billDy, response.isSuccess(), WTCCollections.modifiableEmptyList());

        Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap = response.getValidateErrorInfoMap();
        if (WTCCollections.isNotEmpty(validateErrorInfoMap)) {
            // The errors are keyed by the bill's position in the list that was checked: 0 when
            // one bill was checked alone.
            List<ValidateErrorInfo> validateErrorInfos = validateErrorInfoMap.get(billIndex);
            if (WTCCollections.isNotEmpty(validateErrorInfos)) {
                List<VaBillValidateErrorInfo> vaBillValidateErrorInfos =
                        validateErrorInfos.stream().map(errInfo -> {
                            VaBillValidateErrorInfo vaBillValidateErrorInfo = new VaBillValidateErrorInfo();
                            vaBillValidateErrorInfo.setFailCode(String.valueOf(errInfo.getFailCode()));
                            vaBillValidateErrorInfo.setEntryIndex(errInfo.getEntryIndex());
                            // Only the first fail reason of each error is kept, and an empty
                            // reason list gives an empty message; getFailInfo instead keeps every
                            // reason.
                            String errMsg = WTCCollections.isEmpty(errInfo.getFailReasonList()) ? "" : errInfo.getFailReasonList().get(0);
                            vaBillValidateErrorInfo.setFailMsg(errMsg);
                            return vaBillValidateErrorInfo;
                        }).collect(Collectors.toList());
                validateResp.setVaBillValidateErrorInfos(vaBillValidateErrorInfos);
            }
        }
        return validateResp;
    }

    private BillFailInfo checkRepeat(List<DynamicObject> dyList, VaAutoOperator vaAutoOperator, UnifyBillApplyAttr applyAttr) {
        VaBillRepeatService repeatService = new VaBillRepeatService();
        // The extension event supplies vacation types that are excluded from overlap detection.
        OnCheckVaApplyOverlapEvent onCheckVaApplyOverlapEvent = VaApplyExtHelper.onCalVaRepeat();
        VaRepeatExtensionParam repeatParam = new VaRepeatExtensionParam(dyList, applyAttr, onCheckVaApplyOverlapEvent.getNeedNotCheckedOverlapVaTypes());
        repeatParam.setVaAutoOperator(vaAutoOperator);
        // 开放参数设置
        repeatParam.setUseStartOrEnd(vaAutoOperator.isUseStartOrEnd());
        // 校验暂存单据重叠
        BillFailInfo response = repeatService.checkStagingBillRepeat(repeatParam);
        // 无重叠时再校验历史单据
        if (response.getErrorInfos().isEmpty()) {
            response = repeatService.checkHisBillRepeat(repeatParam);
        }
        return response;
    }


    /**
     * Returns one result per input bill, in input order; bills that fail the parameter check keep
     * that failure and skip the apply-time step.
     */
    public List<BillUnifyResult> getVaApplyTime(List<DynamicObject> billDyns) {
        List<BillUnifyResult> billUnifyResults = new ArrayList<>(billDyns.size());
        // 转换结果集索引Map
        Map<DynamicObject, Integer> billDynSeqMap = Maps.newHashMapWithExpectedSize(billDyns.size());
        // 请假服务类
        VaApplyService vaApplyService = new VaApplyService();

        //首先处理入参的校验
        Map<Integer, List<VaBillValidateErrorInfo>> failErrorMap = vaApplyService.checkVaApplyTimeParams(billDyns);
        List<DynamicObject> successBillDyns = new ArrayList<>(billDyns.size());
        for (int index = 0; index < billDyns.size(); index++) {
            DynamicObject billDyn = billDyns.get(index);
            billDynSeqMap.put(billDyn, index);

            List<VaBillValidateErrorInfo> vaBillValidateErrorInfos = failErrorMap.get(index);
            BillUnifyResult billUnifyResult = transferResult(vaBillValidateErrorInfos, billDyn);
            if (billUnifyResult.isSuccess()) {
                successBillDyns.add(billDyn);
            }
            billUnifyResults.add(billUnifyResult);
        }

        //基础校验通过的一起过核心校验
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr();
        applyAttr.setSourceType(BillSourceTypeEnum.SDK);
        applyAttr.setBillDys(successBillDyns);
        VaAutoOperator vaAutoOperator = VaBaseService.getInstance().getVaAutoOperator(successBillDyns, applyAttr);

        for (DynamicObject billDyn : successBillDyns) {
            VaBillCheckService vaBillCheckService = new VaBillCheckService(ApplyBillCheckEnum.VACATION,
                    UnifyBillEnum.VA, Lists.newArrayList(billDyn), vaAutoOperator, applyAttr);
            // The apply time is computed for each bill alone, and the success result from the
            // parameter check is replaced at the same position.
            BillResponse billResponse = vaBillCheckService.getApplyTime();

            BillUnifyResult billUnifyResult = getFailInfo(billResponse, billDyn);
            Integer index = billDynSeqMap.get(billDyn);
            billUnifyResults.set(index, billUnifyResult);
        }
        // Fills in failure information for the other entryentity rows of the bills in the results.
        BillCommonService.getInstance().supplementOtherEntryFail(billUnifyResults, "entryentity");
        return billUnifyResults;
    }

    /**
     * Turns a response into a result, adding one error for each fail reason of each error info; an
     * error info with two reasons therefore gives two errors with the same entry index and code.
     */
    private BillUnifyResult getFailInfo(BillResponse billResponse, DynamicObject billDyn) {
        List<VaBillValidateErrorInfo> vaBillValidateErrorInfos = new ArrayList<>(10);
        if (!billResponse.isSuccess()) {
            Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap = billResponse.getValidateErrorInfoMap();
            if (WTCCollections.isNotEmpty(validateErrorInfoMap)) {
                List<ValidateErrorInfo> validateErrorInfos = validateErrorInfoMap.get(0);
                if (WTCCollections.isNotEmpty(validateErrorInfos)) {
                    vaBillValidateErrorInfos = new ArrayList<>(validateErrorInfos.size());
                    for (ValidateErrorInfo errorInfo : validateErrorInfos) {
                        List<String> failReasonList = errorInfo.getFailReasonList();
                        if (WTCCollections.isNotEmpty(failReasonList)) {
                            for (String failMsg : failReasonList) {
                                // The fail code is stored by its enum name, while
                                // createVaBillValidateResp stores String.valueOf of it.
                                VaBillValidateErrorInfo validateErrorInfo = new VaBillValidateErrorInfo(errorInfo.getEntryIndex(), errorInfo.getFailCode().name(), failMsg);
                                vaBillValidateErrorInfos.add(validateErrorInfo);
                            }
                        }
                    }
                }
            }
        }

        // A successful response, or one without errors under key 0, gives an empty list and so a
        // successful result.
        return transferResult(vaBillValidateErrorInfos, billDyn);
    }

    /**
     * Marks the result failed when there are any errors, and nests them by entry index and then by
     * fail code.
     */
    private BillUnifyResult transferResult(List<VaBillValidateErrorInfo> vaBillValidateErrorInfos, DynamicObject billDyn) {
        BillUnifyResult billUnifyResult = new BillUnifyResult();
        billUnifyResult.setSuccess(true);
        billUnifyResult.setBillDyn(billDyn);
        if (WTCCollections.isNotEmpty(vaBillValidateErrorInfos)) {
            billUnifyResult.setSuccess(false);

            // TreeMap keeps the entry indexes in ascending order; fail codes within an entry come
            // from a HashMap grouping, so their order is not fixed.
            TreeMap<Integer, List<BillValidateErrorInfo>> billValidateErrorInfoMap = new TreeMap<>();

            // Example: errors (0,A,m1), (0,A,m2) and (1,B,m3) become {0: [A: m1, m2], 1: [B: m3]}.
            Map<Long, List<VaBillValidateErrorInfo>> byIndexMap = vaBillValidateErrorInfos.stream().collect(Collectors.groupingBy(VaBillValidateErrorInfo::getEntryIndex));
            for (Map.Entry<Long, List<VaBillValidateErrorInfo>> entry : byIndexMap.entrySet()) {
                Long index = entry.getKey();
                List<VaBillValidateErrorInfo> errorInfos = entry.getValue();

                List<BillValidateErrorInfo> billValidateErrorInfos = new ArrayList<>(errorInfos.size());

                Map<String, List<VaBillValidateErrorInfo>> byFailCodeMap = errorInfos.stream().collect(Collectors.groupingBy(VaBillValidateErrorInfo::getFailCode));
                for (Map.Entry<String, List<VaBillValidateErrorInfo>> byFailCodeEntry : byFailCodeMap.entrySet()) {
                    String failCode = byFailCodeEntry.getKey();
                    List<VaBillValidateErrorInfo> value = byFailCodeEntry.getValue();

                    BillValidateErrorInfo billValidateErrorInfo = new BillValidateErrorInfo();
                    billValidateErrorInfo.setFailCode(failCode);
                    List<String> msgs = value.stream().map(VaBillValidateErrorInfo::getFailMsg).collect(Collectors.toList());
                    billValidateErrorInfo.setFailReasonList(msgs);

                    billValidateErrorInfos.add(billValidateErrorInfo);
                }
                // The long entry index is narrowed to int for the map key.
                billValidateErrorInfoMap.put(index.intValue(), billValidateErrorInfos);
            }

            billUnifyResult.setBillValidateErrorInfo(billValidateErrorInfoMap);
        }
        return billUnifyResult;
    }
}
