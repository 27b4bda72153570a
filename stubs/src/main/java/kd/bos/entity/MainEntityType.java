// Stand-in for the host platform: the type of a main entity.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.metadata.Layout;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }

    /** The fields by name with their types, an entry as a map of its own fields; empty without a layout. */
    public Map<String, Object> getFields() {
        Map<String, Object> fields = new LinkedHashMap<>();
        Layout layout = Layout.get(getName());
        if (layout != null) {
            fields.putAll(layout.fields);
            fields.putAll(layout.entries);
        }
        return fields;
    }
}
