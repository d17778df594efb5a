/*
 * Batch leave check micro service, registered under its simple name; BatchVaCheckDispatchService
 * calls its methods by name with one BatchVaCheckVo per chunk of bills.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckVo;

public interface IBatchVaCheckMicroService {

    /** Save of one row of the batch leave-info form. */
    BatchBillCheckResult checkBatchVaInfo(BatchBillCheckVo checkVo);

    /** The whole batch bill. */
    BatchBillCheckResult checkBatchApply(BatchBillCheckVo checkVo);

    /** A changed row or the whole change bill. */
    BatchBillCheckResult checkChange(BatchBillCheckVo checkVo);
}
