// Stand-in for the host platform's client view proxy (kd.bos.form): direct client-side UI calls.
package kd.bos.form;

import kd.bos.form.cardentry.CardEntry;

public interface IClientViewProxy {

    void invokeControlMethod(String key, String methodName, Object... args);

    void setEntryFieldValue(CardEntry entry, String fieldKey, int row, Object value);
}
