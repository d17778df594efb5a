// Stand-in for the time base services' rule enum of a unified bill plan: the rule entity and its entry keys.
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyRuleEnum {

    VA("wtp_varule", UnifyRuleCalEntryEnum.VA);

    private final String entityNumber;
    private final UnifyRuleCalEntryEnum unifyRuleCalEntryEnum;

    UnifyRuleEnum(String entityNumber, UnifyRuleCalEntryEnum unifyRuleCalEntryEnum) {
        this.entityNumber = entityNumber;
        this.unifyRuleCalEntryEnum = unifyRuleCalEntryEnum;
    }

    public UnifyRuleCalEntryEnum getUnifyRuleCalEntryEnum() {
        return unifyRuleCalEntryEnum;
    }
}
