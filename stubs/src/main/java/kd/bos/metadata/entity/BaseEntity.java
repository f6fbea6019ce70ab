/*
 * Host stand-in: the root entity of a base-data form, with its operations.
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.operation.Operation;

public class BaseEntity extends EntityItem<Object> {

    private final List<Operation> operations = new ArrayList<>();

    public BaseEntity(String id, String key, String name) {
        super(id, key, name);
    }

    public List<Operation> getOperations() {
        return operations;
    }
}
