// Stand-in for the time base services' rule-entry keys of a unified bill rule (wtp_varule entryentity).
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyRuleCalEntryEnum {

    VA("attpolicy", "baseset");

    private final String attPolicy;
    private final String baseSet;

    UnifyRuleCalEntryEnum(String attPolicy, String baseSet) {
        this.attPolicy = attPolicy;
        this.baseSet = baseSet;
    }

    public String getAttPolicy() {
        return attPolicy;
    }

    public String getBaseSet() {
        return baseSet;
    }
}
