// Stand-in for the host platform's card entry (kd.bos.form.cardentry): an entry grid whose rows hold child controls;
// nothing is drawn, but the visibility last set per row and child is kept so a caller can read it back.
package kd.bos.form.cardentry;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    // row -> child control key -> visible
    private final Map<Integer, Map<String, Boolean>> childVisible = new HashMap<>();

    public CardEntry(String key) {
        super(key);
    }

    public void setChildVisible(boolean visible, int row, String... keys) {
        Map<String, Boolean> byKey = childVisible.computeIfAbsent(row, k -> new HashMap<>());
        for (String key : keys) {
            byKey.put(key, visible);
        }
    }

    /** Visibility last set for the child of the row; null when never set. */
    public Boolean getChildVisible(int row, String key) {
        Map<String, Boolean> byKey = childVisible.get(row);
        return byKey == null ? null : byKey.get(key);
    }
}
