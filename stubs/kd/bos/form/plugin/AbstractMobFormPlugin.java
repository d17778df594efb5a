// Stand-in for the host platform's mobile form plugin base (kd.bos.form.plugin): serves one view.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public class AbstractMobFormPlugin implements IFormPlugin {

    private IFormView view;

    @Override
    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
