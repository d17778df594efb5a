// Stand-in for the host platform's message-box button sets (kd.bos.form).
package kd.bos.form;

public enum MessageBoxOptions {
    OK
}
