// Stand-in for the time base services' AttendPersonCurrModel: small working replacement written from this module's callers.
package kd.wtc.wtbs.business.model.attendperson;

/** Current attendance model of one person. */
public class AttendPersonCurrModel {

    private Person person;

    public Person getPerson() {
        return person;
    }
}
