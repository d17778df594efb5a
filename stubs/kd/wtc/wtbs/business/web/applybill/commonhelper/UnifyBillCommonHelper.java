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
            if ((rowBoId == boId || rowBoId == 0L && hisDy.getLong("id") == boId) && isEffectiveOn(hisDy, date)) {
                return hisDy;
            }
        }
        return null;
    }

    /** bsed <= day <= bsled by calendar day; an empty bsed or bsled is open. */
    public static boolean isEffectiveOn(DynamicObject hisDy, Date date) {
        Date day = WTCDateUtils.getZeroDate(date);
        Date bsed = hisDy.getDate("bsed");
        Date bsled = hisDy.getDate("bsled");
        return (bsed == null || !WTCDateUtils.getZeroDate(bsed).after(day))
                && (bsled == null || !WTCDateUtils.getZeroDate(bsled).before(day));
    }
}
