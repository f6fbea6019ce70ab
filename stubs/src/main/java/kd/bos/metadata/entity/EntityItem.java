/*
 * Host stand-in: an item of entity metadata (entity, entry or field).
 */
package kd.bos.metadata.entity;

public class EntityItem<T> {

    private final String id;
    private final String key;
    private final String name;
    private String parentId;

    public EntityItem(String id, String key, String name) {
        this.id = id;
        this.key = key;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public EntityItem<T> setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }
}
