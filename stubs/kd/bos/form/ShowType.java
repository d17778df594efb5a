// Stand-in for the host platform's form open kinds (kd.bos.form).
package kd.bos.form;

public enum ShowType {
    Modal, Floating, InContainer, MainNewTabPage
}
