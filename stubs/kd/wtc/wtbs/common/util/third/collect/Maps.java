// Stand-in for the time base services' third-party Maps: HashMap factories.
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashMap;

public class Maps {

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }

    /** HashMap that holds the expected count without rehashing. */
    public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int size) {
        return new HashMap<>(Math.max(16, (int) (Math.max(size, 0) / 0.75f) + 1));
    }
}
