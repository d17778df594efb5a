// Stand-in for the time base services' third-party Lists: ArrayList factories.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.collections4.CollectionUtils;

public class Lists {

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        ArrayList<E> list = new ArrayList<>(elements == null ? 0 : elements.length);
        if (elements != null) {
            Collections.addAll(list, elements);
        }
        return list;
    }

    public static <E> ArrayList<E> newArrayList(Iterable<? extends E> elements) {
        ArrayList<E> list = new ArrayList<>();
        if (elements != null) {
            CollectionUtils.addAll(list, elements);
        }
        return list;
    }

    public static <E> ArrayList<E> newArrayListWithCapacity(int capacity) {
        return new ArrayList<>(Math.max(capacity, 0));
    }

    public static <E> ArrayList<E> newArrayListWithExpectedSize(int size) {
        return newArrayListWithCapacity(size);
    }
}
