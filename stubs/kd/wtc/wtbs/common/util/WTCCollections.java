// Stand-in for the time base services' WTCCollections: factories of mutable collections and emptiness checks.
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WTCCollections {

    public static <T> List<T> modifiableEmptyList() {
        return new ArrayList<>();
    }

    @SafeVarargs
    public static <T> List<T> modifiableList(T... elements) {
        return elements == null ? new ArrayList<T>() : new ArrayList<>(Arrays.asList(elements));
    }

    public static <T> List<T> modifiableListWithCap(int capacity) {
        return new ArrayList<>(Math.max(capacity, 0));
    }

    public static <K, V> Map<K, V> modifiableEmptyMap() {
        return new HashMap<>();
    }

    public static <K, V> Map<K, V> modifiableMap(K key, V value) {
        Map<K, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return !isEmpty(m);
    }
}
