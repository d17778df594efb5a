/*
 * Start of a leave bill's time range: the first row's start date and start method, kept as JSON in
 * startdatestr. getMinStartDateTime derives the earliest moment the method implies.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.util.third.util.DateUtils;

public class StartTimeVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date minStartDateTime;
    private String startVaMethod;

    public StartTimeVo() {
    }

    public StartTimeVo(Date minStartDateTime, String startVaMethod) {
        this.minStartDateTime = minStartDateTime;
        this.startVaMethod = startVaMethod;
    }

    /**
     * Day and first-half starts begin at 00:00, a second-half start at the middle of the day, a
     * custom start at the time as given.
     */
    public Date getMinStartDateTime() {
        return rangeStart(minStartDateTime, startVaMethod);
    }

    public void setMinStartDateTime(Date minStartDateTime) {
        this.minStartDateTime = minStartDateTime;
    }

    public String getStartVaMethod() {
        return startVaMethod;
    }

    public void setStartVaMethod(String startVaMethod) {
        this.startVaMethod = startVaMethod;
    }

    static Date rangeStart(Date date, String method) {
        if (date == null || WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(method)) {
            return date;
        }
        Date dayStart = DateUtils.truncate(date, Calendar.DATE);
        return WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(method) ? DateUtils.addHours(dayStart, 12) : dayStart;
    }
}
