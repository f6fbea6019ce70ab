/*
 * Host stand-in: the platform's JSON serializer, on fastjson. JSON objects come back as HashMaps
 * and arrays as ArrayLists, at every depth, when no bean class is asked for.
 */
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class SerializationUtils {

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String json, Class<T> cls) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        Object value = JSON.parse(json);
        Object plain = plain(value);
        if (cls.isInstance(plain)) {
            return (T) plain;
        }
        return JSON.toJavaObject((JSON) value, cls);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> cls) {
        return JSON.parseArray(json, cls);
    }

    private static Object plain(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> e : ((JSONObject) value).entrySet()) {
                map.put(e.getKey(), plain(e.getValue()));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (Object o : (JSONArray) value) {
                list.add(plain(o));
            }
            return list;
        }
        return value;
    }
}
