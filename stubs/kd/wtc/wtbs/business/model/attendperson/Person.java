// Stand-in for the time base services' Person (attendance person model): small working replacement written from this module's callers.
package kd.wtc.wtbs.business.model.attendperson;

public class Person {

    private Long bid;

    /** Business id of the attendance person. */
    public Long getBid() {
        return bid;
    }
}
