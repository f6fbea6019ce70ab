/*
 * Host stand-in: one error found while building runtime metadata.
 */
package kd.bos.metadata.exception;

public class ErrorInfo {

    private final String type;
    private final String error;

    public ErrorInfo(String type, String error) {
        this.type = type;
        this.error = error;
    }

    public String getType() {
        return type;
    }

    public String getError() {
        return error;
    }
}
