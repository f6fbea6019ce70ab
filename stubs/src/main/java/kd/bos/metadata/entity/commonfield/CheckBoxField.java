/*
 * Host stand-in: a check box field.
 */
package kd.bos.metadata.entity.commonfield;

public class CheckBoxField extends Field {

    public CheckBoxField(String id, String key, String name) {
        super(id, key, name);
    }
}
