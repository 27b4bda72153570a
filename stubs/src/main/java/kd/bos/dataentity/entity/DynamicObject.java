// Stand-in for the host platform: a data record, its values by property name.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonValue;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    /** The values by property name, live. */
    @JsonValue
    public Map<String, Object> getValues() {
        return values;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** A property, or a dotted path walked through referenced records. */
    public Object get(String property) {
        if (values.containsKey(property)) {
            return values.get(property);
        }
        int dot = property.indexOf('.');
        if (dot < 0) {
            return null;
        }
        Object ref = values.get(property.substring(0, dot));
        return ref instanceof DynamicObject ? ((DynamicObject) ref).get(property.substring(dot + 1)) : null;
    }

    public String getString(String property) {
        Object value = get(property);
        return value == null ? null : value.toString();
    }

    public long getLong(String property) {
        Object value = get(property);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isBlank() ? 0L : Long.parseLong(value.toString().trim());
    }

    public int getInt(String property) {
        return (int) getLong(property);
    }

    public DynamicObject getDynamicObject(String property) {
        return (DynamicObject) get(property);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String property) {
        return (DynamicObjectCollection) values.computeIfAbsent(property,
                p -> new DynamicObjectCollection(new DynamicObjectType(p), null));
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public void set(String property, Object value) {
        values.put(property, value);
    }

    public boolean containsProperty(String property) {
        return values.containsKey(property);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DynamicObject) || getPkValue() == null) {
            return false;
        }
        DynamicObject other = (DynamicObject) o;
        return type.getName().equals(other.type.getName()) && getPkValue().equals(other.getPkValue());
    }

    @Override
    public int hashCode() {
        return getPkValue() == null ? System.identityHashCode(this) : Objects.hash(type.getName(), getPkValue());
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
