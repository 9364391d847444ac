/*
 * Stand-in for the platform class kd.bos.dataentity.entity.DynamicObject: a record of one entity, its properties by
 * name. A dotted name reads through a referenced record; "x.id" of a reference that holds a bare id gives that id.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    /** Stand-in: the number of the entity this record belongs to. */
    public String getEntityName() {
        return entityName;
    }

    /** Stand-in: a shallow copy, used by the record store for entry-row views. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        copy.values.putAll(values);
        return copy;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            return null;
        }
        Object head = values.get(name.substring(0, dot));
        String rest = name.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        // 引用字段只存了主键时，只能读出它的 id
        if (head != null && !(head instanceof DynamicObjectCollection) && "id".equals(rest)) {
            return head;
        }
        return null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public boolean containsProperty(String name) {
        int dot = name.indexOf('.');
        return values.containsKey(name) || (dot > 0 && values.containsKey(name.substring(0, dot)));
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        String value = getString(name);
        return value == null || value.isEmpty() ? 0L : new BigDecimal(value).longValue();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (!(value instanceof DynamicObjectCollection)) {
            value = new DynamicObjectCollection(entityName + "." + name);
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }
}
