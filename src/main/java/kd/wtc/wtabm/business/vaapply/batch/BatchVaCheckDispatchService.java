/*
 * Runs batch leave-application checks by converting a batch or detail bill into a list of
 * leave-application objects, storing the call's context in instance fields, and then calling the
 * inherited invokeCheckService with the IBatchVaCheckMicroService name and a method name. The
 * overridden assembleBatchBillCheckVo copies that stored state into a BatchVaCheckVo for each list
 * of bills it is given. Each public check method must set its fields before invoking the service,
 * so one instance holds the state of its latest call and suits only one check at a time. Service
 * failures are logged and rethrown as KDBizException.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.common.batch.BatchVaCheckVo;
import kd.wtc.wtabm.common.constants.batch.BatchVaKDString;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillCheckDispatchService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckVo;

/**
 * 批量假期申请校验调度服务类
 */
public class BatchVaCheckDispatchService extends BatchBillCheckDispatchService {

    /**
     * The mutable fields below hold per-call state read later by assembleBatchBillCheckVo. Each
     * check sets its row index and batch parent id, so none is left from an earlier check on the
     * same instance; the overlap list is read only by checkBatchVaInfo, which sets it every call.
     */
    private static final Log LOG = LogFactory.getLog(BatchVaCheckDispatchService.class);
    /** 待校验单据列表*/
    private List<DynamicObject> oriBillDys = new ArrayList<>();
    /**用于重叠校验的单据列表*/
    private List<DynamicObject> repeatBillDys = new ArrayList<>();
    /** 校验行号,默认为-1*/
    private int checkIndex = -1;
    /** 操作编码*/
    private  String opKey;
    /** 应用ID*/
    private final String appId;
    /** 实体ID*/
    private final String authEntityId;
    /** 组织ID*/
    private final long orgId;
    /** 行政组织ID*/
    private final long adminOrgId ;
    /** 批量假期申请ID*/
    private long batchBillParentId = 0L;
    /** 埋点traceId*/
    private final String traceId;
    /** 批量假期申请校验微服务名称*/
    private static final String SERVICENAME = "IBatchVaCheckMicroService";
    /**
     * appId, authEntityId and orgId are kept as given, but the admin org is replaced by whatever
     * VaBaseService derives from the passed value.
     */
    public BatchVaCheckDispatchService(String appId, String authEntityId,long orgId,long adminOrgId ){
         this.appId = appId;
         this.authEntityId = authEntityId;
         this.orgId = orgId;
         this.adminOrgId = VaBaseService.getInstance().getBatchVaLimitAdminOrg(adminOrgId) ;
        // The trace ID is read once from the constructing request's context, so every vo built by
        // this instance carries that trace.
        traceId = RequestContext.get().getTraceId();
    }
    /**
     * <p>批量假期申请保存校验</p>
     * @param mainDy 明细假期申请数据
     * @param repeatDy 批量假期申请数据
     * @param editIndex 保存编辑的批量假期申请分录行号
     * @return     {@link BatchBillCheckResult}
     */
    public BatchBillCheckResult checkBatchVaInfo(DynamicObject mainDy, DynamicObject repeatDy, int editIndex){
        LOG.info("BatchVaCheckDispatchService.checkBatchVaInfo begin");

        // The edited row index is also the row argument used below when converting the batch bill.
        checkIndex = editIndex;
        opKey = "save";
        oriBillDys = BatchVaModelTransferUtil.transferToVaApply(mainDy);
        // Without a batch bill there is nothing to check overlap against and no parent.
        repeatBillDys = new ArrayList<>();
        batchBillParentId = 0L;
        if (repeatDy!= null){
            repeatBillDys = BatchVaModelTransferUtil.transferBatchVaEntryToVaApply(repeatDy,checkIndex,-1) ;
            batchBillParentId = repeatDy.getLong("parent");
        }
        BatchBillCheckResult billCheckResult;
        try {
            billCheckResult = invokeCheckService(SERVICENAME,"checkBatchVaInfo");
        }catch (Exception ex){
            LOG.warn("BatchVaCheckDispatchService.checkBatchVaInfo exception",ex);
            // Only the wrapped cause is inspected: a KDBizException cause has its message rethrown
            // so the business reason reaches the user, while any other failure, including a
            // KDBizException thrown directly, becomes the generic BatchVaKDString message.
            if (ex.getCause() instanceof KDBizException){
                throw new KDBizException(ex.getCause().getMessage());
            }
            throw new KDBizException(BatchVaKDString.exception());
        }
        LOG.info("BatchVaCheckDispatchService.checkBatchVaInfo end");
        return billCheckResult;
    }
    /**
     * <p>批量假期申请校验</p>
     * @param opKey 操作编码
     * @param mainBillDy 批量假期申请单据
     * @return     {@link BatchBillCheckResult}
     */
    public BatchBillCheckResult checkBatchApply(DynamicObject mainBillDy,String opKey) {
        LOG.info("BatchVaCheckDispatchService.checkBatchApply begin,opKey:{}", opKey);
        // The whole bill is checked, so no row index is sent, nor a parent of an earlier call.
        checkIndex = -1;
        batchBillParentId = 0L;
        this.opKey = opKey;
        // Both row arguments are -1 here, while checkChange passes its row as the third argument
        // and checkBatchVaInfo passes its row as the second.
        oriBillDys = BatchVaModelTransferUtil.transferBatchVaEntryToVaApply(mainBillDy, -1, -1);
        BatchBillCheckResult billCheckResult;
        try {
            billCheckResult = invokeCheckService(SERVICENAME,"checkBatchApply");
        }catch (Exception ex){
            LOG.warn("BatchVaCheckDispatchService.checkBatchApply exception",ex);
            // Unlike checkBatchVaInfo, the exception itself is tested here, not its cause.
            if (ex instanceof KDBizException){
                throw new KDBizException(ex.getMessage());
            }
            throw new KDBizException(BatchVaKDString.exception());
        }
        LOG.info("BatchVaCheckDispatchService.checkBatchApply end");
        return billCheckResult;
    }
    /**
     * <p>当分录发生改变时的校验</p>
     * @param mainBillDy 批量假期申请单据
     * @param changeIndex 修改的分录行号
     * @param opKey 操作编码
     * @return     {@link BatchBillCheckResult}
     */
    public BatchBillCheckResult checkChange(DynamicObject mainBillDy,int changeIndex,String opKey){
        LOG.info("BatchVaCheckDispatchService.checkChange begin,opKey:{}", opKey);
        this.opKey = opKey;
        checkIndex = changeIndex;
        batchBillParentId = 0L;
        // The changed row is passed as the third argument, and the same row is also sent to the
        // service through checkIndex.
        oriBillDys = BatchVaModelTransferUtil.transferBatchVaEntryToVaApply(mainBillDy, -1, checkIndex);
        BatchBillCheckResult billCheckResult;
        try {
            billCheckResult = invokeCheckService(SERVICENAME,"checkChange");
        }catch (Exception ex){
            LOG.warn("BatchVaCheckDispatchService.checkChange exception",ex);
            if (ex instanceof KDBizException){
                throw new KDBizException(ex.getMessage());
            }
            throw new KDBizException(BatchVaKDString.exception());
        }
        LOG.info("BatchVaCheckDispatchService.checkChange end");
        return billCheckResult;
    }

    /**
     * <p>组装批量假期申请校验 vo对象</p>
     * @param checkChunkDys 待校验的假期单据
     * @return       {@link BatchBillCheckVo}
     */
    @Override
    protected BatchBillCheckVo assembleBatchBillCheckVo(List<DynamicObject> checkChunkDys) {
        BatchVaCheckVo vaCheckVo = new BatchVaCheckVo();
        // Only the given list is set as the bills to check, while the overlap list and all context
        // fields come from the instance state.
        vaCheckVo.setCheckBillDys(checkChunkDys);
        vaCheckVo.setForRepeatBillDys(repeatBillDys);
        vaCheckVo.setOpKey(opKey);
        vaCheckVo.setAppId(appId);
        vaCheckVo.setAuthEntityId(authEntityId);
        vaCheckVo.setOrgId(orgId);
        vaCheckVo.setAdminOrgId(adminOrgId);
        vaCheckVo.setBatchBillParentId(batchBillParentId);
        vaCheckVo.setCheckIndex(checkIndex);
        //跟踪ID
        vaCheckVo.setTraceId(traceId);
        return vaCheckVo;
    }
    /**
     * 返回待校验单据列表
     */
    public List<DynamicObject> getCheckBillDys(){
        // Returns the field's list itself, which each check call replaces with a new conversion
        // result.
        return oriBillDys;
    }
}
