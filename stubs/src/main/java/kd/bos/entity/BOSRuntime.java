/*
 * Host stand-in: the platform's runtime version, a setting.
 */
package kd.bos.entity;

public class BOSRuntime {

    public static String getVersion() {
        return System.getProperty("bos.version", "1.0");
    }
}
