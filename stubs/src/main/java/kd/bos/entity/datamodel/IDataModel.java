/*
 * Host stand-in: a page's data model.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IDataModel {

    DynamicObjectType getDataEntityType();

    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    int getEntryRowCount(String entryKey);

    int createNewEntryRow(String entryKey);

    void updateCache();
}
