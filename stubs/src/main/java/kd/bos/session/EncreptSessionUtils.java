/*
 * Host stand-in: adds the session's token to a link.
 */
package kd.bos.session;

import java.util.UUID;

public class EncreptSessionUtils {

    private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");

    public static String encryptSession(String url) {
        return url + (url.contains("?") ? "&" : "?") + "kdcs=" + TOKEN;
    }
}
