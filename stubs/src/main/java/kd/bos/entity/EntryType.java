// Stand-in of the platform's entry type: the row type of an entry.
package kd.bos.entity;

public class EntryType extends EntityType {
    public EntryType(String name, String displayName) {
        super(name, displayName);
    }
}
