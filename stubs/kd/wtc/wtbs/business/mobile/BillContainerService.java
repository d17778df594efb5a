// Stand-in for the time base services' BillContainerService: opens the mobile detail and success pages of a saved bill.
package kd.wtc.wtbs.business.mobile;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;

public class BillContainerService {

    /** mobile page showing the result of a submitted bill */
    public static final String SUCCESS_PAGE = "wtbs_mobbillsuccess";

    private static final BillContainerService INSTANCE = new BillContainerService();

    public static BillContainerService getInstance() {
        return INSTANCE;
    }

    /** Opens formId read-only on the saved bill pkId; params are passed as custom parameters. */
    public void openDetailPageOfSave(IFormView view, String formId, long pkId, Map<String, Object> params) {
        Map<String, Object> customParams = new HashMap<>(params == null ? new HashMap<>() : params);
        customParams.put("pkId", pkId);
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(formId);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setCustomParams(customParams);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        view.showForm(showParameter);
    }

    /** Opens the success page titled applyName; it links back to formId / pkId. */
    public void openSuccessPage(IFormView view, String applyName, String formId, long pkId) {
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("applyName", applyName);
        customParams.put("targetFormId", formId);
        customParams.put("pkId", pkId);
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(SUCCESS_PAGE);
        showParameter.setCustomParams(customParams);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        view.showForm(showParameter);
    }
}
