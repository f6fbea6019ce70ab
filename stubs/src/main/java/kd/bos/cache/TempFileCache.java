/*
 * Host stand-in: the platform's temporary file cache, in memory; a saved file answers a relative
 * download link.
 */
package kd.bos.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDException;

public class TempFileCache {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /**
     * The timeout is ignored here, so files never expire, unlike the platform cache, which drops
     * them after it.
     */
    public String saveAsUrl(String name, InputStream in, int timeout) {
        String id = UUID.randomUUID().toString().replace("-", "");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            files.put(id, out.toByteArray());
        } catch (IOException e) {
            throw new KDException(e.getMessage());
        }
        return "tempfile/download.do?id=" + id + "&name=" + name;
    }
}
