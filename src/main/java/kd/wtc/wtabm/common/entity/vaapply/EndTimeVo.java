/*
 * End of a leave bill's time range: the last row's end date and end method, kept as JSON in
 * enddatestr. getMaxEndDateTime derives the latest moment the method implies.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.util.third.util.DateUtils;

public class EndTimeVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date maxEndDateTime;
    private String endVaMethod;

    public EndTimeVo() {
    }

    public EndTimeVo(Date maxEndDateTime, String endVaMethod) {
        this.maxEndDateTime = maxEndDateTime;
        this.endVaMethod = endVaMethod;
    }

    /**
     * Day and second-half ends run to 23:59:59, a first-half end to the middle of the day, a
     * custom end is the time as given.
     */
    public Date getMaxEndDateTime() {
        return rangeEnd(maxEndDateTime, endVaMethod);
    }

    public void setMaxEndDateTime(Date maxEndDateTime) {
        this.maxEndDateTime = maxEndDateTime;
    }

    public String getEndVaMethod() {
        return endVaMethod;
    }

    public void setEndVaMethod(String endVaMethod) {
        this.endVaMethod = endVaMethod;
    }

    static Date rangeEnd(Date date, String method) {
        if (date == null || WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(method)) {
            return date;
        }
        Date dayStart = DateUtils.truncate(date, Calendar.DATE);
        if (WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(method)) {
            return DateUtils.addHours(dayStart, 12);
        }
        return DateUtils.addSeconds(DateUtils.addDays(dayStart, 1), -1);
    }
}
