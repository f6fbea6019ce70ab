/*
 * Host stand-in: an entry (row collection) of an entity.
 */
package kd.bos.metadata.entity;

public class EntryEntity extends EntityItem<Object> {

    public EntryEntity(String id, String key, String name) {
        super(id, key, name);
    }
}
