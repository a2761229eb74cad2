// Stand-in of the platform's entry property; its item type is the entry's row type.
package kd.bos.entity.property;

import kd.bos.entity.EntryType;

public class EntryProp extends FieldProp {
    private final EntryType itemType;

    public EntryProp(String name, String displayName, EntryType itemType) {
        super(name, "entry", displayName, null, null);
        this.itemType = itemType;
    }

    public EntryType getItemType() {
        return itemType;
    }
}
