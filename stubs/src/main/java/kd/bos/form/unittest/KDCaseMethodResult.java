/*
 * Host stand-in: the platform's record of one test method's result.
 */
package kd.bos.form.unittest;

import java.util.Date;

public class KDCaseMethodResult {

    private String methodName;
    private String name;
    private boolean completed;
    private String message;
    private boolean hasassert;
    private Date startTime;
    private Date endTime;

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isHasassert() {
        return hasassert;
    }

    public void setHasassert(boolean hasassert) {
        this.hasassert = hasassert;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Milliseconds from start to end; 0 while either is unset.
     */
    public long getConsumeTime() {
        if (startTime == null || endTime == null) {
            return 0;
        }
        return endTime.getTime() - startTime.getTime();
    }
}
