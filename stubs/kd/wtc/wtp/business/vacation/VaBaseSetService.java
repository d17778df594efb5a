// Stand-in for the time plan module's VaBaseSetService: small working replacement written from this module's callers.
package kd.wtc.wtp.business.vacation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class VaBaseSetService {

    /** Labels of the leave scene-rule items (wtp_vascenerule: id, number, name), keyed by id text and by number; mutable. */
    public Map<String, LocaleString> parseVaSceneRule() {
        Map<String, LocaleString> items = new HashMap<>();
        for (DynamicObject dy : new HRBaseServiceHelper("wtp_vascenerule").query(new QFilter[0])) {
            LocaleString name = new LocaleString(dy.getString("name"));
            String number = dy.getString("number");
            if (number != null && !number.isEmpty()) {
                items.put(number, name);
            }
            items.put(String.valueOf(dy.getLong("id")), name);
        }
        return items;
    }
}
