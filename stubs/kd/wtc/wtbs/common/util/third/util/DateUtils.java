// Stand-in for the time base services' third-party DateUtils: hands on to commons-lang3.
package kd.wtc.wtbs.common.util.third.util;

public class DateUtils extends org.apache.commons.lang3.time.DateUtils {
}
