// Stand-in for the time base services' WTCInteDateUtil: formats in the system time zone with the user's patterns (date yyyy-MM-dd, date-time yyyy-MM-dd HH:mm).
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class WTCInteDateUtil {

    private static final String USER_DATE_FORMAT = "yyyy-MM-dd";
    private static final String USER_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    public static WTCTimeZone getSysTimeZone() {
        return new WTCTimeZone(TimeZone.getDefault());
    }

    public static SimpleDateFormat getUserSimpleDateFormat() {
        return new SimpleDateFormat(USER_DATE_FORMAT);
    }

    public static SimpleDateFormat getUserDateTimeFormat() {
        return new SimpleDateFormat(USER_DATE_TIME_FORMAT);
    }

    /** Date and time text; "" for null. */
    public static String formatBySysTzAndUserFmt(Date date) {
        return format(date, getUserDateTimeFormat());
    }

    /** Date-only text; "" for null. */
    public static String formatDateBySysTzAndUserFmt(Date date) {
        return format(date, getUserSimpleDateFormat());
    }

    private static String format(Date date, SimpleDateFormat fmt) {
        if (date == null) {
            return "";
        }
        fmt.setTimeZone(getSysTimeZone().getTimeZone());
        return fmt.format(date);
    }
}
