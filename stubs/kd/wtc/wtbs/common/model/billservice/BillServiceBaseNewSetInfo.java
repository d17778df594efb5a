// Stand-in for the time base services' BillServiceBaseNewSetInfo: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.billservice;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/** One query item of the advance/after check: base setting, person, days to check, bill. */
public class BillServiceBaseNewSetInfo {

    private DynamicObject baseSetDy;
    private long attFileBoId;
    private long personId;
    private List<LocalDate> checkDates = new ArrayList<>();
    private DynamicObject billDy;

    public DynamicObject getBaseSetDy() {
        return baseSetDy;
    }

    public void setBaseSetDy(DynamicObject baseSetDy) {
        this.baseSetDy = baseSetDy;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public List<LocalDate> getCheckDates() {
        return checkDates;
    }

    public void setCheckDates(List<LocalDate> checkDates) {
        this.checkDates = checkDates;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }
}
