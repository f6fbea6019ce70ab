/*
 * Host stand-in: a user field, a kind of base-data field.
 */
package kd.bos.metadata.entity.businessfield;

public class UserField extends BasedataField {

    public UserField(String id, String key, String name) {
        super(id, key, name);
    }
}
