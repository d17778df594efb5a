// Stand-in for the time base services' third-party NumberUtils: hands on to commons-lang3.
package kd.wtc.wtbs.common.util.third.util;

public class NumberUtils extends org.apache.commons.lang3.math.NumberUtils {
}
