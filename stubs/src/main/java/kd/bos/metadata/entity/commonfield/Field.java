/*
 * Host stand-in: a field of an entity, with its default value and whether it must be filled.
 */
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class Field extends EntityItem<Object> {

    private Object defValue;
    private boolean mustInput;

    public Field(String id, String key, String name) {
        super(id, key, name);
    }

    public Object getDefValue() {
        return defValue;
    }

    public Field setDefValue(Object defValue) {
        this.defValue = defValue;
        return this;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public Field setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
        return this;
    }
}
