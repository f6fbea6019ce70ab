/*
 * Host stand-in: the platform's request context, one per thread.
 */
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private final String userAgent = "Mozilla/5.0";

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext rc) {
        CURRENT.set(rc);
    }

    public String getUserAgent() {
        return userAgent;
    }
}
