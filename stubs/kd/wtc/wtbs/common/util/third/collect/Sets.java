// Stand-in for the time base services' third-party Sets: HashSet factories.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.Collections;
import java.util.HashSet;

import org.apache.commons.collections4.CollectionUtils;

public class Sets {

    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        HashSet<E> set = new HashSet<>();
        if (elements != null) {
            Collections.addAll(set, elements);
        }
        return set;
    }

    public static <E> HashSet<E> newHashSet(Iterable<? extends E> elements) {
        HashSet<E> set = new HashSet<>();
        if (elements != null) {
            CollectionUtils.addAll(set, elements);
        }
        return set;
    }
}
