// Stand-in for the host platform's decimal list column (kd.bos.list): keeps its display pattern.
package kd.bos.list;

public class DecimalListColumn extends ListColumn {

    private String displayFormatString;

    public DecimalListColumn(String listFieldKey) {
        super(listFieldKey);
    }

    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }
}
