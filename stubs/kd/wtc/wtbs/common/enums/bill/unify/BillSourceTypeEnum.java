// Stand-in for the time base services' BillSourceTypeEnum: where a bill comes from.
package kd.wtc.wtbs.common.enums.bill.unify;

public enum BillSourceTypeEnum {
    BATCH,
    IMPORT,
    OPENAPI,
    SDK
}
