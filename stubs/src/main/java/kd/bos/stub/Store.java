// Platform stand-in: the one in-memory data store; loads give copies, saves store copies.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class Store {
    private static Store instance = new Store();
    private final Map<String, Map<String, DynamicObject>> tables = new LinkedHashMap<>();
    private long nextId = 100000L;

    public static Store get() {
        return instance;
    }

    public static void reset() {
        instance = new Store();
    }

    private Map<String, DynamicObject> table(String entity) {
        Map<String, DynamicObject> table = tables.get(entity);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(entity, table);
        }
        return table;
    }

    /** Stores rows given by their values, as a scenario or a test lists them. */
    public void seed(String entity, JSONArray rows) {
        MainEntityType type = Metadata.entityType(entity);
        for (Object item : rows) {
            JSONObject values = (JSONObject) item;
            DynamicObject obj = new DynamicObject(type);
            for (String key : values.keySet()) {
                obj.set(key, values.get(key));
            }
            save(obj);
        }
    }

    /** Stores a copy; a long primary key of 0, of the object or of a row, is given first. */
    public DynamicObject save(DynamicObject obj) {
        giveIds(obj);
        table(obj.getDataEntityType().getName()).put(String.valueOf(obj.getPkValue()), obj.copy());
        return obj;
    }

    private void giveIds(DynamicObject obj) {
        Object pk = obj.getPkValue();
        if (pk instanceof Long && (Long) pk == 0L) {
            obj.set("id", nextId++);
        } else if (pk instanceof Long && (Long) pk >= nextId) {
            nextId = (Long) pk + 1;
        }
        for (String key : obj.getDataEntityType().getProperties().keySet()) {
            Object v = obj.get(key);
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    giveIds(row);
                }
            }
        }
    }

    public void delete(String entity, Object pk) {
        table(entity).remove(String.valueOf(pk));
    }

    private List<DynamicObject> rows(String entity) {
        if (Metadata.ENTITY_OBJECT.equals(entity)) {
            List<DynamicObject> rows = new ArrayList<>();
            for (String number : Metadata.entityNumbers()) {
                DynamicObject row = new DynamicObject(Metadata.entityType(Metadata.ENTITY_OBJECT));
                row.set("id", number);
                row.set("number", number);
                row.set("name", Metadata.entityType(number).getDisplayName().getLocaleValue());
                rows.add(row);
            }
            return rows;
        }
        Metadata.entityType(entity);
        return new ArrayList<>(table(entity).values());
    }

    /** Copies of the rows that all filters keep, in the given order ("field asc, other desc"). */
    public List<DynamicObject> load(String entity, QFilter[] filters, String order) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : rows(entity)) {
            boolean keep = true;
            for (QFilter f : filters == null ? new QFilter[0] : filters) {
                keep &= f == null || f.test(row);
            }
            if (keep) {
                result.add(row.copy());
            }
        }
        if (order != null && !order.trim().isEmpty()) {
            Comparator<DynamicObject> cmp = null;
            for (String part : order.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> next = Comparator.comparing(row -> comparable(row.get(words[0])),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                    next = next.reversed();
                }
                cmp = cmp == null ? next : cmp.thenComparing(next);
            }
            Collections.sort(result, cmp);
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparable comparable(Object v) {
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v instanceof Comparable ? (Comparable) v : v == null ? null : v.toString();
    }

    /** A copy of the row with that primary key (compared by its text), or null. */
    public DynamicObject loadSingle(String entity, Object pk) {
        for (DynamicObject row : rows(entity)) {
            if (String.valueOf(row.getPkValue()).equals(String.valueOf(pk))) {
                return row.copy();
            }
        }
        return null;
    }
}
