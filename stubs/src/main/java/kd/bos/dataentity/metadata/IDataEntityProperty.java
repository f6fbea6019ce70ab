/*
 * Host stand-in: a property of a runtime data entity type.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
