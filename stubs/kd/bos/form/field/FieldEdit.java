// Stand-in for the host platform's field edit control (kd.bos.form.field): nothing is drawn, so the must-input
// marker has no effect here.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    public FieldEdit(String key) {
        super(key);
    }

    public void setMustInput(boolean mustInput) {
    }
}
