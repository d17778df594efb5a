// Stand-in for the host platform's container control (kd.bos.form.container): keeps runtime child items and collapse state.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {

    private final List<Map<String, Object>> items = new ArrayList<>();
    private boolean collapse;

    public Container(String key) {
        super(key);
    }

    public void addControls(List<Map<String, Object>> controls) {
        if (controls != null) {
            items.addAll(controls);
        }
    }

    public void deleteControls(String... keys) {
        List<String> keyList = Arrays.asList(keys);
        items.removeIf(item -> keyList.contains(item.get("key")));
    }

    /** Client descriptions of the runtime-added child controls (see ControlAp.createControl). */
    public List<Map<String, Object>> getItems() {
        return items;
    }

    public boolean isCollapse() {
        return collapse;
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }
}
