// Stand-in for the host platform's operation option bag (kd.bos.form.operate): no operation validators run here,
// so nothing reads the variables they would get.
package kd.bos.form.operate;

public class OperateOption {

    public void setVariableValue(String name, String value) {
    }
}
