// Stand-in for the host platform's client state of an entry control (kd.bos.form.control): the focused row.
package kd.bos.form.control;

public class EntryState {

    private int focusRow = -1;

    public int getFocusRow() {
        return focusRow;
    }

    public void setFocusRow(int focusRow) {
        this.focusRow = focusRow;
    }
}
