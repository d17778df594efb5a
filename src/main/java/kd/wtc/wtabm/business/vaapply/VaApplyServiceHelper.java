/*
 * Data helper of the stored leave bills (wtabm_vaapply).
 */
package kd.wtc.wtabm.business.vaapply;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.common.constants.batch.BatchVaInfoConstants;

public class VaApplyServiceHelper extends HRBaseServiceHelper {

    /**
     * Shared instance; VaBillRepeatService loads the stored leave bills through it.
     */
    public static final VaApplyServiceHelper INSTANCE = new VaApplyServiceHelper();

    /**
     * Binds the helper to the bill entity named by BatchVaInfoConstants.VA_BILL_ENTITY.
     */
    public VaApplyServiceHelper() {
        super(BatchVaInfoConstants.VA_BILL_ENTITY);
    }
}
