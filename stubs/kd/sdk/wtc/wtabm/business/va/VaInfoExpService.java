// Stand-in for the SDK's VaInfoExpService extension point (interface only; customers implement it).
package kd.sdk.wtc.wtabm.business.va;

public interface VaInfoExpService {

    /** Called after a leave row is written back from the editor. */
    void onCallBackVaInfo(VaInfoCallBackParam param);
}
