/*
 * Host stand-in: opens a page: the show parameter's page id, else a new one, whose page cache
 * keeps the show parameter.
 */
package kd.bos.mvc;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.cache.PageCache;

public class FormConfigFactory {

    public static Map<String, Object> createConfig(FormShowParameter parameter) {
        String pageId = parameter.getPageId() != null ? parameter.getPageId() : UUID.randomUUID().toString().replace("-", "");
        PageCache cache = new PageCache(pageId);
        cache.put(FormShowParameter.class.getSimpleName(), SerializationUtils.toJsonString(parameter));
        cache.saveChanges();
        Map<String, Object> config = new HashMap<>();
        config.put("pageId", pageId);
        config.put("formId", parameter.getFormId());
        return config;
    }
}
