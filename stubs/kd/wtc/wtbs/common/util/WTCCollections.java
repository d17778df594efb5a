// Stand-in for the time base services' WTCCollections: factories of mutable collections and emptiness checks (commons-collections4).
package kd.wtc.wtbs.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

import kd.wtc.wtbs.common.util.third.collect.Lists;

public class WTCCollections {

    public static <T> List<T> modifiableEmptyList() {
        return new ArrayList<>();
    }

    @SafeVarargs
    public static <T> List<T> modifiableList(T... elements) {
        return Lists.newArrayList(elements);
    }

    public static <T> List<T> modifiableListWithCap(int capacity) {
        return Lists.newArrayListWithCapacity(capacity);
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
        return CollectionUtils.isEmpty(c);
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return CollectionUtils.isNotEmpty(c);
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return MapUtils.isEmpty(m);
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return MapUtils.isNotEmpty(m);
    }
}
