// Stand-in of the platform's ORM: new data objects of a stored entity.
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Metadata;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(Metadata.entityType(entity));
    }
}
