/*
 * Host stand-in: the platform's resource lookup; it answers the given text, formatted with the
 * arguments when there are any.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return String.format(text, args);
    }
}
