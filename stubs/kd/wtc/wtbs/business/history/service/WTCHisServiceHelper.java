// Stand-in for the time base services' WTCHisServiceHelper: small working replacement written from this module's callers.
package kd.wtc.wtbs.business.history.service;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** Filters over history-versioned base data (id, boid, bsed, bsled, datastatus) and enabled/audited base data. */
public class WTCHisServiceHelper {

    /** Data statuses of versions that are not in force: SAVE, DISCARD, DELETE, UNKNOWN. */
    public static final List<String> INVALID_DATA_STATUS = Arrays.asList("0", "-1", "-2", "-3");

    public static QFilter boQFilter(Collection<Long> boIds) {
        return new QFilter("boid", "in", boIds);
    }

    public static QFilter dataStatusValidQFilter() {
        return new QFilter("datastatus", "not in", INVALID_DATA_STATUS);
    }

    /** Versions effective on the day of the date: bsed <= date and bsled on or after that day (or open). */
    public static QFilter getDateQFilter(Date date) {
        QFilter end = new QFilter("bsled", ">=", WTCDateUtils.getZeroDate(date)).or(new QFilter("bsled", "is null", null));
        return new QFilter("bsed", "<=", date).and(end);
    }

    /** Enabled and audited records. */
    public static QFilter statusValidQFilter() {
        return new QFilter("enable", "=", "1").and(new QFilter("status", "=", "C"));
    }
}
