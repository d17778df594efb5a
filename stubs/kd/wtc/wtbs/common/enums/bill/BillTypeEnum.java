// Stand-in for the time base services' BillTypeEnum: bill kinds with their localized names.
package kd.wtc.wtbs.common.enums.bill;

import kd.bos.dataentity.resource.ResManager;

public enum BillTypeEnum {

    VACATIONBILL("VA", "休假", "BillTypeEnum_0");

    private final String code;
    private final String name;
    private final String resKey;

    BillTypeEnum(String code, String name, String resKey) {
        this.code = code;
        this.name = name;
        this.resKey = resKey;
    }

    public String getCode() {
        return code;
    }

    public String getBillName() {
        return ResManager.loadKDString(name, resKey, "wtc-wtbs-common");
    }
}
