// Stand-in for the time base services' ShiftParseUtil: small working replacement written from this module's callers.
package kd.wtc.wtbs.business.util;

import java.util.Date;

import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** Shift times (seconds of day on a referenced day) as real date-times of a roster day; periods past midnight included. */
public class ShiftParseUtil {

    public static Date getRosterStartDate(ShiftDetail detail, Date rosterDate) {
        return at(rosterDate, detail.getStartRefDay(), detail.getStartTime());
    }

    /** End of the period; an end not after its start lies on the following day. */
    public static Date getRosterDetailEndDate(ShiftDetail detail, Date rosterDate) {
        Date start = getRosterStartDate(detail, rosterDate);
        Date end = at(rosterDate, detail.getEndRefDay(), detail.getEndTime());
        return end.after(start) ? end : WTCDateUtils.addDays(end, 1);
    }

    /** Start of the whole shift on the roster day. */
    public static Date getRosterBeginDate(Shift shift, Date rosterDate) {
        return WTCDateUtils.getDate(rosterDate, shift.getLastShiftStartDate());
    }

    /** End of the whole shift on the roster day (next day when it ends after midnight). */
    public static Date getRosterEndDate(Shift shift, Date rosterDate) {
        Date start = getRosterBeginDate(shift, rosterDate);
        Date end = at(rosterDate, shift.getLastRefEndDay(), shift.getLastShiftEndDate());
        return end.after(start) ? end : WTCDateUtils.addDays(end, 1);
    }

    /** The shift's middle point (end of the first half day) on the roster day; noon when the shift has no middle rule. */
    public static Date getRosterMiddleDate(Shift shift, Date rosterDate) {
        ShiftMiddleRule rule = shift == null ? null : shift.getShiftMiddleRule();
        if (rule == null) {
            return WTCDateUtils.getDate(rosterDate, 43200);
        }
        RefDateType refDay = rule.getMiddleRefDate() == null ? RefDateType.TODAY : rule.getMiddleRefDate();
        return WTCDateUtils.getDate(WTCDateUtils.addDays(rosterDate, refDay.dayOffset), rule.getMiddlepoint());
    }

    private static Date at(Date rosterDate, String refDay, int seconds) {
        return WTCDateUtils.getDate(WTCDateUtils.addDays(WTCDateUtils.getZeroDate(rosterDate), RefDateType.of(refDay).dayOffset), seconds);
    }
}
