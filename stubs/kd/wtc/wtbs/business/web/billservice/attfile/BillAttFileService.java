// Stand-in for the time base services' BillAttFileService: small working replacement written from this module's callers.
package kd.wtc.wtbs.business.web.billservice.attfile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.common.model.attfile.FileEmpPosOrgRelDto;

public class BillAttFileService {

    private static final BillAttFileService INSTANCE = new BillAttFileService();

    public static BillAttFileService getInstance() {
        return INSTANCE;
    }

    /** All stored versions of each attendance file (wtp_attfilebase), keyed by boid; boids without versions are left out. */
    public Map<Long, List<DynamicObject>> getAllAttFileVersion(Set<Long> boIds) {
        Map<Long, List<DynamicObject>> result = new HashMap<>();
        if (boIds == null || boIds.isEmpty()) {
            return result;
        }
        for (DynamicObject dy : new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(
                new QFilter[]{WTCHisServiceHelper.boQFilter(boIds)})) {
            result.computeIfAbsent(dy.getLong("boid"), k -> new ArrayList<>()).add(dy);
        }
        return result;
    }

    /** True when every day lies inside some work-experience record (calendar days, open ends allowed). */
    public boolean inExpInfo(List<FileEmpPosOrgRelDto> exps, Set<Date> days) {
        if (days == null || days.isEmpty()) {
            return true;
        }
        if (exps == null || exps.isEmpty()) {
            return false;
        }
        return days.stream().allMatch(day -> exps.stream().anyMatch(exp ->
                UnifyBillCommonHelper.isDayRangeOverlap(exp.getStartDate(), exp.getEndDate(), day, day)));
    }

    /** The version marked current among a file's versions, else the last one; null for none. */
    public static DynamicObject getCurrentVersion(List<DynamicObject> versions) {
        if (versions == null || versions.isEmpty()) {
            return null;
        }
        return versions.stream().filter(v -> v.getBoolean("iscurrentversion")).findFirst()
                .orElse(versions.get(versions.size() - 1));
    }
}
