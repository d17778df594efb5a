// Stand-in for the time base services' BillApply: one bill of a quota request (queue message body), written from this module's callers.
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.util.List;

import com.alibaba.fastjson.JSON;

public class BillApply implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    private String billNo;
    private long attFileBoId;
    private long attFileVId;
    private long orgId;
    private long personId;
    private long parentId;
    private List<BillApplyEntry> entryEntities;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getAttFileVId() {
        return attFileVId;
    }

    public void setAttFileVId(long attFileVId) {
        this.attFileVId = attFileVId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public List<BillApplyEntry> getEntryEntities() {
        return entryEntities;
    }

    public void setEntryEntities(List<BillApplyEntry> entryEntities) {
        this.entryEntities = entryEntities;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
