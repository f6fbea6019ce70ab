/*
 * Host stand-in: a runtime data entity type: its properties by name, in order.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType {

    private final List<IDataEntityProperty> properties = new ArrayList<>();

    public void addProperty(DynamicProperty property) {
        properties.add(property);
    }

    public List<IDataEntityProperty> getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        for (IDataEntityProperty p : properties) {
            if (p.getName().equals(name)) {
                return (DynamicProperty) p;
            }
        }
        return null;
    }
}
