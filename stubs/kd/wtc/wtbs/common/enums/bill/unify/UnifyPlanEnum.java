// Stand-in for the time base services' plan enum of a unified bill kind (UnifyBillEnum.getUnifyPlanEnum()).
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyPlanEnum {

    VA(UnifyRuleEnum.VA);

    private final UnifyRuleEnum ruleEnum;

    UnifyPlanEnum(UnifyRuleEnum ruleEnum) {
        this.ruleEnum = ruleEnum;
    }

    public UnifyRuleEnum getRuleEnum() {
        return ruleEnum;
    }
}
