/*
 * System parameters of the leave bill, read from the module's settings file.
 */
package kd.wtc.wtabm.business.vaapply;

import kd.wtc.wtabm.common.params.VaProjectParamsUtils;

public class BillSystemParamService {

    private BillSystemParamService() {
    }

    /** true: the policy panel describes every row's leave type; false: only the last row's. */
    public static boolean systemDesc() {
        return VaProjectParamsUtils.getBoolean("wtabm.systemDesc", true);
    }
}
