// Stand-in for the host platform's entry grid (kd.bos.form.control): rows come from the view's model entry of the same key;
// it keeps the page index last set (rows are not paged: every row is in getEntryData).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class EntryGrid extends Control {

    private final EntryState entryState = new EntryState();
    private int pageIndex = 1;
    // operation column key -> row -> hidden operation items
    private final Map<String, Map<Integer, Set<String>>> hiddenOperateItems = new HashMap<>();

    public EntryGrid(String key) {
        super(key);
    }

    public EntryData getEntryData() {
        DynamicObjectCollection rows = getView() == null || getView().getModel() == null ? null
                : getView().getModel().getEntryEntity(getKey());
        List<DynamicObject> list = rows == null ? new ArrayList<>() : new ArrayList<>(rows);
        return new EntryData(list.toArray(new DynamicObject[0]));
    }

    public EntryState getEntryState() {
        return entryState;
    }

    public void hideOperateItems(String operationColumnKey, int row, List<String> items) {
        hiddenOperateItems.computeIfAbsent(operationColumnKey, k -> new HashMap<>())
                .computeIfAbsent(row, k -> new LinkedHashSet<>()).addAll(items);
    }

    public Set<String> getHiddenOperateItems(String operationColumnKey, int row) {
        Map<Integer, Set<String>> byRow = hiddenOperateItems.get(operationColumnKey);
        Set<String> items = byRow == null ? null : byRow.get(row);
        return items == null ? new LinkedHashSet<>() : items;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
