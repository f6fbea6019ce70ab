/*
 * Host stand-in: the platform's metadata store, in memory: form and entity metadata by id and by
 * number.
 */
package kd.bos.metadata.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {

    private static final Map<String, Object> BY_ID = new ConcurrentHashMap<>();
    private static final Map<String, String> ID_BY_NUMBER = new ConcurrentHashMap<>();

    public static void save(FormMetadata form) {
        BY_ID.put(MetaCategory.Form + form.getId(), form);
        ID_BY_NUMBER.put(MetaCategory.Form + form.getNumber(), form.getId());
    }

    public static void save(EntityMetadata entity) {
        BY_ID.put(MetaCategory.Entity + entity.getId(), entity);
        ID_BY_NUMBER.put(MetaCategory.Entity + entity.getNumber(), entity.getId());
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        return number == null ? null : ID_BY_NUMBER.get(category + number);
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        return id == null ? null : BY_ID.get(category + id);
    }
}
