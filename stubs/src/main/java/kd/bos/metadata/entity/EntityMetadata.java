/*
 * Host stand-in: an entity's metadata: its items in order, the first BaseEntity among them being
 * the root.
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class EntityMetadata {

    private final String id;
    private final String number;
    private final List<EntityItem<?>> items = new ArrayList<>();

    public EntityMetadata(String id, String number) {
        this.id = id;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }

    public EntityItem<?> getItemById(String itemId) {
        for (EntityItem<?> item : items) {
            if (item.getId().equals(itemId)) {
                return item;
            }
        }
        return null;
    }

    public BaseEntity getRootEntity() {
        for (EntityItem<?> item : items) {
            if (item instanceof BaseEntity) {
                return (BaseEntity) item;
            }
        }
        return null;
    }
}
