// Stand-in for the host platform's confirm-box callback (kd.bos.form): no box is clicked here, so it only
// keeps the callback id; the plugin the host would route the answer to is not needed.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class ConfirmCallBackListener {

    private final String callBackId;

    public ConfirmCallBackListener(String callBackId, IFormPlugin plugin) {
        this.callBackId = callBackId;
    }

    public String getCallBackId() {
        return callBackId;
    }
}
