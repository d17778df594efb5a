// Stand-in for the time base services' DutyShift: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;

import kd.wtc.wtbs.common.model.common.DateType;

/** A person's roster of one day (paired with its Shift); rosterDate is the day start. */
public class DutyShift {

    private final Date rosterDate;
    private final DateType dateTypeModel;

    public DutyShift(Date rosterDate, DateType dateTypeModel) {
        this.rosterDate = rosterDate;
        this.dateTypeModel = dateTypeModel;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public DateType getDateTypeModel() {
        return dateTypeModel;
    }
}
