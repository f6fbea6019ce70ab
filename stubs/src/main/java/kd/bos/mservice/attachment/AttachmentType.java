/*
 * Host stand-in: the kinds of attachment the platform keeps.
 */
package kd.bos.mservice.attachment;

public enum AttachmentType {
    attachment, image;

    public static AttachmentType getTypeByValue(String value) {
        return valueOf(value);
    }
}
