// Stand-in for the host platform's bill show parameter (kd.bos.bill): a form show parameter whose bill status
// follows the status the page is opened with.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    /** The bill status matching the page status (ADDNEW, EDIT or VIEW); null when the page has none. */
    public BillOperationStatus getBillStatus() {
        OperationStatus status = getStatus();
        return status == null ? null : BillOperationStatus.valueOf(status.name());
    }
}
