// Stand-in for the time base services' VaApplyConstants: constants interface of leave bills (no constant is read by this module).
package kd.wtc.wtbs.wtabm.common.constants;

public interface VaApplyConstants {
}
