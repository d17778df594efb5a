// Stand-in for the time base services' ApplyBillTimeUnitEnum: time units of a bill (A day, B hour).
package kd.wtc.wtbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum ApplyBillTimeUnitEnum {

    DAY("A", "天", "ApplyBillTimeUnitEnum_0"),
    HOUR("B", "小时", "ApplyBillTimeUnitEnum_1");

    public final String code;
    private final String text;
    private final String resKey;

    ApplyBillTimeUnitEnum(String code, String text, String resKey) {
        this.code = code;
        this.text = text;
        this.resKey = resKey;
    }

    /** Localized unit text of a code; "" for null or unknown codes. */
    public static String getDesc(String code) {
        for (ApplyBillTimeUnitEnum e : values()) {
            if (e.code.equals(code)) {
                return ResManager.loadKDString(e.text, e.resKey, "wtc-wtbs-common");
            }
        }
        return "";
    }
}
