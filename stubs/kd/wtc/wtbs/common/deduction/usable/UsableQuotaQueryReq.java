// Stand-in for the time base services' UsableQuotaQueryReq: usable quota query of one file, written from this module's callers.
package kd.wtc.wtbs.common.deduction.usable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSON;

public class UsableQuotaQueryReq implements Serializable {
    private static final long serialVersionUID = 1L;
    private String billType;
    private long attFileBoId;
    private long attFileVId;
    private long id;
    private long parentId;
    private long personId;
    private List<Long> deductionRuleIds;
    private Date startDate;
    private Date endDate;

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public List<Long> getDeductionRuleIds() {
        return deductionRuleIds;
    }

    public void setDeductionRuleIds(List<Long> deductionRuleIds) {
        this.deductionRuleIds = deductionRuleIds;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
