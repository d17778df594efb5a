// Stand-in for the host platform's card entry (kd.bos.form.cardentry): an entry grid whose rows hold child controls;
// nothing is drawn, so their visibility has no effect here.
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    public CardEntry(String key) {
        super(key);
    }

    public void setChildVisible(boolean visible, int row, String... keys) {
    }
}
