// Stand-in for the host platform's card entry (kd.bos.form.cardentry): an entry grid with per-row child visibility.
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
}
