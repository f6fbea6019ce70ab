/*
 * Host stand-in: an entry nested in another entry.
 */
package kd.bos.metadata.entity;

public class SubEntryEntity extends EntryEntity {

    public SubEntryEntity(String id, String key, String name) {
        super(id, key, name);
    }
}
