// Stand-in for the host platform's DynamicObjectType (kd.bos): the entity name of schema-less records,
// so a type declares no properties.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

public class DynamicObjectType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Declared property metadata: records are schema-less, so there is none (callers fall back to generic texts). */
    public DynamicProperty getProperty(String propertyName) {
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
