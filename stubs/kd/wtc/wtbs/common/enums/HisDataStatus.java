// Stand-in for the time base services' HisDataStatus: data status codes of versioned records (datastatus).
package kd.wtc.wtbs.common.enums;

public enum HisDataStatus {

    SAVE("0"),
    EFFECTIVE("1"),
    DISCARD("-1"),
    DELETE("-2"),
    UNKNOWN("-3");

    public final String code;

    HisDataStatus(String code) {
        this.code = code;
    }
}
