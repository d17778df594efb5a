// Stand-in for the time base services' TimeSeqEntityGenerateUtils: small working replacement written from this module's callers.
package kd.wtc.wtbs.business.util;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class TimeSeqEntityGenerateUtils {

    /**
     * Full version records of the boids whose effective span [bsed, bsled] meets the days start..end
     * (empty bsed / bsled are open), skipping versions not in force (saved, discarded, deleted, unknown);
     * ascending by bsed. Empty when none.
     */
    public static DynamicObject[] getHisDyArr(String entity, Collection<Long> boIds, LocalDate start, LocalDate end) {
        if (boIds == null || boIds.isEmpty()) {
            return new DynamicObject[0];
        }
        Date from = WTCDateUtils.toDate(start);
        Date to = WTCDateUtils.toDate(end);
        DynamicObject[] dys = new HRBaseServiceHelper(entity).loadDynamicObjectArray(
                new QFilter[]{WTCHisServiceHelper.boQFilter(boIds)});
        return Arrays.stream(dys)
                .filter(dy -> !WTCHisServiceHelper.INVALID_DATA_STATUS.contains(dy.getString("datastatus")))
                .filter(dy -> UnifyBillCommonHelper.isDayRangeOverlap(dy.getDate("bsed"), dy.getDate("bsled"), from, to))
                .sorted(Comparator.comparing(dy -> dy.getDate("bsed"), Comparator.nullsFirst(Comparator.naturalOrder())))
                .toArray(DynamicObject[]::new);
    }
}
