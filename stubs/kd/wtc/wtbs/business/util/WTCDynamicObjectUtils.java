// Stand-in for the time base services' WTCDynamicObjectUtils: small working replacement written from this module's callers.
package kd.wtc.wtbs.business.util;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCDynamicObjectUtils {

    /** Id of the record referenced by the property (or the id held there as a number or numeric text); 0 when empty. */
    public static long getBaseDataId(DynamicObject dy, String property) {
        Object value = dy == null ? null : dy.get(property);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value instanceof String && StringUtils.isNumeric((String) value) ? Long.parseLong((String) value) : 0L;
    }
}
