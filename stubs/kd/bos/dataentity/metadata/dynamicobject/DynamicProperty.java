// Stand-in for the host platform's DynamicProperty (kd.bos): metadata of a declared property; schema-less
// types here declare none (see DynamicObjectType.getProperty), so only its contract is needed.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;

public interface DynamicProperty {

    LocaleString getDisplayName();
}
