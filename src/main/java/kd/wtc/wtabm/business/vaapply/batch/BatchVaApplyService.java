/*
 * Services on the batch leave bill record itself.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;

public enum BatchVaApplyService {

    INSTANCE;

    /**
     * Gives every entryentity row, and every subentryentity row under it, whose id is 0 a new id,
     * so the leave bills built from the rows can take these ids as their own.
     */
    public void fillEntryId(DynamicObject batchDy) {
        if (batchDy == null) {
            return;
        }
        for (DynamicObject row : batchDy.getDynamicObjectCollection("entryentity")) {
            fillId(row);
            for (DynamicObject subRow : row.getDynamicObjectCollection("subentryentity")) {
                fillId(subRow);
            }
        }
    }

    private static void fillId(DynamicObject row) {
        if (row.getLong("id") == 0L) {
            row.set("id", ID.genLongId());
        }
    }
}
