// Stand-in for the host platform's client view proxy (kd.bos.form): records every call in order, nothing is sent.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.cardentry.CardEntry;

public class ClientViewProxy implements IClientViewProxy {

    // each call: {method name, arguments as given}; setEntryFieldValue records the entry's key
    private final List<Object[]> calls = new ArrayList<>();

    @Override
    public void invokeControlMethod(String key, String methodName, Object... args) {
        calls.add(new Object[] {"invokeControlMethod", key, methodName, args});
    }

    @Override
    public void setEntryFieldValue(CardEntry entry, String fieldKey, int row, Object value) {
        calls.add(new Object[] {"setEntryFieldValue", entry == null ? null : entry.getKey(), fieldKey, row, value});
    }

    public List<Object[]> getCalls() {
        return calls;
    }
}
