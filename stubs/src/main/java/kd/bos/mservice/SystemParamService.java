/*
 * Host stand-in: the platform's system parameters; the host sets the public ones.
 */
package kd.bos.mservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemParamService {

    private static final Map<String, Object> PUBLIC_PARAMETERS = new ConcurrentHashMap<>();

    public static void setPublicParameter(String key, Object value) {
        if (value == null) {
            PUBLIC_PARAMETERS.remove(key);
        } else {
            PUBLIC_PARAMETERS.put(key, value);
        }
    }

    public Object loadPublicParameterFromCache(String key) {
        return PUBLIC_PARAMETERS.get(key);
    }
}
