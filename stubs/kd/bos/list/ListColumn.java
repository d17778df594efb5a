// Stand-in for the host platform's plain list column (kd.bos.list): a column bound to one field key.
package kd.bos.list;

public class ListColumn implements IListColumn {

    private String listFieldKey;

    public ListColumn(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    @Override
    public String getListFieldKey() {
        return listFieldKey;
    }
}
