// Stand-in for the time base services' BatchBillCheckResult: messages, failed ids and bills of a batch bill check.
package kd.wtc.wtbs.common.bill.batchbill;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class BatchBillCheckResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> failMessages = new ArrayList<>();
    private List<String> warnMessages = new ArrayList<>();
    private List<Long> failDataIds = new ArrayList<>();
    private List<DynamicObject> data = new ArrayList<>();

    public List<String> getFailMessages() {
        return failMessages;
    }

    public void setFailMessages(List<String> failMessages) {
        this.failMessages = failMessages == null ? new ArrayList<>() : failMessages;
    }

    public List<String> getWarnMessages() {
        return warnMessages;
    }

    public void setWarnMessages(List<String> warnMessages) {
        this.warnMessages = warnMessages == null ? new ArrayList<>() : warnMessages;
    }

    public List<Long> getFailDataIds() {
        return failDataIds;
    }

    public void setFailDataIds(List<Long> failDataIds) {
        this.failDataIds = failDataIds == null ? new ArrayList<>() : failDataIds;
    }

    public List<DynamicObject> getData() {
        return data;
    }

    public void setData(List<DynamicObject> data) {
        this.data = data == null ? new ArrayList<>() : data;
    }

    /** Appends another chunk's result to this one. */
    public void merge(BatchBillCheckResult other) {
        if (other == null) {
            return;
        }
        failMessages.addAll(other.getFailMessages());
        warnMessages.addAll(other.getWarnMessages());
        failDataIds.addAll(other.getFailDataIds());
        data.addAll(other.getData());
    }
}
