// Stand-in for the host platform's confirm-box kinds (kd.bos.form).
package kd.bos.form;

public enum ConfirmTypes {
    Save
}
