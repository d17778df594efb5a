// Stand-in for the time base services' third-party StringUtils: hands on to commons-lang3.
package kd.wtc.wtbs.common.util.third.util;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
