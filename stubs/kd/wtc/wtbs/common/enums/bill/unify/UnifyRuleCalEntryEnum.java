// Stand-in for the time base services' rule-entry keys of a unified bill rule (wtp_varule entryentity).
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyRuleCalEntryEnum {

    VA("entryentity", "vatype", "attpolicy", "baseset", "vachangesetid");

    private final String entryEntity;
    private final String type;
    private final String attPolicy;
    private final String baseSet;
    private final String changeSet;

    UnifyRuleCalEntryEnum(String entryEntity, String type, String attPolicy, String baseSet, String changeSet) {
        this.entryEntity = entryEntity;
        this.type = type;
        this.attPolicy = attPolicy;
        this.baseSet = baseSet;
        this.changeSet = changeSet;
    }

    public String getEntryEntity() {
        return entryEntity;
    }

    public String getType() {
        return type;
    }

    public String getAttPolicy() {
        return attPolicy;
    }

    public String getBaseSet() {
        return baseSet;
    }
}
