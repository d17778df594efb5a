// Stand-in for the time base services' WTCCollectionIndexUtil: safe index access.
package kd.wtc.wtbs.common.util;

import java.util.List;
import java.util.Optional;

public class WTCCollectionIndexUtil {

    /** Element at the index; empty when the list is null, the index is out of range or the element is null. */
    public static <T> Optional<T> getEleFromList(List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return Optional.empty();
        }
        return Optional.ofNullable(list.get(index));
    }
}
