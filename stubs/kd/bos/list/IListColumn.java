// Stand-in for the host platform's list column contract (kd.bos.list): written for this module's callers.
package kd.bos.list;

public interface IListColumn {

    String getListFieldKey();
}
