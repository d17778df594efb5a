// Stand-in for the time base services' DateRangeServiceImpl: reads the optional usage range (daterangestart / daterangeend) of a base setting.
package kd.wtc.wtbs.business.daterange;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;

public class DateRangeServiceImpl implements IDateRangeService {

    @Override
    public boolean isInDateRange(DynamicObject baseSet, Date day) {
        return baseSet == null || day == null
                || UnifyBillCommonHelper.isDayRangeOverlap(baseSet.getDate("daterangestart"), baseSet.getDate("daterangeend"), day, day);
    }
}
