/*
 * Example Java-class case run without a form: ordered tests, the case parameters, a failing
 * assertion and an ignored test.
 */
package kd.bos.unittest.example;

import kd.bos.context.RequestContext;
import kd.bos.form.unittest.DisplayName;
import kd.bos.form.unittest.TestMethod;
import kd.bos.unittest.AbstractJUnitTestPlugIn;

import org.junit.Ignore;
import org.junit.Test;

public class SampleCase extends AbstractJUnitTestPlugIn {

    @Test
    @TestMethod(1)
    @DisplayName("读取用例参数")
    public void readParams() {
        // The runner's case parameters must map "user" to "tester".
        assertEquals("tester", getParams().get("user"));
    }

    @Test
    @TestMethod(2)
    @DisplayName("请求上下文")
    public void requestContext() {
        assertNotNull("请求上下文为空", RequestContext.get());
    }

    @Test
    @TestMethod(3)
    @DisplayName("失败的断言")
    public void failingAssertion() {
        assertTrue("数量应大于0", -1 > 0);
    }

    @Test
    @TestMethod(4)
    public void withoutAssertion() {
        // The result is discarded; this throws only if "user" is absent, and no assertion is
        // recorded.
        getParams().get("user").toString();
    }

    @Ignore
    @Test
    @TestMethod(5)
    public void ignored() {
        fail("不应执行");
    }
}
