// Stand-in of the platform's entity type: a name, a display name and its properties by key.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldProp;

public class EntityType {
    private final String name;
    private final LocaleString displayName;
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public EntityType(String name, String displayName) {
        this.name = name;
        this.displayName = new LocaleString(displayName == null ? name : displayName);
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public Map<String, IDataEntityProperty> getProperties() {
        return properties;
    }

    public void addProperty(FieldProp prop) {
        properties.put(prop.getName(), prop);
    }

    /** The property of that key, its case ignored; null when the type has none. */
    public FieldProp findProperty(String key) {
        if (key == null) {
            return null;
        }
        IDataEntityProperty prop = properties.get(key);
        if (prop == null) {
            for (IDataEntityProperty p : properties.values()) {
                if (p.getName().equalsIgnoreCase(key)) {
                    prop = p;
                }
            }
        }
        return (FieldProp) prop;
    }
}
