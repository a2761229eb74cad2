// Stand-in of the platform's bill model: a form's data, where setValue fires propertyChanged on a real change.
package kd.bos.mvc.bill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.stub.FormView;

public class BillModel implements IDataModel {
    private final MainEntityType type;
    private final FormView view;
    private DynamicObject data;
    private boolean changed;

    public BillModel(MainEntityType type, FormView view) {
        this.type = type;
        this.view = view;
        this.data = new DynamicObject(type);
    }

    /** The stand-in's part: new data, or stored data, for the form. */
    public void setDataEntity(DynamicObject data) {
        this.data = data;
        this.changed = false;
    }

    private EntryProp entryOf(String key) {
        // A header field (such as the primary key "id") wins over an entry row's field of the same key.
        EntryProp entry = type.findProperty(key) != null ? null : FieldProp.entryOf(type, key);
        if (entry == null && type.findProperty(key) == null) {
            throw new IllegalArgumentException("字段 " + key + " 不存在于 " + type.getName());
        }
        return entry;
    }

    /** The row of an entry that a call without a row means: the grid's selected row, else the first. */
    private int currentRow(EntryProp entry) {
        int[] rows = view.selectedRows(entry.getName());
        return rows.length > 0 ? rows[0] : 0;
    }

    @Override
    public Object getValue(String key) {
        EntryProp entry = entryOf(key);
        return entry == null ? data.get(key) : getValue(key, currentRow(entry));
    }

    @Override
    public Object getValue(String key, int row) {
        EntryProp entry = entryOf(key);
        return entry == null ? data.get(key) : getEntryEntity(entry.getName()).get(row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        EntryProp entry = entryOf(key);
        setValue(key, value, entry == null ? 0 : currentRow(entry));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        EntryProp entry = entryOf(key);
        DynamicObject target = entry == null ? data : getEntryEntity(entry.getName()).get(row);
        FieldProp prop = target.getDataEntityType().findProperty(key);
        Object old = target.get(key);
        Object now = prop.convert(value);
        if (same(old, now)) {
            return;
        }
        target.set(key, now);
        changed = true;
        view.record("set", prop.getName(), FormView.jsonable(now)).put("row", entry == null ? null : row);
        PropertyChangedArgs args = new PropertyChangedArgs(prop, new ChangeData[]{new ChangeData(target, old, now)});
        view.propertyChanged(args);
    }

    private static boolean same(Object a, Object b) {
        if (isEmpty(a) && isEmpty(b)) {
            return true;
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        if (a instanceof DynamicObject || a instanceof Collection) {
            return Objects.equals(FormView.jsonable(a), FormView.jsonable(b));
        }
        return Objects.equals(a, b);
    }

    private static boolean isEmpty(Object v) {
        return v == null || "".equals(v) || (v instanceof Collection && ((Collection<?>) v).isEmpty());
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        // Only the row is added here; no row-added event reaches plug-ins, while the platform's
        // model raises afterAddRow for a new entry row.
        rows.addNew();
        changed = true;
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        changed = true;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        deleteEntryRows(entryKey, new int[]{row});
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            entry.remove(sorted[i]);
        }
        entry.renumber();
        changed = true;
        view.record("deleteRows", entryKey, sorted);
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public void putContextVariable(String key, Object value) {
        // The stand-in's grids always filter on the server side; no variable changes that.
    }
}
