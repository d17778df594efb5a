// Stand-in for the time base services' BillAdvanceAfterEnum: kinds of submission-time limits.
package kd.wtc.wtbs.common.enums.bill;

public enum BillAdvanceAfterEnum {
    /** maximum advance range */
    MAX_ADVANCE,
    /** ordinary advance submission */
    ADVANCE,
    /** late submission */
    AFTER
}
