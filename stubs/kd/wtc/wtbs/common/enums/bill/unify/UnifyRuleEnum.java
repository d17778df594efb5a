// Stand-in for the time base services' rule enum of a unified bill plan: the entry keys of its rule (wtp_varule).
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyRuleEnum {

    VA(UnifyRuleCalEntryEnum.VA);

    private final UnifyRuleCalEntryEnum unifyRuleCalEntryEnum;

    UnifyRuleEnum(UnifyRuleCalEntryEnum unifyRuleCalEntryEnum) {
        this.unifyRuleCalEntryEnum = unifyRuleCalEntryEnum;
    }

    public UnifyRuleCalEntryEnum getUnifyRuleCalEntryEnum() {
        return unifyRuleCalEntryEnum;
    }
}
