// Stand-in of the platform's row collection: rows of one type, numbered by seq from 1.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.EntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final EntityType rowType;

    public DynamicObjectCollection(EntityType rowType) {
        this.rowType = rowType;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowType);
        add(row);
        renumber();
        return row;
    }

    /** Gives each row its seq again, from 1, after rows come or go. */
    public void renumber() {
        for (int i = 0; i < size(); i++) {
            if (get(i).containsProperty("seq")) {
                get(i).set("seq", i + 1);
            }
        }
    }

    DynamicObjectCollection emptyCopy() {
        return this instanceof MulBasedataDynamicObjectCollection ? new MulBasedataDynamicObjectCollection(rowType) : new DynamicObjectCollection(rowType);
    }
}
