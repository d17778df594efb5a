/*
 * Request of one chunk of a batch leave check, sent to the check micro service: the bills to check
 * (base class), the other batch rows used only as overlap partners, the operation, the edited row
 * and the batch bill id.
 */
package kd.wtc.wtabm.common.batch;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckVo;

public class BatchVaCheckVo extends BatchBillCheckVo {

    private static final long serialVersionUID = 1L;

    private List<DynamicObject> forRepeatBillDys = new ArrayList<>();
    private String opKey;
    /** Edited or changed row index; -1 = the whole batch. */
    private int checkIndex = -1;
    private long batchBillParentId;
    private String traceId;

    public List<DynamicObject> getForRepeatBillDys() {
        return forRepeatBillDys;
    }

    public void setForRepeatBillDys(List<DynamicObject> forRepeatBillDys) {
        this.forRepeatBillDys = forRepeatBillDys == null ? new ArrayList<>() : forRepeatBillDys;
    }

    public String getOpKey() {
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    public int getCheckIndex() {
        return checkIndex;
    }

    public void setCheckIndex(int checkIndex) {
        this.checkIndex = checkIndex;
    }

    public long getBatchBillParentId() {
        return batchBillParentId;
    }

    public void setBatchBillParentId(long batchBillParentId) {
        this.batchBillParentId = batchBillParentId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
