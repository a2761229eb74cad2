// Stand-in of the platform's data loading helper, over the stand-in's store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return load(entity, selectFields, filters, null);
    }

    /**
     * selectFields is ignored here; the platform loads only the listed fields.
     */
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Store.get().load(entity, filters, orderBy);
        return rows.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return Store.get().loadSingle(entity, pk);
    }

    public static DynamicObject loadSingle(Object pk, MainEntityType type) {
        return Store.get().loadSingle(type.getName(), pk);
    }

    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = Store.get().load(entity, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * No cache here; it reads the store directly.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return Store.get().loadSingle(entity, pk);
    }
}
