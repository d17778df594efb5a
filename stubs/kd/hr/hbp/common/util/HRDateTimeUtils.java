// Stand-in for the HR base layer's HRDateTimeUtils (kd.hr.hbp): date arithmetic, handed on to commons-lang3.
package kd.hr.hbp.common.util;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class HRDateTimeUtils {

    public static Date addDay(Date date, long days) {
        return date == null ? null : DateUtils.addDays(date, (int) days);
    }
}
