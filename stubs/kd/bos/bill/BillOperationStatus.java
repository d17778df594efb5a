// Stand-in for the host platform's bill open status (kd.bos.bill).
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW
}
