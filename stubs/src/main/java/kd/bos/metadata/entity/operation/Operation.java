/*
 * Host stand-in: an operation of an entity: key, name, type and permission item.
 */
package kd.bos.metadata.entity.operation;

public class Operation {

    private final String key;
    private final String name;
    private final String operationType;
    private final String permissionItemId;

    public Operation(String key, String name, String operationType, String permissionItemId) {
        this.key = key;
        this.name = name;
        this.operationType = operationType;
        this.permissionItemId = permissionItemId;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getOperationType() {
        return operationType;
    }

    public String getPermissionItemId() {
        return permissionItemId;
    }
}
