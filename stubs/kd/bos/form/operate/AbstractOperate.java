// Stand-in for the host platform's form operation (kd.bos.form.operate): an operation with its option bag.
package kd.bos.form.operate;

public class AbstractOperate {

    private final OperateOption option = new OperateOption();

    public OperateOption getOption() {
        return option;
    }
}
