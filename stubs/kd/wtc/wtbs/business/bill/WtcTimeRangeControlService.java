// Stand-in for the time base services' WtcTimeRangeControlService: apply-time types and jump step of a type record for the range control.
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bill.ApplyTimeTypeParam;
import kd.wtc.wtbs.common.enums.ApplicationTypeEnum;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeArgsModel;

public class WtcTimeRangeControlService {

    private static final WtcTimeRangeControlService INSTANCE = new WtcTimeRangeControlService();

    public static WtcTimeRangeControlService getInstance() {
        return INSTANCE;
    }

    public String getDisableTip(String billName) {
        return ResManager.loadKDString("该类型的{0}不支持此申请方式。", "WtcTimeRangeControlService_0", "wtc-wtbs-business",
                billName);
    }

    /**
     * Reads the apply-time types and jump step of the type record (param entity / fields, id typeId) and writes them,
     * with the disable tip, into args. Modes already in args are kept. No record: args unchanged.
     */
    public void setApplyTimeTypeData(ApplyTimeTypeParam param, WtcTimeRangeArgsModel args) {
        if (param == null || args == null || param.getTypeId() == 0L) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(param.getEntity());
        DynamicObject type = helper.queryOne(param.getApplyTimeTypeField() + "," + param.getJumpStepField(), param.getTypeId());
        if (type == null) {
            return;
        }
        List<ApplicationTypeEnum> allowed = ApplicationTypeEnum.parseStrToEnum(type.getString(param.getApplyTimeTypeField()));
        List<String> codes = new ArrayList<>(allowed.size());
        for (ApplicationTypeEnum typeEnum : allowed) {
            codes.add(typeEnum.getCode());
        }
        args.setApplyTimeType(String.join(",", codes));
        args.setJumpStep(type.getInt(param.getJumpStepField()));
        args.setDisableTip(param.getDisableTip());
        // the entry's original modes stay in the control when it has none yet
        if (args.getStartMethod() == null && param.getOriStartBtnTypeEnum() != null) {
            args.setStartMethod(param.getOriStartBtnTypeEnum().code);
        }
        if (args.getEndMethod() == null && param.getOriEndBtnTypeEnum() != null) {
            args.setEndMethod(param.getOriEndBtnTypeEnum().code);
        }
    }
}
