/*
 * Host stand-in: the modifier field, a kind of base-data field.
 */
package kd.bos.metadata.entity.businessfield;

public class ModifierField extends BasedataField {

    public ModifierField(String id, String key, String name) {
        super(id, key, name);
    }
}
