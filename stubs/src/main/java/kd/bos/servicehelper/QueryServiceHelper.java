// Stand-in of the platform's query helper, over the stand-in's store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Metadata;
import kd.bos.stub.Store;

public class QueryServiceHelper {
    /**
     * selectFields is ignored; the platform returns only the selected fields.
     */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(Metadata.entityType(entity));
        rows.addAll(Store.get().load(entity, filters, null));
        return rows;
    }
}
