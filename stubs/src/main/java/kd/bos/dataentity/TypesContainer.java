/*
 * Host stand-in: the platform's registry of loaded types; loads a class by name once and keeps it.
 */
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TypesContainer {

    private static final Map<String, Class<?>> TYPES = new ConcurrentHashMap<>();

    public static Class<?> getOrRegister(String name) {
        return TYPES.computeIfAbsent(name, n -> {
            try {
                return Class.forName(n, true, Thread.currentThread().getContextClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
        });
    }
}
