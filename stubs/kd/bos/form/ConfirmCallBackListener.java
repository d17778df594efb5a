// Stand-in for the host platform's confirm-box callback (kd.bos.form): callback id and the plugin to route to.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class ConfirmCallBackListener {

    private final String callBackId;
    private final IFormPlugin plugin;

    public ConfirmCallBackListener(String callBackId, IFormPlugin plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public IFormPlugin getPlugin() {
        return plugin;
    }
}
