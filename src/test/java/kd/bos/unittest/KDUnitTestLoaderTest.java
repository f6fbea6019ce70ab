/*
 * Runs OrderedCase through KDUnitTestLoader the way the host does. The setup has a case map naming
 * the class and its plug-in type, runner parameters with the case parameters nested under param,
 * and a per-method timeout set by system property. A listener records start, end and failure
 * events and collects the results handed over when the run finishes. The assertions then check
 * order, names, assertion flags, failure text and the timeout.
 */
package kd.bos.unittest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.unittest.IKDListensToTestExecutions;
import kd.bos.form.unittest.IKDTestIdentifier;
import kd.bos.form.unittest.IKDTestReference;
import kd.bos.form.unittest.KDCase;
import kd.bos.form.unittest.KDCaseMethodResult;
import kd.bos.form.unittest.KDTestReferenceFailure;
import kd.bos.form.unittest.KDUnitTestRunner;
import kd.bos.unittest.cases.OrderedCase;
import kd.bos.unittest.runner.KDUnitTestLoader;

import org.junit.Test;

/**
 * J1: a Java-class case loaded and run the way the host does it.
 */
public class KDUnitTestLoaderTest {

    @Test
    public void javaClassCaseRunsInOrderWithParamsTimeoutAndResults() {
        Map<String, Object> caseMap = new HashMap<>();
        caseMap.put("clazz", OrderedCase.class);
        caseMap.put("type", KDCase.CasePluginType.javaclass);
        // The case parameters sit two levels down, under param and then casepluginparam;
        // OrderedCase.second expects k to map to v.
        Map<String, Object> param = new HashMap<>();
        param.put("casepluginparam", Collections.singletonMap("k", "v"));
        Map<String, Object> runnerParams = new HashMap<>();
        runnerParams.put("param", param);
        List<String> events = new ArrayList<>();
        List<KDCaseMethodResult> results = new ArrayList<>();

        // 500 ms is far below the 5000 ms that slow sleeps, and the property is cleared in finally
        // so it does not outlive this test.
        System.setProperty("unit_test_case_method_timeOut", "500");
        try {
            IKDTestReference[] refs = new KDUnitTestLoader().loadTests(Collections.singletonList(caseMap),
                    new KDUnitTestRunner(runnerParams, new RequestContext()));
            refs[0].run(new IKDListensToTestExecutions() {
                public void notifyTestStarted(IKDTestIdentifier test) {
                    events.add("start " + test.getName());
                }

                public void notifyTestEnded(IKDTestIdentifier test) {
                    events.add("end " + test.getName());
                }

                public void notifyTestFailed(KDTestReferenceFailure failure) {
                    // The status is trimmed before use; a failed test is expected to read %FAILED.
                    events.add(failure.getStatus().trim() + " " + failure.getTest().getName());
                }

                public void notifyRunFinished(List<KDCaseMethodResult> list) {
                    results.addAll(list);
                }
            });
        } finally {
            System.clearProperty("unit_test_case_method_timeOut");
        }

        List<String> order = new ArrayList<>();
        for (KDCaseMethodResult r : results) {
            order.add(r.getMethodName());
        }
        // The unannotated method comes first, then @TestMethod 1 to 4; the @Ignore method yields
        // no result.
        assertEquals("[unannotated, first, second, failing, slow]", order.toString());
        KDCaseMethodResult unannotated = results.get(0);
        assertTrue(unannotated.isCompleted());
        // It asserts nothing, so hasassert stays false, and without @DisplayName its name is the
        // class name.
        assertFalse(unannotated.isHasassert());
        assertEquals(OrderedCase.class.getName(), unannotated.getName());
        // first passes only when a RequestContext is set on the thread running it.
        assertTrue(results.get(1).getMessage(), results.get(1).isCompleted());
        KDCaseMethodResult second = results.get(2);
        assertTrue(second.getMessage(), second.isCompleted());
        assertEquals("第二", second.getName());
        assertTrue(second.isHasassert());
        assertTrue(second.getEndTime().getTime() >= second.getStartTime().getTime());
        KDCaseMethodResult failing = results.get(3);
        assertFalse(failing.isCompleted());
        assertTrue(failing.isHasassert());
        assertTrue(failing.getMessage(), failing.getMessage().contains("期望为真"));
        KDCaseMethodResult slow = results.get(4);
        assertFalse(slow.isCompleted());
        assertTrue(slow.getMessage(), slow.getMessage().contains("timed out after 500 milliseconds"));
        // Well under the 5000 ms sleep, so the method was stopped by the timeout.
        assertTrue(slow.getConsumeTime() < 4000);
        assertTrue(events.toString(), events.contains("%FAILED failing(" + OrderedCase.class.getName() + ")"));
        // The ignored method is still reported, as a start and an end under an '@Ignore: ' prefix.
        assertTrue(events.toString(), events.contains("start @Ignore: ignored(" + OrderedCase.class.getName() + ")"));
        assertTrue(events.toString(), events.contains("end @Ignore: ignored(" + OrderedCase.class.getName() + ")"));
    }
}
