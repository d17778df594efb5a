// Stand-in for the host platform's Assert (kd.bos): argument checks.
package kd.bos.entity.plugin.support.util;

public class Assert {

    public static void notNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}
