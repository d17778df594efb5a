// Stand-in for the time base services' WTCAppContextHelper: gives beans as new (prototype) instances made by the no-arg constructor.
package kd.wtc.wtbs.common.helper;

import java.lang.reflect.Constructor;

public class WTCAppContextHelper {

    public static <T> T getBean(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create bean " + clazz.getName(), e);
        }
    }
}
