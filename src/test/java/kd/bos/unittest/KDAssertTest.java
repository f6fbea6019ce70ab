/*
 * Checks KDAssert's assertions on JSON action lists and operation results. A helper runs each
 * failing check and returns its AssertionError message, so the expected text can be compared
 * exactly. The tests expect error actions, and notifications of a type other than 0, to fail. They
 * also expect the page-interaction variants to end the given plug-in when they fail, and any
 * passing check to raise KDBaseFrameworkMethod's static assert flag.
 */
package kd.bos.unittest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.unittest.framework.KDAssert;
import kd.bos.unittest.runners.model.KDBaseFrameworkMethod;

import org.junit.Test;

/**
 * J5: KDAssert's checks on action lists and operation results, branch by branch.
 */
public class KDAssertTest {

    private static final String ERROR = "[{\"a\":\"showErrMsg\",\"p\":[{\"errorTitle\":\"T\",\"errorInfo\":\"I\"}]}]";
    private static final String SAVED = "[{\"a\":\"ShowNotificationMsg\",\"p\":[{\"type\":0,\"content\":\"保存成功\"}]}]";
    private static final String WARNING = "[{\"a\":\"ShowNotificationMsg\",\"p\":[{\"type\":2,\"content\":\"C\"}]}]";

    /**
     * Returns the message of the AssertionError the check raises; a check that returns normally
     * makes fail() raise instead, so the null return is never reached.
     */
    private static String failure(Runnable check) {
        try {
            check.run();
        } catch (AssertionError e) {
            return e.getMessage();
        }
        fail("no failure");
        return null;
    }

    @Test
    public void actionChecksFailOnErrorsAndOnNotificationsOfAnotherType() {
        KDAssert.assertInvokeAction(SAVED);
        KDAssert.assertInvokeAction("[]");
        // An error action fails with its errorTitle and errorInfo joined by a comma.
        assertEquals("T,I", failure(() -> KDAssert.assertInvokeAction(ERROR)));
        // A notification of type 2 fails with its type and content, while SAVED, of type 0, passed
        // above.
        assertEquals("2,C", failure(() -> KDAssert.assertInvokeAction(WARNING)));
        KDAssert.assertInvokeActionWithMsg(WARNING, "X");
        // With a message given, a warning passes and an error's text gets that message between
        // title and info.
        assertEquals("T,X,I", failure(() -> KDAssert.assertInvokeActionWithMsg(ERROR, "X")));
    }

    @Test
    public void pageInteractionChecksEndThePluginOnFailure() {
        UnitTestHttpActionPlugin plugin = new UnitTestHttpActionPlugin();
        assertTrue(KDAssert.assertInvokeActionIngnoreMessage(WARNING, "pid", plugin, "{}"));
        assertTrue(KDAssert.assertInvokeActionWithMessage(SAVED, "pid", plugin, "{}"));
        assertTrue(KDAssert.assertInvokeActionWithMessage("[{\"a\":\"showMessage\",\"p\":[{\"msg\":\"导入成功\"}]}]", "pid", plugin, "{}"));
        assertFalse(plugin.isEnd());
        assertTrue(failure(() -> KDAssert.assertInvokeActionWithMessage(WARNING, "pid", plugin, "{}")).contains("2,C"));
        // Passing checks left the plug-in running; this failure must end it.
        assertTrue(plugin.isEnd());

        UnitTestHttpActionPlugin second = new UnitTestHttpActionPlugin();
        assertTrue(failure(() -> KDAssert.assertInvokeActionWithMessage("[{\"a\":\"showMessage\",\"p\":[{\"msg\":\"失败\"}]}]", "pid", second, "{}"))
                .contains("页面提示内容为:"));
        assertTrue(second.isEnd());

        UnitTestHttpActionPlugin third = new UnitTestHttpActionPlugin();
        // The failure text starts with the page id and the run parameters, each on its own line.
        assertEquals("当前pageId为pid\n当前执行参数为:{}\nT,I", failure(() -> KDAssert.assertInvokeActionIngnoreMessage(ERROR, "pid", third, "{}")));
        assertTrue(third.isEnd());
    }

    @Test
    public void operationCheckJoinsMessagesAndEveryCheckRaisesTheAssertFlag() {
        OperationResult result = new OperationResult();
        result.setMessage("M");
        result.addErrorInfo("A");
        result.addErrorInfo("B");
        // While the result is unsuccessful, the text after the full-width colon repeats M before
        // the error infos; once successful, only A and B follow.
        assertEquals("M：MAB", failure(() -> KDAssert.assertInvokeOperation(result)));
        result.setSuccess(true);
        assertEquals("M：AB", failure(() -> KDAssert.assertInvokeOperation(result)));
        assertTrue(failure(() -> KDAssert.successAssert("R", "P")).startsWith("执行成功\n当前执行参数为:P\n"));

        // The flag is static, so it is cleared before each check; a null operation result raises
        // no failure here.
        KDBaseFrameworkMethod.setAsserttype(false);
        KDAssert.assertInvokeOperation(null);
        assertTrue(KDBaseFrameworkMethod.getAsserttype());
        KDBaseFrameworkMethod.setAsserttype(false);
        KDAssert.assertEquals(1, 1);
        assertTrue(KDBaseFrameworkMethod.getAsserttype());
    }
}
