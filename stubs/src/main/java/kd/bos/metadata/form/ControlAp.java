/*
 * Host stand-in: a control of form metadata, placed in its parent by id.
 */
package kd.bos.metadata.form;

public class ControlAp<T> {

    private final String id;
    private final String key;
    private final String name;
    private String parentId;

    public ControlAp(String id, String key, String name) {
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

    public ControlAp<T> setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }
}
