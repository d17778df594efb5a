// Stand-in for the time base services' RefDateType: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model.shift;

/** Which day a shift time refers to, relative to the roster day. */
public enum RefDateType {
    PREDAY("-1", -1),
    TODAY("0", 0),
    NEXTDAY("1", 1);

    public final String code;
    /** Days to add to the roster day. */
    public final int dayOffset;

    RefDateType(String code, int dayOffset) {
        this.code = code;
        this.dayOffset = dayOffset;
    }

    /** The constant with this code (or name); TODAY when unknown or empty. */
    public static RefDateType of(String code) {
        for (RefDateType type : values()) {
            if (type.code.equals(code) || type.name().equals(code)) {
                return type;
            }
        }
        return TODAY;
    }
}
