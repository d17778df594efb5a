// Stand-in for the time base services' DateType: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.common;

import java.io.Serializable;

/** Date type of a rostered day (wtbd_datetype id: work day, rest day, holiday). */
public class DateType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;

    public DateType(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
