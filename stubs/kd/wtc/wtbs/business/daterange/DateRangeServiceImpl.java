// Stand-in for the time base services' DateRangeServiceImpl: reads the optional usage range (daterangestart / daterangeend) of a base setting.
package kd.wtc.wtbs.business.daterange;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.dataentity.entity.DynamicObject;

public class DateRangeServiceImpl implements IDateRangeService {

    @Override
    public boolean isInDateRange(DynamicObject baseSet, Date day) {
        if (baseSet == null || day == null) {
            return true;
        }
        Date dayStart = DateUtils.truncate(day, Calendar.DATE);
        Date from = baseSet.getDate("daterangestart");
        Date to = baseSet.getDate("daterangeend");
        return (from == null || !dayStart.before(DateUtils.truncate(from, Calendar.DATE)))
                && (to == null || !dayStart.after(DateUtils.truncate(to, Calendar.DATE)));
    }
}
