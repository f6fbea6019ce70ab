/*
 * Host stand-in: a failed test as the platform's runner receives it.
 */
package kd.bos.form.unittest;

public class KDTestReferenceFailure {

    private final IKDTestIdentifier test;
    private final String status;
    private final String trace;

    public KDTestReferenceFailure(IKDTestIdentifier test, String status, String trace) {
        this.test = test;
        this.status = status;
        this.trace = trace;
    }

    public IKDTestIdentifier getTest() {
        return test;
    }

    public String getStatus() {
        return status;
    }

    public String getTrace() {
        return trace;
    }
}
