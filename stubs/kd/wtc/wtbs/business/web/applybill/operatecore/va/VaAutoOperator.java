// Stand-in for the time base services' VaAutoOperator: small working replacement written from this module's callers.
package kd.wtc.wtbs.business.web.applybill.operatecore.va;

import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

/**
 * Leave operator: the file's leave rule (wtp_attfilebase.varule -> wtp_varule, entryentity[].vatype), its base
 * set (baseset -> wtp_vabaseset) and change set (vachangesetid -> wtp_vachangeset), leave types wtbd_vacationtype.
 */
public class VaAutoOperator extends WtcAbstractUnityBillAutoOperator {

    public VaAutoOperator(UnifyBillInfoContext infoContext) {
        super(infoContext);
    }

    @Override
    protected String getRuleEntity() {
        return "wtp_varule";
    }

    @Override
    protected String getFileRuleField() {
        return "varule";
    }

    @Override
    protected String getRuleTypeField() {
        return "vatype";
    }

    @Override
    protected String getBaseSetEntity() {
        return "wtp_vabaseset";
    }

    @Override
    protected String getBaseSetField() {
        return "baseset";
    }

    @Override
    protected String getChangeSetEntity() {
        return "wtp_vachangeset";
    }

    @Override
    protected String getChangeSetField() {
        return "vachangesetid";
    }

    @Override
    protected String getTypeEntity() {
        return "wtbd_vacationtype";
    }
}
