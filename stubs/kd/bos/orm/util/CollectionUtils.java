// Stand-in for the host platform's CollectionUtils (kd.bos): emptiness check, handed on to commons-collections4.
package kd.bos.orm.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return org.apache.commons.collections4.CollectionUtils.isEmpty(collection);
    }
}
