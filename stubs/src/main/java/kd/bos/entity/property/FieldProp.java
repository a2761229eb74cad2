// Stand-in of the platform's field property: its type decides the default and how a value is kept.
package kd.bos.entity.property;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.stub.Metadata;
import kd.bos.stub.Store;

public class FieldProp implements IDataEntityProperty {
    private final String name;
    private final String type;
    private final String displayName;
    private final String ref;
    private final Object defaultValue;

    public FieldProp(String name, String type, String displayName, String ref, Object defaultValue) {
        this.name = name;
        this.type = type;
        this.displayName = displayName == null ? name : displayName;
        this.ref = ref;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(displayName);
    }

    /** The value a new row starts with. */
    public Object newValue() {
        switch (type) {
            case "entry":
                return new DynamicObjectCollection(((EntryProp) this).getItemType());
            case "mulbasedata":
            case "attachment":
                return new MulBasedataDynamicObjectCollection(Metadata.mulBasedataRowType(name));
            default:
                return defaultValue == null ? emptyValue() : convert(defaultValue);
        }
    }

    private Object emptyValue() {
        switch (type) {
            case "text":
                return "";
            case "boolean":
                return Boolean.FALSE;
            case "integer":
                return 0;
            case "long":
                return 0L;
            case "decimal":
                return BigDecimal.ZERO;
            default:
                return null;
        }
    }

    /** The value as this field keeps it. */
    public Object convert(Object raw) {
        if (raw == null) {
            return "entry".equals(type) || "mulbasedata".equals(type) || "attachment".equals(type) ? newValue() : emptyValue();
        }
        String text = raw instanceof ILocaleString ? ((ILocaleString) raw).getLocaleValue() : String.valueOf(raw);
        switch (type) {
            case "text":
            case "combo":
                return text;
            case "localetext":
                return new OrmLocaleValue(text);
            case "boolean":
                return raw instanceof Boolean ? raw : "1".equals(text) || "true".equalsIgnoreCase(text);
            case "integer":
                return raw instanceof Number ? ((Number) raw).intValue() : (text.isEmpty() ? 0 : Integer.parseInt(text));
            case "long":
                return raw instanceof Number ? ((Number) raw).longValue() : (text.isEmpty() ? 0L : Long.parseLong(text));
            case "decimal":
                return new BigDecimal(text.isEmpty() ? "0" : text);
            case "date":
                return raw instanceof Date ? raw : new Date(Long.parseLong(text));
            case "basedata":
                return raw instanceof DynamicObject ? raw : Store.get().loadSingle(ref, raw);
            case "mulbasedata":
            case "attachment":
                return toMulBasedata(raw);
            case "entry":
                return toEntry(raw);
            default:
                return raw;
        }
    }

    private Object toMulBasedata(Object raw) {
        if (raw instanceof MulBasedataDynamicObjectCollection) {
            return raw;
        }
        MulBasedataDynamicObjectCollection rows = (MulBasedataDynamicObjectCollection) newValue();
        Object[] keys = raw instanceof Collection ? ((Collection<?>) raw).toArray() : raw instanceof Object[] ? (Object[]) raw : new Object[]{raw};
        for (Object key : keys) {
            // An attachment is given by its own values (url, name); a basedata by its key.
            Object target = key instanceof JSONObject && "attachment".equals(type)
                    ? Metadata.attachment((JSONObject) key) : key instanceof DynamicObject ? key : Store.get().loadSingle(ref, key);
            if (target != null) {
                DynamicObject row = rows.addNew();
                row.set("fbasedataid", target);
            }
        }
        return rows;
    }

    private Object toEntry(Object raw) {
        if (raw instanceof DynamicObjectCollection) {
            return raw;
        }
        DynamicObjectCollection rows = (DynamicObjectCollection) newValue();
        for (Object item : (Collection<?>) raw) {
            DynamicObject row = rows.addNew();
            JSONObject values = item instanceof JSONObject ? (JSONObject) item : (JSONObject) JSON.toJSON(item);
            for (String key : values.keySet()) {
                row.set(key, values.get(key));
            }
        }
        return rows;
    }

    /** The given type's row of its entry, for a key that belongs to an entry of it; null for a header field. */
    public static EntryProp entryOf(kd.bos.entity.EntityType owner, String fieldKey) {
        for (IDataEntityProperty p : owner.getProperties().values()) {
            if (p instanceof EntryProp && ((EntryType) ((EntryProp) p).getItemType()).findProperty(fieldKey) != null) {
                return (EntryProp) p;
            }
        }
        return null;
    }
}
