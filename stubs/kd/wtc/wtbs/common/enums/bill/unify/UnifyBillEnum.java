// Stand-in for the time base services' UnifyBillEnum: unified bill kinds with their plan (rule) settings.
package kd.wtc.wtbs.common.enums.bill.unify;

import kd.bos.dataentity.resource.ResManager;

public enum UnifyBillEnum {

    VA("休假", "UnifyBillEnum_0", UnifyPlanEnum.VA);

    private final String description;
    private final String resKey;
    private final UnifyPlanEnum unifyPlanEnum;

    UnifyBillEnum(String description, String resKey, UnifyPlanEnum unifyPlanEnum) {
        this.description = description;
        this.resKey = resKey;
        this.unifyPlanEnum = unifyPlanEnum;
    }

    public String getDescriptionStr() {
        return ResManager.loadKDString(description, resKey, "wtc-wtbs-common");
    }

    public UnifyPlanEnum getUnifyPlanEnum() {
        return unifyPlanEnum;
    }
}
