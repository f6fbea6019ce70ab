/*
 * Host stand-in: the platform's script engine, on Mozilla Rhino. One scope per executor; every
 * call enters a Rhino context on the calling thread, so the executor can be used from any thread.
 */
package kd.bos.script;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;

import kd.bos.exception.KDException;
import kd.bos.script.annotations.KSObject;

public class ScriptExecutor {

    private Consumer<ScriptExecutor> initializer;
    private ScriptableObject scope;

    public static ScriptExecutor create() {
        return new ScriptExecutor();
    }

    public void init(Consumer<ScriptExecutor> initializer) {
        this.initializer = initializer;
    }

    public void begin() {
        scope = inContext(cx -> cx.initStandardObjects());
        if (initializer != null) {
            initializer.accept(this);
        }
    }

    public void end() {
        scope = null;
    }

    /**
     * Reads the class-path conf (one class name a line, # for comments) and exposes each class as a
     * constructor under its KSObject name, else its simple name.
     */
    public void require(String conf) {
        try (InputStream in = ScriptExecutor.class.getResourceAsStream(conf)) {
            if (in == null) {
                throw new KDException("script module not found: " + conf);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                Class<?> cls = Class.forName(line);
                KSObject ks = cls.getAnnotation(KSObject.class);
                String name = ks != null && !ks.name().isEmpty() ? ks.name() : cls.getSimpleName();
                ScriptableObject.putProperty(scope, name, new JavaConstructor(cls));
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new KDException(e.toString());
        }
    }

    public void exec(String... scripts) {
        inContext(cx -> {
            for (String script : scripts) {
                if (script != null) {
                    cx.evaluateString(scope, script, "script", 1, null);
                }
            }
            return null;
        });
    }

    /**
     * The scope's variables, script-wrapped Java objects given as themselves.
     */
    public Map<String, Object> getContext() {
        Map<String, Object> context = new HashMap<>();
        for (Object id : scope.getIds()) {
            context.put(id.toString(), toJava(scope.get(id.toString(), scope)));
        }
        return context;
    }

    /**
     * Calls the function at a dotted name, e.g. "plugin.sort", with the object before the last dot
     * as this; script arrays come back as Object[].
     */
    public Object call(String name, Object... args) {
        return inContext(cx -> {
            int dot = name.lastIndexOf('.');
            Object owner = dot < 0 ? scope : cx.evaluateString(scope, name.substring(0, dot), "call", 1, null);
            Object fn = cx.evaluateString(scope, name, "call", 1, null);
            if (!(fn instanceof org.mozilla.javascript.Function)) {
                throw new KDException("not a script function: " + name);
            }
            Object[] jsArgs = new Object[args == null ? 0 : args.length];
            for (int i = 0; i < jsArgs.length; i++) {
                jsArgs[i] = Context.javaToJS(args[i], scope);
            }
            return toJava(((org.mozilla.javascript.Function) fn).call(cx, scope, (Scriptable) owner, jsArgs));
        });
    }

    private static Object toJava(Object value) {
        if (value instanceof Wrapper) {
            return ((Wrapper) value).unwrap();
        }
        if (value instanceof NativeArray) {
            NativeArray array = (NativeArray) value;
            Object[] result = new Object[(int) array.getLength()];
            for (int i = 0; i < result.length; i++) {
                result[i] = toJava(array.get(i, array));
            }
            return result;
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        return value instanceof Undefined ? null : value;
    }

    /**
     * A Java exception thrown inside the script reaches the caller as itself.
     */
    private static <T> T inContext(Function<Context, T> work) {
        Context cx = Context.enter();
        try {
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.setOptimizationLevel(-1);
            return work.apply(cx);
        } catch (WrappedException e) {
            throw ScriptExecutor.<RuntimeException>sneaky(e.getWrappedException());
        } finally {
            Context.exit();
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneaky(Throwable e) throws E {
        throw (E) e;
    }

    /**
     * Builds the Java object with the constructor of as many arguments as given; an object built
     * from a script object keeps that object as its prototype, so script members it lacks are
     * found there.
     */
    private static class JavaConstructor extends BaseFunction {

        private final Class<?> cls;

        JavaConstructor(Class<?> cls) {
            this.cls = cls;
        }

        @Override
        public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
            for (Constructor<?> c : cls.getConstructors()) {
                if (c.getParameterCount() == args.length) {
                    Object[] javaArgs = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        javaArgs[i] = Context.jsToJava(args[i], c.getParameterTypes()[i]);
                    }
                    try {
                        NativeJavaObject wrapper = new NativeJavaObject(getTopLevelScope(scope), c.newInstance(javaArgs), cls) {
                            @Override
                            public Object get(String name, Scriptable start) {
                                Object member = super.get(name, start);
                                return member == NOT_FOUND && getPrototype() != null ? getPrototype().get(name, start) : member;
                            }

                            @Override
                            public boolean has(String name, Scriptable start) {
                                return super.has(name, start) || getPrototype() != null && getPrototype().has(name, start);
                            }
                        };
                        if (args.length == 1 && args[0] instanceof NativeObject) {
                            wrapper.setPrototype((Scriptable) args[0]);
                        }
                        return wrapper;
                    } catch (ReflectiveOperationException e) {
                        throw Context.throwAsScriptRuntimeEx(e);
                    }
                }
            }
            throw new KDException("no constructor of " + cls.getName() + " takes " + args.length + " arguments");
        }
    }
}
