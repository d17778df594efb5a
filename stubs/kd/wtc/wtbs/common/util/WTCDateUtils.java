// Stand-in for the time base services' WTCDateUtils: date helpers in the default time zone, built on java.time and commons-lang3.
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

public class WTCDateUtils {

    private static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    public static Date add(Date date, int calendarField, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(calendarField, amount);
        return c.getTime();
    }

    public static Date addDays(Date date, int days) {
        return DateUtils.addDays(date, days);
    }

    /** 00:00 of the date's day plus the given seconds. */
    public static Date getDate(Date date, int seconds) {
        return DateUtils.addSeconds(getZeroDate(date), seconds);
    }

    public static Date getZeroDate(Date date) {
        return DateUtils.truncate(date, Calendar.DATE);
    }

    public static Date getDayBegin(Date date) {
        return getZeroDate(date);
    }

    public static Date getDayStart(Date date) {
        return getZeroDate(date);
    }

    /** Parses with the pattern; null for empty or unparsable text. */
    public static Date str2Date(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return DateUtils.parseDateStrictly(text.trim(), pattern);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String date2Str(Date date, String pattern) {
        return date == null ? null : DateFormatUtils.format(date, pattern);
    }

    public static Date toDate(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(zone()).toInstant());
    }

    public static Date toDate(LocalDateTime dateTime) {
        return dateTime == null ? null : Date.from(dateTime.atZone(zone()).toInstant());
    }

    public static LocalDate toLocalDate(Date date) {
        return date == null ? null : date.toInstant().atZone(zone()).toLocalDate();
    }

    public static LocalDateTime toLocalDateTime(Date date) {
        return date == null ? null : date.toInstant().atZone(zone()).toLocalDateTime();
    }

    /** Every day (00:00) from start to end inclusive; empty if start is after end. */
    public static List<Date> getDateRange(Date start, Date end) {
        List<Date> result = new ArrayList<>();
        for (LocalDate d : getLocalDateRange(start, end)) {
            result.add(toDate(d));
        }
        return result;
    }

    public static List<LocalDate> getLocalDateRange(Date start, Date end) {
        List<LocalDate> result = new ArrayList<>();
        if (start == null || end == null) {
            return result;
        }
        LocalDate last = toLocalDate(end);
        for (LocalDate d = toLocalDate(start); !d.isAfter(last); d = d.plusDays(1)) {
            result.add(d);
        }
        return result;
    }

    public static String format(LocalDate date) {
        return format(date, "yyyy-MM-dd");
    }

    public static String format(LocalDate date, String pattern) {
        return date == null ? "" : date.format(DateTimeFormatter.ofPattern(pattern));
    }

    public static boolean isSameDate(Date d1, Date d2) {
        return d1 != null && d2 != null && DateUtils.isSameDay(d1, d2);
    }

    public static int getSecondsOfDay(Date date) {
        return toLocalDateTime(date).toLocalTime().toSecondOfDay();
    }

    /** Seconds of overlap of [start1, end1] and [start2, end2]; 0 when disjoint or any is null. */
    public static long getDateInsectionTimes(Date start1, Date end1, Date start2, Date end2) {
        if (start1 == null || end1 == null || start2 == null || end2 == null) {
            return 0L;
        }
        long from = Math.max(start1.getTime(), start2.getTime());
        long to = Math.min(end1.getTime(), end2.getTime());
        return to > from ? (to - from) / 1000L : 0L;
    }
}
