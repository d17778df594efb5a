// Stand-in for the time plan module's QTService: quota type lookups in the stand-in store, written from this module's callers.
package kd.wtc.wtp.business.cumulate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class QTService {
    /** Quota types (wtp_qttype: id, number, name) of the given ids. */
    public static List<DynamicObject> queryQtType(List<Long> qtTypeIds) {
        if (CollectionUtils.isEmpty(qtTypeIds)) {
            return new ArrayList<>();
        }
        DynamicObject[] types = new HRBaseServiceHelper("wtp_qttype")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", new ArrayList<>(qtTypeIds))});
        return new ArrayList<>(Arrays.asList(types));
    }
}
