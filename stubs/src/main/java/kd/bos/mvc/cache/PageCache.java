/*
 * Host stand-in: a page's cache, held in memory by page id; changes are seen by other PageCache
 * objects of that page once saved.
 */
package kd.bos.mvc.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {

    private static final Map<String, Map<String, String>> STORE = new ConcurrentHashMap<>();

    private final String pageId;
    private final Map<String, String> changes = new HashMap<>();

    public PageCache(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public String get(String key) {
        if (changes.containsKey(key)) {
            return changes.get(key);
        }
        Map<String, String> saved = STORE.get(pageId);
        return saved == null ? null : saved.get(key);
    }

    @Override
    public void put(String key, String value) {
        changes.put(key, value);
    }

    @Override
    public void saveChanges() {
        STORE.computeIfAbsent(pageId, p -> new ConcurrentHashMap<>()).putAll(changes);
        changes.clear();
    }
}
