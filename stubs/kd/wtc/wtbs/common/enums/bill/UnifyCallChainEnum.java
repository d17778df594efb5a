// Stand-in for the time base services' UnifyCallChainEnum: stages of the unified bill call chain.
package kd.wtc.wtbs.common.enums.bill;

public enum UnifyCallChainEnum {
    init
}
