// Stand-in for the host platform's DynamicObjectType (kd.bos): entity name; records are schema-less,
// so only properties registered with registerProperty (display names) are known to getProperty.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.LocaleString;

public class DynamicObjectType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final Map<String, DynamicProperty> properties = new ConcurrentHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DynamicProperty getProperty(String propertyName) {
        return propertyName == null ? null : properties.get(propertyName);
    }

    public void registerProperty(String propertyName, String displayName) {
        properties.put(propertyName, new DynamicProperty(propertyName, displayName == null ? null : new LocaleString(displayName)));
    }

    @Override
    public String toString() {
        return name;
    }
}
