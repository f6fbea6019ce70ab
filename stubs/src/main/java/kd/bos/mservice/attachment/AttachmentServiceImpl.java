/*
 * Host stand-in: attachments the host registered, by type and id: the file service path and the
 * file name.
 */
package kd.bos.mservice.attachment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDException;

public class AttachmentServiceImpl implements IAttachmentService {

    private static final Map<String, Map<String, Object>> ATTACHMENTS = new ConcurrentHashMap<>();

    public static void putAttachment(AttachmentType type, String id, String path, String fileName) {
        Map<String, Object> info = new HashMap<>();
        info.put("path", path);
        info.put("fileName", fileName);
        ATTACHMENTS.put(type + ":" + id, info);
    }

    @Override
    public Map<String, Object> getAttachmentInfoById(AttachmentType type, Object id) {
        Map<String, Object> info = ATTACHMENTS.get(type + ":" + id);
        if (info == null) {
            throw new KDException("attachment not found: " + type + ":" + id);
        }
        return info;
    }
}
