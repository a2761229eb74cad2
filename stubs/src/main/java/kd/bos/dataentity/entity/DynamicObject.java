// Stand-in of the platform's data object: values by key, checked and converted by its entity type.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.FieldProp;

public class DynamicObject {
    private final EntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(EntityType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties().values()) {
            values.put(p.getName(), ((FieldProp) p).newValue());
        }
    }

    public EntityType getDataEntityType() {
        return type;
    }

    private FieldProp prop(String key) {
        FieldProp p = type.findProperty(key);
        if (p == null) {
            throw new IllegalArgumentException("属性 " + key + " 不存在于 " + type.getName());
        }
        return p;
    }

    public boolean containsProperty(String key) {
        return type.findProperty(key) != null;
    }

    public Object get(String key) {
        return values.get(prop(key).getName());
    }

    public void set(String key, Object value) {
        FieldProp p = prop(key);
        values.put(p.getName(), p.convert(value));
    }

    /**
     * Reads the value kept under the key id, whatever the type's primary key is named; the
     * platform's reads the type's primary key property instead.
     */
    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String key) {
        Object v = get(key);
        if (v == null) {
            return null;
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return String.valueOf(v);
    }

    public long getLong(String key) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).longValue() : v == null || "".equals(v) ? 0L : Long.parseLong(v.toString());
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public boolean getBoolean(String key) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) get(key);
    }

    public ILocaleString getLocaleString(String key) {
        Object v = get(key);
        return v instanceof ILocaleString ? (ILocaleString) v : new LocaleString(v == null ? null : v.toString());
    }

    /** A copy of its own values, rows and all; referenced basedata stay shared. */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(type);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = ((DynamicObjectCollection) v).emptyCopy();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(row.copy());
                }
                v = rows;
            } else if (v instanceof OrmLocaleValue) {
                v = new OrmLocaleValue(((OrmLocaleValue) v).getLocaleValue());
            }
            c.values.put(e.getKey(), v);
        }
        return c;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
