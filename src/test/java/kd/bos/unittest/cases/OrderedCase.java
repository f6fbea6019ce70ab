/*
 * Sample Java-class case for the loader's tests: order, parameters, timeout, assertions, ignore.
 */
package kd.bos.unittest.cases;

import kd.bos.context.RequestContext;
import kd.bos.form.unittest.DisplayName;
import kd.bos.form.unittest.TestMethod;
import kd.bos.unittest.AbstractJUnitTestPlugIn;

import org.junit.Ignore;
import org.junit.Test;

public class OrderedCase extends AbstractJUnitTestPlugIn {

    @Test
    @TestMethod(2)
    @DisplayName("第二")
    public void second() {
        // Reads the case parameters the runner was given.
        assertEquals("v", getParams().get("k"));
    }

    @Test
    @TestMethod(1)
    public void first() {
        // Fails unless a RequestContext is set on the thread running this method.
        if (RequestContext.get() == null) {
            throw new IllegalStateException("no request context");
        }
    }

    @Test
    public void unannotated() {
    }

    @Test
    @TestMethod(3)
    public void failing() {
        assertTrue("期望为真", false);
    }

    @Test
    @TestMethod(4)
    public void slow() throws InterruptedException {
        // Sleeps longer than the loader test's 500 ms timeout.
        Thread.sleep(5000);
    }

    /**
     * Ignored, so it never runs, though listeners still see it start and end.
     */
    @Ignore
    @Test
    @TestMethod(5)
    public void ignored() {
    }
}
