// Stand-in for the host platform's control metadata base (kd.bos.metadata.form): builds the client description of a control.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public abstract class ControlAp {

    private String key;
    private LocaleString name;
    private boolean clickable;
    private String foreColor;
    private Style style;

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    protected abstract String getType();

    /** Client description: type, key, name (text), clickable, foreColor, style, plus what subclasses add. */
    public Map<String, Object> createControl() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", getType());
        map.put("key", key);
        if (name != null) {
            map.put("name", name.getLocaleValue());
        }
        map.put("clickable", clickable);
        if (foreColor != null) {
            map.put("foreColor", foreColor);
        }
        if (style != null) {
            map.put("style", style.createStyle());
        }
        return map;
    }
}
