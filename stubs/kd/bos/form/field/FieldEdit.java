// Stand-in for the host platform's field edit control (kd.bos.form.field): nothing is drawn; it keeps its
// must-input flag so a caller can read it back.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    private boolean mustInput;

    public FieldEdit(String key) {
        super(key);
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isMustInput() {
        return mustInput;
    }
}
