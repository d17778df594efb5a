// Stand-in for the SDK's VaInfoCallBackParam: small working replacement written from this module's callers.
package kd.sdk.wtc.wtabm.business.va;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/** Parameter of VaInfoExpService: row index, editor page data, bill view. */
public class VaInfoCallBackParam {

    private final int rowIndex;
    private final DynamicObject vaInfoDy;
    private final IFormView billView;

    public VaInfoCallBackParam(int rowIndex, DynamicObject vaInfoDy, IFormView billView) {
        this.rowIndex = rowIndex;
        this.vaInfoDy = vaInfoDy;
        this.billView = billView;
    }
}
