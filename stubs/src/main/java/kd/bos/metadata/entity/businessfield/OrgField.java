/*
 * Host stand-in: an organisation field, a kind of base-data field.
 */
package kd.bos.metadata.entity.businessfield;

public class OrgField extends BasedataField {

    public OrgField(String id, String key, String name) {
        super(id, key, name);
    }
}
