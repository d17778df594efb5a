// Stand-in for the SDK's OnRenameVaTypeEvent: small working replacement written from this module's callers.
package kd.sdk.wtc.wtabm.business.quota;

import kd.bos.dataentity.entity.DynamicObject;

/** Event of the leave-type label with its remaining quota; extensions may rename, hide the quota or cancel. */
public class OnRenameVaTypeEvent {

    private final String formId;
    private final DynamicObject vaTypeDy;
    private final String remainTime;
    private final String remainUnit;
    private final String remainUnitName;
    private String vaTypeName;
    private boolean showQuotas = true;
    private boolean cancel;

    public OnRenameVaTypeEvent(String formId, DynamicObject vaTypeDy, String remainTime, String remainUnit, String remainUnitName) {
        this.formId = formId;
        this.vaTypeDy = vaTypeDy;
        this.remainTime = remainTime;
        this.remainUnit = remainUnit;
        this.remainUnitName = remainUnitName;
        this.vaTypeName = vaTypeDy == null ? null : vaTypeDy.getString("name");
    }

    public String getVaTypeName() {
        return vaTypeName;
    }

    public void overrideVaTypeName(String vaTypeName) {
        this.vaTypeName = vaTypeName;
    }

    public boolean isShowQuotas() {
        return showQuotas;
    }

    /** An extension hides the remaining quota with false. */
    public void setShowQuotas(boolean showQuotas) {
        this.showQuotas = showQuotas;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
