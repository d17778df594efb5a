// Stand-in for the time base services' SpecialVaTypeEnum: special leave types (base set specialdaytype, entry specialvatype).
package kd.wtc.wtbs.common.enums.bill.va;

public enum SpecialVaTypeEnum {

    LACTATION_TYPE("A");

    public final String vaType;

    SpecialVaTypeEnum(String vaType) {
        this.vaType = vaType;
    }

    /** Constant of the code; null for null or unknown codes. */
    public static SpecialVaTypeEnum getByType(String vaType) {
        for (SpecialVaTypeEnum e : values()) {
            if (e.vaType.equals(vaType)) {
                return e;
            }
        }
        return null;
    }
}
