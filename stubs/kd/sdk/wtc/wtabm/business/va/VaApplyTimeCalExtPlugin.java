// Stand-in for the SDK's VaApplyTimeCalExtPlugin extension point (interface only; customers implement it).
package kd.sdk.wtc.wtabm.business.va;

public interface VaApplyTimeCalExtPlugin {

    /** Computes the entry duration from the event inputs and sets a VaTimeResult on the event, or cancels it. */
    void onCalVaApplyTimes(OnCalVaApplyTimeEvent event);
}
