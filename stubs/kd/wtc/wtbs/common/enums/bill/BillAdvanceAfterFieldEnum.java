// Stand-in for the time base services' BillAdvanceAfterFieldEnum: roles of the base-set fields of a submission-time limit.
package kd.wtc.wtbs.common.enums.bill;

public enum BillAdvanceAfterFieldEnum {
    /** limit unit (BaseSetUnitTypeEnum code) */
    UNIT,
    /** limit value */
    OFFSET,
    /** switch of the limit */
    CTRL
}
