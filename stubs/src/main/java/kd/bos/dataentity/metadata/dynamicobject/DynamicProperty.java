/*
 * Host stand-in: a runtime property with its name and default value.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final Object defaultValue;

    public DynamicProperty(String name, Object defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return name;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
