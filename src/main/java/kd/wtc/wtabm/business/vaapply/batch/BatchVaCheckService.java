/*
 * Validates leave-application bills produced from a batch leave bill and collects per-bill errors
 * and warnings into a BatchBillCheckResult. Each public check entry point loads the instance
 * fields, then runs a fixed chain of steps: discarded-attachment check, per-bill business check,
 * overlap check against staging and historical bills, and, for save only, a trial quota freeze.
 * The steps share billDys, resp and failBillIds: each step appends messages and failed ids, and
 * most of them drop failed bills from billDys so later steps see only the survivors. None of these
 * fields is ever reset, so a fresh instance is needed for each check.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtabm.business.va.OnCheckVaApplyOverlapEvent;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtabm.business.vaapply.VaApplyExtHelper;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.vaapply.VaBillRepeatService;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.common.batch.BatchVaCheckVo;
import kd.wtc.wtabm.common.constants.batch.BatchVaInfoConstants;
import kd.wtc.wtabm.common.constants.batch.BatchVaKDString;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillFailInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.time.StopWatch;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class BatchVaCheckService implements BatchVaInfoConstants {

    private final static Log LOG = LogFactory.getLog(BatchVaCheckService.class);

    /**
     * Full input list. It is never filtered and is returned unchanged as the result data, so
     * callers get every bill alongside the failed ids.
     */
    private List<DynamicObject> orgBillDys = new ArrayList<>();
    /**
     * Extra bills that checkBatchVaRepeat passes as expand bills so overlaps are also checked
     * against them; it stays empty unless a caller supplies them.
     */
    private List<DynamicObject> repeatBillDys = new ArrayList<>();
    /**
     * Working copy of orgBillDys. Steps remove failed bills from it. For example, with 5 bills
     * where bill 2 has a discarded attachment and bill 4 fails the business check, only 3 bills
     * reach the repeat check.
     */
    private List<DynamicObject> billDys = new ArrayList<>();
    /**
     * Responses from every step in order of addition; initBatchBillCheckResult reads the first
     * message of each as an error line.
     */
    private List<BillResponse> resp = Lists.newArrayList();
    /**
     * Ids of every bill that failed any step; the removeIf calls filter billDys against the whole
     * list, not just the current step's failures.
     */
    private List<Long> failBillIds = new ArrayList<>();
    private String preFailMsg = BatchBillKDString.errorPrefix();
    private UnifyBillApplyAttr applyAttr;
    /**
     * -1 means a whole batch is being checked and messages get the per-bill prefix from
     * handleBatchBillFailMsg; any value above -1 means a single edited row, and messages are left
     * unprefixed.
     */
    private int editIndex = -1;
    /**
     * Set only by checkChange; a negative value means the whole bill is being changed, and only
     * then are the repeat and quota steps run.
     */
    private int changeIndex = -1;
    private String opKey;
    /**
     * Built once in checkBatchVaBiz from the bills that survived the attachment step, then reused
     * by the repeat and quota steps.
     */
    private VaAutoOperator vaAutoOperator = null;

    public BatchVaCheckService(String appId, String authEntityId) {
        this(appId, authEntityId, 0, 0);
    }

    /**
     * Tags every request as BATCH-sourced. The two-argument constructor passes 0 for both
     * organisation ids.
     */
    public BatchVaCheckService(String appId, String authEntityId, long orgId, long adminOrgId) {
        applyAttr = new UnifyBillApplyAttr(appId, authEntityId);
        applyAttr.setSourceType(BillSourceTypeEnum.BATCH);
        applyAttr.setOrgId(orgId);
        applyAttr.setAdminOrgId(adminOrgId);
    }

    /**
     * The caller supplies the check rows, the edited row index and the repeat bills, so this path
     * can report unprefixed messages for one row.
     */
    public BatchBillCheckResult checkBatchVaInfo(BatchVaCheckVo batchVaCheckVo) {
        LOG.info("BatchVaCheckService.checkBatchVaInfo begin");
        StopWatch stopWatch = StopWatch.createStarted();
        orgBillDys = batchVaCheckVo.getCheckBillDys();
        billDys = Lists.newArrayList(orgBillDys);
        editIndex = batchVaCheckVo.getCheckIndex();
        opKey = batchVaCheckVo.getOpKey();
        initAttrWarning(batchVaCheckVo.getOpKey());
        long parentId = batchVaCheckVo.getBatchBillParentId();
        repeatBillDys = batchVaCheckVo.getForRepeatBillDys();
        BatchBillCheckResult check = check(parentId);
        stopWatch.stop();
        LOG.info("BatchVaCheckService.checkBatchVaInfo end,cost time:{}", stopWatch.getTime());
        return check;
    }

    /**
     * Unlike checkBatchVaInfo, this leaves editIndex at -1 and repeatBillDys empty, so messages
     * are prefixed and no extra bills are used for overlap.
     */
    public BatchBillCheckResult checkBatchApply(BatchVaCheckVo batchVaCheckVo) {
        LOG.info("BatchVaCheckService.checkBatchApply begin");
        StopWatch stopWatch = StopWatch.createStarted();
        orgBillDys = batchVaCheckVo.getCheckBillDys();
        billDys = Lists.newArrayList(orgBillDys);
        opKey = batchVaCheckVo.getOpKey();
        initAttrWarning(batchVaCheckVo.getOpKey());
        long batchBillParentId = batchVaCheckVo.getBatchBillParentId();
        BatchBillCheckResult check = check(batchBillParentId);
        stopWatch.stop();
        LOG.info("BatchVaCheckService.checkBatchApply end,cost time:{}", stopWatch.getTime());
        return check;
    }

    /**
     * 变更校验：仅对需休假的明细做附件、重复性及额度校验
     */
    public BatchBillCheckResult checkChange(BatchVaCheckVo batchVaCheckVo) {
        // Attachments are checked only for leave rows, business rules for all rows; repeat and
        // quota checks run only for a whole-bill change.
        LOG.info("BatchVaCheckService.checkChange begin");
        StopWatch stopWatch = StopWatch.createStarted();
        opKey = batchVaCheckVo.getOpKey();
        initAttrWarning(batchVaCheckVo.getOpKey());
        changeIndex = batchVaCheckVo.getCheckIndex();
        orgBillDys = batchVaCheckVo.getCheckBillDys();
        billDys = Lists.newArrayList(orgBillDys);

        List<DynamicObject> changeVaBills = getChangeVaBill();
        if (WTCCollections.isNotEmpty(changeVaBills)) {
            LOG.info("BatchVaCheckService.checkChange.checkAttFileDiscard，size:{}", changeVaBills.size());
            checkAttFileDiscard(changeVaBills);
        }


        LOG.info("BatchVaCheckService.checkChange.checkBatchVaBiz");
        checkBatchVaBiz();
        if (changeIndex < 0) {
            // Recomputed because checkBatchVaBiz may have removed bills from billDys since the
            // first call.
            changeVaBills = getChangeVaBill();
            if (WTCCollections.isNotEmpty(changeVaBills)) {
                LOG.info("BatchVaCheckService.checkChange.checkBatchVaRepeat，size:{}", changeVaBills.size());
                long batchBillParentId = batchVaCheckVo.getBatchBillParentId();
                checkBatchVaRepeat(changeVaBills, batchBillParentId);
            }

            LOG.info("BatchVaCheckService.checkChange.validateQuotaTryFrozen，size:{}", changeVaBills.size());
            validateQuotaTryFrozen();
        }

        LOG.info("BatchVaCheckService.checkChange.initBatchBillCheckResult");
        BatchBillCheckResult billCheckResult = initBatchBillCheckResult();
        stopWatch.stop();
        LOG.info("BatchVaCheckService.checkChange end ,cost time:{}", stopWatch.getTime());
        return billCheckResult;
    }

    /**
     * 调用额度接口
     */
    public void invokeQuotaInterface(DynamicObject[] dataEntities, String operationKey) {
        // Expands each batch bill into its leave-application bills using the current editIndex and
        // changeIndex, which stay -1 unless a check method set them.
        List<DynamicObject> billDys = new ArrayList<>(16);
        for (DynamicObject batchBillDy : dataEntities) {
            billDys.addAll(transferBatchVaEntryToVaApply(batchBillDy));
        }
        invokeQuotaInterface(billDys, operationKey);
    }


    public void invokeQuotaInterface(List<DynamicObject> billDys, String operationKey) {

        if (applyAttr != null) {
            // Warnings are checked only for submit or submiteffect; any other key, including null,
            // turns them off.
            applyAttr.setCheckWarning(StringUtils.equalsAny(operationKey, "submit", "submiteffect"));
        }
        VaAutoOperator vaAutoOperator = VaBaseService.getInstance().getVaAutoOperator(billDys, applyAttr);
        VaApplyService vaApplyService = new VaApplyService();
        // Resets the entries' disposable data with the same operator before the quota call, so the
        // quota interface works on reset entries.
        vaApplyService.resetBillEntryDisposable(billDys, vaAutoOperator);
        StopWatch stopWatch = StopWatch.createStarted();
        VaBaseService.getInstance().invokeQuotaInterface(operationKey, billDys, vaAutoOperator, applyAttr);
        stopWatch.stop();
        LOG.info("BatchVaCheckService.invokeQuotaInterface invokeQuotaInterface,cost:{}", stopWatch.getTime());
    }

    private BatchBillCheckResult check(long batchBillParentId) {
        LOG.info("BatchVaCheckService.check.checkAttFileDiscard");
        // The order matters: each step filters billDys, so cheap attachment failures keep bills
        // out of the business, repeat and quota calls.
        checkAttFileDiscard(billDys);

        LOG.info("BatchVaCheckService.check.checkBatchVaBiz");
        checkBatchVaBiz();

        LOG.info("BatchVaCheckService.check.checkBatchVaRepeat");
        checkBatchVaRepeat(billDys, batchBillParentId);

        LOG.info("BatchVaCheckService.check.validateQuotaTryFrozen");
        validateQuotaTryFrozen();

        LOG.info("BatchVaCheckService.check.initBatchBillCheckResult");
        return initBatchBillCheckResult();
    }

    /**
     * Only the first message of each response is taken as an error, and responses with no messages
     * add none. Warnings are copied only when isWarningSuccess is false.
     */
    private BatchBillCheckResult initBatchBillCheckResult() {
        List<String> errorMsgs = new ArrayList<>(billDys.size());
        List<String> warnMsgs = new ArrayList<>(billDys.size());
        for (BillResponse billResponse : resp) {
            List<String> messages = billResponse.getMessage();
            if (WTCCollections.isNotEmpty(messages)) {
                errorMsgs.add(messages.get(0));
            }
            if (!billResponse.isWarningSuccess()) {
                warnMsgs.addAll(billResponse.getWarnMessage());
            }
        }
        BatchBillCheckResult billCheckResult = new BatchBillCheckResult();
        billCheckResult.setFailMessages(errorMsgs);
        billCheckResult.setWarnMessages(warnMsgs);
        billCheckResult.setFailDataIds(failBillIds);
        billCheckResult.setData(orgBillDys);
        return billCheckResult;
    }


    private void checkAttFileDiscard(List<DynamicObject> checkBillDys) {
        if (WTCCollections.isEmpty(checkBillDys)) {
            return;
        }

        // The map is keyed by attachment id, and its tuple supplies the two values formatted into
        // the error message.
        Map<Long, Tuple<String, String>> discardAttFileMap = BillCommonService.getInstance().getDiscardAttFileBoId(checkBillDys);
        if (WTCCollections.isNotEmpty(discardAttFileMap)) {
            String errMsg = BatchVaKDString.attFileDiscard();
            String errMsgNoName = BatchVaKDString.attFileDiscardNoName();
            // Groups the bills by attachment so one discarded attachment fails every bill that
            // references it, yet produces a single message.
            Map<Long, List<DynamicObject>> billByAttFileIdMap = checkBillDys.stream()
                    .collect(Collectors.groupingBy(item -> item.getLong("attfile.id")));
            for (Map.Entry<Long, Tuple<String, String>> attFileEntry : discardAttFileMap.entrySet()) {
                Long attFileId = attFileEntry.getKey();
                List<DynamicObject> discardBillDys = billByAttFileIdMap.get(attFileId);
                for (DynamicObject discardBillDy : discardBillDys) {
                    failBillIds.add(discardBillDy.getLong("id"));
                }
                String errorMsg;
                // For a single edited row the name-free message is used, because the row is
                // already on screen.
                if (editIndex > -1) {
                    errorMsg = errMsgNoName;
                } else {
                    errorMsg = MessageFormat.format(errMsg, attFileEntry.getValue().getKey(), attFileEntry.getValue().getValue());
                }
                resp.add(BillResponse.emptyIsSuccess(errorMsg));
            }
        }
        if (WTCCollections.isNotEmpty(failBillIds)) {
            // The removal also drops bills recorded in failBillIds by earlier steps, since the
            // list is shared.
            billDys.removeIf(item -> failBillIds.contains(item.getLong("id")));
        }
    }


    private void checkBatchVaBiz() {
        if (WTCCollections.isEmpty(billDys)) {
            return;
        }

        // One operator serves all remaining bills, while each bill is checked on its own in the
        // loop below.
        vaAutoOperator = VaBaseService.getInstance().getVaAutoOperator(billDys, applyAttr);
        BillCommonService billCommonService = new BillCommonService();
        for (DynamicObject billDy : billDys) {
            VaBillCheckService vaBillCheckService = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA,
                    WTCCollections.modifiableList(billDy), vaAutoOperator, applyAttr);
            //执行业务校验
            BillResponse response = vaBillCheckService.checkAll();
            resp.add(response);
            List<String> failMsgs = response.getMessage();
            List<String> warnMessage = response.getWarnMessage();
            // Both lists are sized from the fail-message count; the warning list simply grows as
            // needed.
            List<String> batchFailMsgs = new ArrayList<>(failMsgs.size());
            List<String> warnBatchFailMsgs = new ArrayList<>(failMsgs.size());
            for (String failMsg : failMsgs) {
                if (editIndex < 0) {
                    // In batch mode, failure messages get the bill-specific prefix so the user can
                    // tell which row failed.
                    failMsg = BatchBillUnifyService.getInstance().handleBatchBillFailMsg(billDy, failMsg, preFailMsg);
                }
                batchFailMsgs.add(failMsg);
            }
            response.setMessage(batchFailMsgs);

            //需要校验工作异常时才保留告警信息
            boolean needCheckWorkExp = billCommonService.needCheckWorkExp(Lists.newArrayList(billDy), opKey);
            if (needCheckWorkExp) {
                for (String warnMsg : warnMessage) {
                    if (editIndex < 0) {
                        warnMsg = BatchBillUnifyService.getInstance().handleBatchBillFailMsg(billDy, warnMsg, preFailMsg);
                    }
                    warnBatchFailMsgs.add(warnMsg);
                }
            }
            response.setWarnMessage(warnBatchFailMsgs);

            // A bill fails only when the response reports failure; warnings alone do not add it to
            // failBillIds.
            if (!response.isSuccess()) {
                failBillIds.add(billDy.getLong("id"));
            }
        }

        if (WTCCollections.isNotEmpty(failBillIds)) {
            //校验失败，校验直接过滤掉
            billDys.removeIf(item -> failBillIds.contains(item.getLong("id")));
        }
    }


    private void checkBatchVaRepeat(List<DynamicObject> checkBillDys, long batchBillParentId) {
        if (WTCCollections.isNotEmpty(checkBillDys)) {
            VaBillRepeatService repeatService = new VaBillRepeatService();
            // The extension event supplies the leave types excluded from overlap checking.
            OnCheckVaApplyOverlapEvent onCheckVaApplyOverlapEvent = VaApplyExtHelper.onCalVaRepeat();
            VaRepeatExtensionParam repeatParam = new VaRepeatExtensionParam(checkBillDys, applyAttr, onCheckVaApplyOverlapEvent.getNeedNotCheckedOverlapVaTypes());
            repeatParam.setExpandBillDys(repeatBillDys);
            repeatParam.setBillSourceType(BillSourceTypeEnum.BATCH);
            repeatParam.setVaAutoOperator(vaAutoOperator);
            repeatParam.setBatchParentId(batchBillParentId);
            // Staging bills are checked first, and historical bills only when the staging check
            // finds no errors, so one run reports overlaps from a single source.
            BillFailInfo billFailInfo = repeatService.checkStagingBillRepeat(repeatParam);
            if(billFailInfo.getErrorInfos().isEmpty()) {
                billFailInfo = repeatService.checkHisBillRepeat(repeatParam);
            }
            if (!billFailInfo.getErrorInfos().isEmpty()) {
                // Maps bills by id, keeping the first one when ids repeat, so each error entry can
                // find its bill for prefixing.
                Map<Long, DynamicObject> billDyMap = checkBillDys.stream().collect(Collectors.toMap(item -> item.getLong("id"),
                        Function.identity(), (o1, o2) -> o1));
                Map<Long, String> errorInfos = billFailInfo.getErrorInfos();
                for (Map.Entry<Long, String> errorInfoEntry : errorInfos.entrySet()) {
                    String failMsg = errorInfoEntry.getValue();
                    Long billId = errorInfoEntry.getKey();
                    // Error entries with an empty message are ignored, and their bills are not
                    // marked as failed.
                    if (HRStringUtils.isNotEmpty(failMsg)) {
                        DynamicObject billDy = billDyMap.get(billId);
                        // Errors for bills outside checkBillDys are skipped; in checkChange this
                        // covers ids belonging to non-leave rows.
                        if (billDy == null) {
                            continue;
                        }
                        if (editIndex < 0) {
                            failMsg = BatchBillUnifyService.getInstance().handleBatchBillFailMsg(billDy, failMsg,
                                    preFailMsg);
                        }
                        // 重复性校验失败
                        resp.add(BillResponse.emptyIsSuccess(failMsg));
                        failBillIds.add(billId);
                    }
                }
            }
            // Runs even when this step found nothing, so failures recorded earlier are removed
            // from billDys as well.
            if (WTCCollections.isNotEmpty(failBillIds)) {
                //校验失败，校验直接过滤掉
                billDys.removeIf(item -> failBillIds.contains(item.getLong("id")));
            }
        }
    }

    private void validateQuotaTryFrozen() {
        StopWatch stopWatch = StopWatch.createStarted();
        // The trial freeze runs only for save; for any other operation the quota is not touched
        // here and only the timing is logged.
        if (WTCStringUtils.equals(opKey, "save") && WTCCollections.isNotEmpty(billDys)) {
            // Null when checkBatchVaBiz returned early because billDys was empty at that point.
            if (vaAutoOperator == null) {
                vaAutoOperator = VaBaseService.getInstance().getVaAutoOperator(billDys, applyAttr);
            }
            List<BillResponse> billResponses = VaBaseService.getInstance().invokeTryFrozenQuota(billDys,
                    vaAutoOperator, applyAttr);
            for (BillResponse billResponse : billResponses) {
                if (!billResponse.isSuccess()) {
                    // The failed bill is read back from the response data to get its id and build
                    // its message prefix.
                    DynamicObject billDy = (DynamicObject) billResponse.getData();
                    String failMsg = CollectionUtils.isEmpty(billResponse.getMessage()) ?
                            "" : billResponse.getMessage().get(0);
                    // A failure without a message adds no response, but the bill is still recorded
                    // in failBillIds below.
                    if (HRStringUtils.isNotEmpty(failMsg)) {
                        if (editIndex < 0) {
                            failMsg = BatchBillUnifyService.getInstance().handleBatchBillFailMsg(billDy, failMsg,
                                    preFailMsg);
                        }
                        resp.add(BillResponse.emptyIsSuccess(failMsg));
                    }
                    // Failed bills are not removed from billDys here because this is the last step
                    // before the result is built.
                    failBillIds.add(billDy.getLong("id"));
                }
            }
        }
        stopWatch.stop();
        LOG.info("BatchVaCheckService.validateQuotaTryFrozen cost:{}", stopWatch.getTime());
    }

    private List<DynamicObject> transferToVaApply(DynamicObject batchVaInfo) {
        // Used only by the single-row path of checkBatchVaInfo; unlike the next method, it does
        // not take editIndex or changeIndex.
        return BatchVaModelTransferUtil.transferToVaApply(batchVaInfo);
    }

    /**
     * 将批量假期明细转换为假期申请单
     *
     * @return List<DynamicObject> 假期申请单
     */
    private List<DynamicObject> transferBatchVaEntryToVaApply(DynamicObject batchVaBill) {
        return BatchVaModelTransferUtil.transferBatchVaEntryToVaApply(batchVaBill, editIndex, changeIndex);
    }

    private List<DynamicObject> getChangeVaBill() {
        // A bill counts as leave when its isnotleave flag is false; the filter returns a new list
        // and does not change billDys.
        return billDys.stream().filter(item -> !item.getBoolean("isnotleave")).collect(Collectors.toList());
    }

    @Deprecated
    public BatchBillCheckResult checkChange(DynamicObject mainDy, int changeIndex, String opKey) {
        // Converts the old arguments into a BatchVaCheckVo and delegates, so the main checkChange
        // rules apply.
        BatchVaCheckVo batchVaCheckVo = new BatchVaCheckVo();
        this.changeIndex = changeIndex;
        batchVaCheckVo.setCheckBillDys(transferBatchVaEntryToVaApply(mainDy));
        batchVaCheckVo.setOpKey(opKey);
        batchVaCheckVo.setCheckIndex(changeIndex);
        batchVaCheckVo.setBatchBillParentId(mainDy.getLong("parent"));
        return checkChange(batchVaCheckVo);
    }

    @Deprecated
    public BatchBillCheckResult checkBatchApply(DynamicObject mainDy, String opKey) {
        LOG.info("BatchVaCheckService.checkBatchApply begin");
        StopWatch stopWatch = StopWatch.createStarted();
        // Does not call initAttrWarning, so applyAttr keeps whatever warning flag it already had.
        orgBillDys = transferBatchVaEntryToVaApply(mainDy);
        billDys = Lists.newArrayList(orgBillDys);
        this.opKey = opKey;
        BatchBillCheckResult check = check(mainDy.getLong("parent"));
        stopWatch.stop();
        LOG.info("BatchVaCheckService.checkBatchApply end,cost time:{}", stopWatch.getTime());
        return check;
    }

    @Deprecated
    public BatchBillCheckResult checkBatchVaInfo(DynamicObject mainDy, DynamicObject repeatDy, int editIndex, String opKey) {
        LOG.info("BatchVaCheckService.checkBatchVaInfo begin");
        StopWatch stopWatch = StopWatch.createStarted();
        orgBillDys = transferToVaApply(mainDy);
        billDys = Lists.newArrayList(orgBillDys);
        this.editIndex = editIndex;
        this.opKey = opKey;
        // With no repeat bill, the parent id stays 0 and repeatBillDys stays empty.
        long parentId = 0;
        if (repeatDy != null) {
            repeatBillDys = transferBatchVaEntryToVaApply(repeatDy);
            parentId = repeatDy.getLong("parent");
        }
        BatchBillCheckResult check = check(parentId);
        stopWatch.stop();
        LOG.info("BatchVaCheckService.checkBatchVaInfo end,cost time:{}", stopWatch.getTime());
        return check;
    }

    /**
     * Called before each check so the flag matches the operation; applyAttr is set in the
     * constructor, so the null guard only matters if that changes.
     */
    private void initAttrWarning(String opKey) {
        if (applyAttr != null) {
            applyAttr.setCheckWarning(StringUtils.equalsAny(opKey, "submit", "submiteffect"));
        }
    }
}
