// Stand-in for the host platform's MainEntityType (kd.bos): the type of a main entity, by name.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    private static final long serialVersionUID = 1L;

    public MainEntityType(String name) {
        super(name);
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }
}
