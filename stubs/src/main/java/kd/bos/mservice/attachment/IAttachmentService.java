/*
 * Host stand-in: the platform's attachment service.
 */
package kd.bos.mservice.attachment;

import java.util.Map;

public interface IAttachmentService {

    Map<String, Object> getAttachmentInfoById(AttachmentType type, Object id);
}
