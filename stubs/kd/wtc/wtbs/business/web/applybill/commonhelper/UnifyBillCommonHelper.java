// Stand-in for the time base services' UnifyBillCommonHelper: small working replacement written from this module's callers.
package kd.wtc.wtbs.business.web.applybill.commonhelper;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class UnifyBillCommonHelper {

    /** Among the version rows (id, boid, bsed, bsled), the one of the boid effective on the date's day; null if none. */
    public static DynamicObject getSeqHisDyByDate(long boId, Date date, List<DynamicObject> hisDys) {
        if (hisDys == null || date == null) {
            return null;
        }
        for (DynamicObject hisDy : hisDys) {
            long rowBoId = hisDy.getLong("boid");
            if ((rowBoId == boId || rowBoId == 0L && hisDy.getLong("id") == boId)
                    && isDayRangeOverlap(hisDy.getDate("bsed"), hisDy.getDate("bsled"), date, date)) {
                return hisDy;
            }
        }
        return null;
    }

    /**
     * true when the calendar days from..to and start..end share a day (times of day are ignored); an empty bound is
     * open. Serves every "effective on / overlapping" test of versions, periods and usage ranges.
     */
    public static boolean isDayRangeOverlap(Date from, Date to, Date start, Date end) {
        return (from == null || end == null || !WTCDateUtils.getZeroDate(from).after(WTCDateUtils.getZeroDate(end)))
                && (to == null || start == null || !WTCDateUtils.getZeroDate(to).before(WTCDateUtils.getZeroDate(start)));
    }
}
