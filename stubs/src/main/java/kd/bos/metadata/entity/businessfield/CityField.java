/*
 * Host stand-in: a city field, a kind of base-data field.
 */
package kd.bos.metadata.entity.businessfield;

public class CityField extends BasedataField {

    public CityField(String id, String key, String name) {
        super(id, key, name);
    }
}
