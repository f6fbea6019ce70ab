/*
 * Host stand-in: the platform's address, a setting (domain.contextUrl) on this machine.
 */
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080/ierp");
    }
}
