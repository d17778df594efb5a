// Stand-in for the host platform's confirm-box callback (kd.bos.form): no box is clicked here, so it only
// takes the callback id and the plugin the host would route the answer to.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class ConfirmCallBackListener {

    public ConfirmCallBackListener(String callBackId, IFormPlugin plugin) {
    }
}
