// Stand-in for the time base services' third-party DateFormatUtils: hands on to commons-lang3.
package kd.wtc.wtbs.common.util.third.util;

public class DateFormatUtils extends org.apache.commons.lang3.time.DateFormatUtils {
}
