// Stand-in for the time base services' AttendPersonCurrResult: small working replacement written from this module's callers.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.ArrayList;
import java.util.List;

public class AttendPersonCurrResult {

    private List<AttendPersonCurrModel> attendPersonCurrModels = new ArrayList<>();

    public List<AttendPersonCurrModel> getAttendPersonCurrModels() {
        return attendPersonCurrModels;
    }
}
