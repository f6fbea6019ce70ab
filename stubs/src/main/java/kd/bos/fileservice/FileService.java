/*
 * Host stand-in: the platform's attachment file service, keeping files under a local folder (the
 * setting bos.fileservice.dir, by default a folder in the temporary directory).
 */
package kd.bos.fileservice;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.exception.KDException;

public class FileService {

    private final File root = new File(System.getProperty("bos.fileservice.dir",
            new File(System.getProperty("java.io.tmpdir"), "bos-fileservice").getPath()));

    private File file(String path) {
        return new File(root, path);
    }

    /**
     * Stores the item under its path and answers that path; an existing file is refused.
     */
    public String upload(FileItem item) {
        File target = file(item.getPath());
        if (target.exists()) {
            throw new KDException("file is already exist: " + item.getPath());
        }
        try {
            target.getParentFile().mkdirs();
            Files.copy(item.getInputStream(), target.toPath());
        } catch (IOException | NullPointerException e) {
            throw new KDException("upload failed: " + item.getPath());
        }
        return item.getPath();
    }

    public void download(String path, OutputStream out, String userAgent) {
        File source = file(path);
        if (!source.isFile()) {
            throw new KDException("file not found: " + path);
        }
        try {
            Files.copy(source.toPath(), out);
        } catch (IOException e) {
            throw new KDException(e.getMessage());
        }
    }

    /**
     * A new list each call, from the setting bos.fileservice.forbidden (comma-separated).
     */
    public List<String> getForbiddenExtensions() {
        return new ArrayList<>(Arrays.asList(System.getProperty("bos.fileservice.forbidden", "exe,bat").split(",")));
    }

    /**
     * In bytes, from the setting bos.fileservice.maxsize (10 MB by default).
     */
    public int getMaxUploadSize() {
        return Integer.parseInt(System.getProperty("bos.fileservice.maxsize", String.valueOf(10 * 1024 * 1024)));
    }
}
