// Stand-in for the time base services' AttendPersonServiceImpl: small working replacement written from this module's callers.
package kd.wtc.wtbs.business.web.attendperson;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttendPersonServiceImpl {

    private static final AttendPersonServiceImpl INSTANCE = new AttendPersonServiceImpl();

    public static AttendPersonServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Fertility info per person id from hrpi_fertilityinfo (person, childrennumber, birthday): the record with the
     * latest birthday gives childrennumber (Integer) and birthday (Date). Persons without a record are left out.
     */
    public Map<Long, Map<String, Object>> queryFertilityInfoByPersonId(Collection<Long> personIds, Object unused) {
        Map<Long, Map<String, Object>> result = new HashMap<>();
        if (personIds == null || personIds.isEmpty()) {
            return result;
        }
        Map<Long, DynamicObject> latest = new HashMap<>();
        for (DynamicObject dy : new HRBaseServiceHelper("hrpi_fertilityinfo").loadDynamicObjectArray(
                new QFilter[]{new QFilter("person.id", "in", personIds)})) {
            long personId = dy.getLong("person.id");
            DynamicObject old = latest.get(personId);
            Date birthday = dy.getDate("birthday");
            if (old == null || old.getDate("birthday") == null || birthday != null && birthday.after(old.getDate("birthday"))) {
                latest.put(personId, dy);
            }
        }
        latest.forEach((personId, dy) -> {
            Map<String, Object> info = new HashMap<>();
            info.put("childrennumber", dy.getInt("childrennumber"));
            info.put("birthday", dy.getDate("birthday"));
            result.put(personId, info);
        });
        return result;
    }
}
