// Stand-in for the time base services' ApplicationTypeEnum: apply-time types a leave type allows (wtbd_vacationtype.applytimetype).
package kd.wtc.wtbs.common.enums;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

public enum ApplicationTypeEnum {

    DAY("A", "全天", "ApplicationTypeEnum_0"),
    HALF_DAY("B", "半天", "ApplicationTypeEnum_1"),
    CUSTOM("C", "时分", "ApplicationTypeEnum_2");

    public final String code;
    private final String text;
    private final String resKey;

    ApplicationTypeEnum(String code, String text, String resKey) {
        this.code = code;
        this.text = text;
        this.resKey = resKey;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return ResManager.loadKDString(text, resKey, "wtc-wtbs-common");
    }

    /** Parses a comma list of codes ("A,C"); unknown parts are skipped, blank gives an empty list. */
    public static List<ApplicationTypeEnum> parseStrToEnum(String str) {
        List<ApplicationTypeEnum> result = new ArrayList<>();
        if (str == null) {
            return result;
        }
        for (String part : str.split(",")) {
            for (ApplicationTypeEnum e : values()) {
                if (e.code.equals(part.trim()) && !result.contains(e)) {
                    result.add(e);
                }
            }
        }
        return result;
    }
}
