// Stand-in for the time base services' time-zone holder returned by WTCInteDateUtil.getSysTimeZone().
package kd.wtc.wtbs.common.util;

import java.util.TimeZone;

public class WTCTimeZone {

    private final TimeZone timeZone;

    public WTCTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}
