// Stand-in for the host platform's SerializationUtils (kd.bos): Java serialization (commons-lang3) to and from Base64;
// JSON text for logs.
package kd.bos.dataentity.serialization;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class SerializationUtils {

    public static String serializeToBase64(Object object) {
        return Base64.getEncoder().encodeToString(org.apache.commons.lang3.SerializationUtils.serialize((Serializable) object));
    }

    public static <T> T deSerializeFromBase64(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        return org.apache.commons.lang3.SerializationUtils.deserialize(Base64.getDecoder().decode(text));
    }

    /** JSON text for logging; records are written as their property values. */
    public static String toJsonString(Object object) {
        try {
            return JSON.toJSONString(plain(object, new IdentityHashMap<Object, Boolean>()));
        } catch (RuntimeException | StackOverflowError e) {
            return String.valueOf(object);
        }
    }

    private static Object plain(Object v, Map<Object, Boolean> seen) {
        if (v instanceof DynamicObject) {
            DynamicObject record = (DynamicObject) v;
            if (seen.put(record, Boolean.TRUE) != null) {
                return "#" + record.getPkValue();
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (String name : record.getPropertyNames()) {
                map.put(name, plain(record.get(name), seen));
            }
            seen.remove(record);
            return map;
        }
        if (v instanceof Collection || v instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object o : v instanceof Object[] ? Arrays.asList((Object[]) v) : (Collection<?>) v) {
                list.add(plain(o, seen));
            }
            return list;
        }
        if (v instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                map.put(e.getKey(), plain(e.getValue(), seen));
            }
            return map;
        }
        return v instanceof LocaleString ? ((LocaleString) v).getLocaleValue() : v;
    }
}
