/*
 * Host stand-in: the creator field, a kind of base-data field.
 */
package kd.bos.metadata.entity.businessfield;

public class CreaterField extends BasedataField {

    public CreaterField(String id, String key, String name) {
        super(id, key, name);
    }
}
