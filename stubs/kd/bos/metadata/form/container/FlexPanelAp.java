// Stand-in for the host platform's flex panel metadata (kd.bos.metadata.form.container): a panel with child controls.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {

    private final List<ControlAp> items = new ArrayList<>();
    private boolean lazyLoad;
    private int grow;

    public List<ControlAp> getItems() {
        return items;
    }

    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    @Override
    protected String getType() {
        return "flexpanel";
    }

    /** Adds lazyLoad, grow and "items": the client descriptions of the children. */
    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        map.put("lazyLoad", lazyLoad);
        map.put("grow", grow);
        List<Map<String, Object>> children = new ArrayList<>();
        for (ControlAp item : items) {
            children.add(item.createControl());
        }
        map.put("items", children);
        return map;
    }
}
