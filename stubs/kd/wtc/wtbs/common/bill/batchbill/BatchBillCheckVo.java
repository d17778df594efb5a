// Stand-in for the time base services' BatchBillCheckVo: request of one chunk of a batch bill check.
package kd.wtc.wtbs.common.bill.batchbill;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class BatchBillCheckVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<DynamicObject> checkBillDys;
    private String appId;
    private String authEntityId;
    private long orgId;
    private long adminOrgId;

    public List<DynamicObject> getCheckBillDys() {
        return checkBillDys;
    }

    public void setCheckBillDys(List<DynamicObject> checkBillDys) {
        this.checkBillDys = checkBillDys;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAuthEntityId() {
        return authEntityId;
    }

    public void setAuthEntityId(String authEntityId) {
        this.authEntityId = authEntityId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }
}
