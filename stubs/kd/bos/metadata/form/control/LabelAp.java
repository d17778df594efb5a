// Stand-in for the host platform's label metadata (kd.bos.metadata.form.control).
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {

    private int fontSize;

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    protected String getType() {
        return "label";
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        if (fontSize > 0) {
            map.put("fontSize", fontSize);
        }
        return map;
    }
}
