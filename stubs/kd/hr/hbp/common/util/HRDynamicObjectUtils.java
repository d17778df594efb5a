// Stand-in for the HR base layer's HRDynamicObjectUtils (kd.hr.hbp): copies a record's values into another.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class HRDynamicObjectUtils {

    /** Copies every value of source into target; entry rows are copied (deeply) into the target's entries. */
    public static void copy(DynamicObject source, DynamicObject target) {
        if (source == null || target == null) {
            return;
        }
        for (String name : source.getPropertyNames()) {
            Object value = source.get(name);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(row == null ? null : row.deepCopy());
                }
            } else {
                target.set(name, value);
            }
        }
    }
}
