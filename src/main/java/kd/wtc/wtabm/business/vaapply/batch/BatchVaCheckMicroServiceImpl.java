/*
 * Service side of the batch leave check: runs BatchVaCheckService, built from the vo's app, entity
 * and org ids, under the caller's trace id.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import kd.bos.context.RequestContext;
import kd.wtc.wtabm.common.batch.BatchVaCheckVo;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckVo;

/**
 * Each of the three check methods builds a new BatchVaCheckService per call and forwards the same
 * vo to the method of the same name, so no check state survives between calls or between chunks.
 */
public class BatchVaCheckMicroServiceImpl implements IBatchVaCheckMicroService {

    @Override
    public BatchBillCheckResult checkBatchVaInfo(BatchBillCheckVo checkVo) {
        // The cast expects a BatchVaCheckVo; any other BatchBillCheckVo throws ClassCastException
        // before a service is built.
        BatchVaCheckVo vo = (BatchVaCheckVo) checkVo;
        return createService(vo).checkBatchVaInfo(vo);
    }

    @Override
    public BatchBillCheckResult checkBatchApply(BatchBillCheckVo checkVo) {
        BatchVaCheckVo vo = (BatchVaCheckVo) checkVo;
        return createService(vo).checkBatchApply(vo);
    }

    @Override
    public BatchBillCheckResult checkChange(BatchBillCheckVo checkVo) {
        BatchVaCheckVo vo = (BatchVaCheckVo) checkVo;
        return createService(vo).checkChange(vo);
    }

    private static BatchVaCheckService createService(BatchVaCheckVo vo) {
        // A null trace id leaves the current RequestContext trace id unchanged; the context is set
        // before the service is constructed.
        if (vo.getTraceId() != null) {
            RequestContext.get().setTraceId(vo.getTraceId());
        }
        return new BatchVaCheckService(vo.getAppId(), vo.getAuthEntityId(), vo.getOrgId(), vo.getAdminOrgId());
    }
}
