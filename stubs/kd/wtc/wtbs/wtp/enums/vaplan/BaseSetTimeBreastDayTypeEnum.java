// Stand-in for the time base services' BaseSetTimeBreastDayTypeEnum: lactation daily methods, ids of the preset wtbd_breastdaytype records.
package kd.wtc.wtbs.wtp.enums.vaplan;

public enum BaseSetTimeBreastDayTypeEnum {

    COME_LATE(1010L),
    GO_EARLY(1020L),
    CUSTOM(1030L);

    public final Long id;

    BaseSetTimeBreastDayTypeEnum(Long id) {
        this.id = id;
    }

    /** Constant of a method id; null for null or unknown ids. */
    public static BaseSetTimeBreastDayTypeEnum getById(Long id) {
        for (BaseSetTimeBreastDayTypeEnum e : values()) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }
}
