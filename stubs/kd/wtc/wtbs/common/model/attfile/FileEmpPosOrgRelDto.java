// Stand-in for the time base services' FileEmpPosOrgRelDto: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Date;

/** One work-experience record (employment / position / org relation) of an attendance file's person, with its dates. */
public class FileEmpPosOrgRelDto {

    private long attFileBoId;
    private long personId;
    private long adminOrgId;
    private long positionId;
    private Date startDate;
    private Date endDate;

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public void setAdminOrgId(long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public void setPositionId(long positionId) {
        this.positionId = positionId;
    }

    /** First day; null = open. */
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /** Last day; null = open. */
    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
