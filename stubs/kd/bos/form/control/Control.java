// Stand-in for the host platform's control base (kd.bos.form.control): a keyed control living on a view.
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class Control {

    private final String key;
    private IFormView view;

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
