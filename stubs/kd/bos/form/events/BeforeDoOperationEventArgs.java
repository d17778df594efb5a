// Stand-in for the host platform's before-operation event (kd.bos.form.events): source operation and cancel flag.
package kd.bos.form.events;

public class BeforeDoOperationEventArgs {

    private final Object source;
    private boolean cancel;

    public BeforeDoOperationEventArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
