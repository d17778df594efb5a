// Stand-in for the host platform's form plugin contract (kd.bos.form.plugin).
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public interface IFormPlugin {

    IFormView getView();
}
