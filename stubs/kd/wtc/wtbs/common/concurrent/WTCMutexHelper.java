// Stand-in for the time base services' WTCMutexHelper: modify locks kept as bos_datalock records, written for this module's callers.
package kd.wtc.wtbs.common.concurrent;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WTCMutexHelper {

    private static final String LOCK_ENTITY = "bos_datalock";

    /** Drops the current user's lock (entity key, operation key, object id); true when one was held. */
    public static boolean release(String entityKey, String operationKey, String objectId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(LOCK_ENTITY);
        QFilter[] filters = new QFilter[] {new QFilter("entitykey", "=", entityKey),
                new QFilter("operationkey", "=", operationKey), new QFilter("objectid", "=", objectId),
                new QFilter("user", "=", RequestContext.get().getCurrUserId())};
        DynamicObject[] locks = helper.query("id", filters);
        if (locks == null || locks.length == 0) {
            return false;
        }
        helper.deleteByFilter(filters);
        return true;
    }
}
