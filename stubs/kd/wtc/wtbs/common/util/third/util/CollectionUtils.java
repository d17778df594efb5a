// Stand-in for the time base services' third-party CollectionUtils: delegates to commons-collections4.
package kd.wtc.wtbs.common.util.third.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> c) {
        return org.apache.commons.collections4.CollectionUtils.isEmpty(c);
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return org.apache.commons.collections4.CollectionUtils.isNotEmpty(c);
    }

    /** Size of a collection, map, array, iterator or enumeration; 0 for null. */
    public static int size(Object o) {
        return org.apache.commons.collections4.CollectionUtils.size(o);
    }
}
