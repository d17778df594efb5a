// Stand-in for the time base services' IDateRangeService: allowed usage date range of a leave base setting.
package kd.wtc.wtbs.business.daterange;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDateRangeService {

    /** true when the day lies in the usage range the base setting allows (no range set: always). */
    boolean isInDateRange(DynamicObject baseSet, Date day);
}
