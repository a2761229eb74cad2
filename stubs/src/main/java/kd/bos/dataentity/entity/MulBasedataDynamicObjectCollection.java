// Stand-in of the platform's multi-basedata value: rows that carry the referenced object in fbasedataid.
package kd.bos.dataentity.entity;

import kd.bos.entity.EntityType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    public MulBasedataDynamicObjectCollection(EntityType rowType) {
        super(rowType);
    }
}
