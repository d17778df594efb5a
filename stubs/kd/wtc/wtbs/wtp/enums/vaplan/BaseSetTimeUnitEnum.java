// Stand-in for the time base services' BaseSetTimeUnitEnum: time units of base sets and quotas (A day, B hour).
package kd.wtc.wtbs.wtp.enums.vaplan;

import kd.bos.dataentity.resource.ResManager;

public enum BaseSetTimeUnitEnum {

    DATE("A", "天", "BaseSetTimeUnitEnum_0"),
    HOUR("B", "小时", "BaseSetTimeUnitEnum_1");

    public final String code;
    private final String text;
    private final String resKey;

    BaseSetTimeUnitEnum(String code, String text, String resKey) {
        this.code = code;
        this.text = text;
        this.resKey = resKey;
    }

    /** Localized name of a unit code; "" for null or unknown codes. */
    public static String getLocalName(String code) {
        for (BaseSetTimeUnitEnum e : values()) {
            if (e.code.equalsIgnoreCase(String.valueOf(code))) {
                return ResManager.loadKDString(e.text, e.resKey, "wtc-wtbs-common");
            }
        }
        return "";
    }
}
