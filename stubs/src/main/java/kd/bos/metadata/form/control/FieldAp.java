/*
 * Host stand-in: a field control, bound to an entity field by its id.
 */
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<Object> {

    private final String fieldId;

    public FieldAp(String id, String key, String name, String fieldId) {
        super(id, key, name);
        this.fieldId = fieldId;
    }

    public String getFieldId() {
        return fieldId;
    }
}
