// Stand-in for the time base services' EnClosureLimitEnum: attachment rule of a leave base set (enclosurelimit).
package kd.wtc.wtbs.wtabm.common.enums;

public enum EnClosureLimitEnum {

    /** attachment always needed */
    NEED("B"),
    /** attachment needed when the leave time exceeds excessval_real */
    CONDITION("C");

    private final String code;

    EnClosureLimitEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
