/*
 * Host stand-in: an in-memory data model built from entity metadata: header fields take their
 * defaults, entries start with no rows and a new row takes its fields' defaults.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.commonfield.Field;

public class FormDataModel implements IDataModel {

    private final DynamicObjectType type = new DynamicObjectType();
    private final Map<String, Object> header = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> entries = new HashMap<>();
    private final Map<String, String> entryOfField = new HashMap<>();
    private int cacheUpdates;

    public FormDataModel(EntityMetadata entity) {
        Map<String, DynamicObjectType> entryTypes = new HashMap<>();
        for (EntityItem<?> item : entity.getItems()) {
            if (item instanceof EntryEntity) {
                DynamicObjectType rowType = new DynamicObjectType();
                entryTypes.put(item.getId(), rowType);
                type.addProperty(new EntryProp(item.getKey(), rowType));
                entries.put(item.getKey(), new ArrayList<>());
            }
        }
        for (EntityItem<?> item : entity.getItems()) {
            if (!(item instanceof Field)) {
                continue;
            }
            DynamicProperty property = new DynamicProperty(item.getKey(), ((Field) item).getDefValue());
            DynamicObjectType rowType = entryTypes.get(item.getParentId());
            if (rowType != null) {
                rowType.addProperty(property);
                entryOfField.put(item.getKey(), entity.getItemById(item.getParentId()).getKey());
            } else {
                type.addProperty(property);
                header.put(item.getKey(), property.getDefaultValue());
            }
        }
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return type;
    }

    @Override
    public Object getValue(String key) {
        return header.get(key);
    }

    /**
     * A header field ignores the row; an entry field reads the row's value, an entry key the row
     * itself; a missing row reads null.
     */
    @Override
    public Object getValue(String key, int row) {
        String entryKey = entryOfField.containsKey(key) ? entryOfField.get(key) : key;
        List<Map<String, Object>> rows = entries.get(entryKey);
        if (rows == null) {
            return header.get(key);
        }
        if (row < 0 || row >= rows.size()) {
            return null;
        }
        return entryKey.equals(key) ? rows.get(row) : rows.get(row).get(key);
    }

    /**
     * Any key, an entry field's included, goes into the header map, and no change event runs,
     * unlike the platform's model, which raises property-changed events to plug-ins when a value
     * is set.
     */
    @Override
    public void setValue(String key, Object value) {
        header.put(key, value);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        List<Map<String, Object>> rows = entries.get(entryKey);
        return rows == null ? 0 : rows.size();
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        Map<String, Object> row = new HashMap<>();
        for (IDataEntityProperty p : ((EntryProp) type.getProperty(entryKey)).getDynamicCollectionItemPropertyType().getProperties()) {
            row.put(p.getName(), ((DynamicProperty) p).getDefaultValue());
        }
        entries.get(entryKey).add(row);
        return entries.get(entryKey).size() - 1;
    }

    /**
     * The model lives in memory, so there is nothing to push; the count shows it was asked.
     */
    @Override
    public void updateCache() {
        cacheUpdates++;
    }

    public int getCacheUpdates() {
        return cacheUpdates;
    }
}
