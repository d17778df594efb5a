// Stand-in for the host platform's mobile form show parameter (kd.bos.form).
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
