// Stand-in for the host platform's DynamicProperty (kd.bos): name and display name of a property.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class DynamicProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final LocaleString displayName;

    public DynamicProperty(String name, LocaleString displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }
}
