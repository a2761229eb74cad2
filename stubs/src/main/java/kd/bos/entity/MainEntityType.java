// Stand-in of the platform's main entity type (a bill, a basedata or a form's data).
package kd.bos.entity;

public class MainEntityType extends EntityType {
    public MainEntityType(String name, String displayName) {
        super(name, displayName);
    }
}
