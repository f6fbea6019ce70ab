/*
 * Host stand-in: the root entity of a bill form.
 */
package kd.bos.metadata.entity;

public class BillEntity extends BaseEntity {

    public BillEntity(String id, String key, String name) {
        super(id, key, name);
    }
}
