// Stand-in for the host platform's operation option bag (kd.bos.form.operate): named text variables handed to
// the operation's validators.
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    /** The variable's value; null when never set. */
    public String getVariableValue(String name) {
        return variables.get(name);
    }
}
