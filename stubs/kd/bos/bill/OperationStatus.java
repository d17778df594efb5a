// Stand-in for the host platform's page operation status (kd.bos.bill).
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
