// Stand-in for the time base services' BillTypeEnum: bill kinds with their localized names.
package kd.wtc.wtbs.common.enums.bill;

import kd.bos.dataentity.resource.ResManager;

public enum BillTypeEnum {

    VACATIONBILL("休假", "BillTypeEnum_0");

    private final String name;
    private final String resKey;

    BillTypeEnum(String name, String resKey) {
        this.name = name;
        this.resKey = resKey;
    }

    public String getBillName() {
        return ResManager.loadKDString(name, resKey, "wtc-wtbs-common");
    }
}
