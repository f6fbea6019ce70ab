/*
 * Builds one KDCaseMethodResult per executed test and forwards start, failure, end and
 * run-finished events to the IKDListensToTestExecutions passed to the constructor. testStarted
 * opens the current result in the shared methodResult field, testFailure changes its completion
 * flag and message, and testFinished stamps the end time and appends it to lstCaseResult;
 * testRunFinished then hands over the whole list. Because one field holds the open result, tests
 * must be reported one at a time in started, failure, finished order. A failure that arrives while
 * no result is open is recorded at once as its own failed entry.
 */
package kd.bos.unittest.runner;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.unittest.DisplayName;
import kd.bos.form.unittest.IKDListensToTestExecutions;
import kd.bos.form.unittest.IKDTestIdentifier;
import kd.bos.form.unittest.KDCaseMethodResult;
import kd.bos.form.unittest.KDTestReferenceFailure;
import kd.bos.unittest.KDUnitTestScriptPlugIn;
import kd.bos.unittest.UnitTestHttpActionPlugin;
import kd.bos.unittest.rules.KDFailOnTimeout;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

public class KDUnitTestListener extends RunListener {
	
	@Override
	public void testRunStarted(Description description) throws Exception {
		super.testRunStarted(description);
	}
	public static final String BOS_UNITTEST_PLUGIN = "bos-unittest-plugin";
	public static final String KD_UNIT_TEST_LISTENER_2 = "KDUnitTestListener_2";
	
	/**
	 * Result of the test now running; null means no test is open, because it is cleared once it
	 * has been added to lstCaseResult.
	 */
	private KDCaseMethodResult methodResult;
	/**
	 * Results in the order they were closed, passed to the notified object when the run ends.
	 */
	private List<KDCaseMethodResult> lstCaseResult = new ArrayList<KDCaseMethodResult>();
	private final IKDListensToTestExecutions fNotified;

	public KDUnitTestListener(IKDListensToTestExecutions notified) {
		fNotified = notified;
	}
	
	@Override
	public void testRunFinished(Result result) throws Exception {
		super.testRunFinished(result);
		fNotified.notifyRunFinished(lstCaseResult);
	}
	
	/**
	 * Every result starts as completed with the success text (key KDUnitTestListener_0); failures
	 * overwrite these values later. The start time is taken here, so elapsed time runs from
	 * testStarted.
	 */
	private void initialMethodResult(Description plan){
		 methodResult = new KDCaseMethodResult();
		methodResult.setCompleted(true);
		methodResult.setMessage(ResManager.loadKDString("执行成功", "KDUnitTestListener_0",BOS_UNITTEST_PLUGIN));

		String strDisName = "";
		String strMethodName = plan.getMethodName();
		//脚本用例使用
		if (plan.getTestClass().isAssignableFrom(KDUnitTestScriptPlugIn.class)) {
			// When the test class is KDUnitTestScriptPlugIn or one of its supertypes, the method
			// name packs "method,display" together, so "m1,Login" gives method m1 and name Login.
			// The name must contain a comma, or arrayInfo[1] throws
			// ArrayIndexOutOfBoundsException; any text after a second comma is dropped.
			String[] arrayInfo = strMethodName.split(",");
			strMethodName = arrayInfo[0];
			strDisName = arrayInfo[1];
		}else if (plan.getTestClass().isAssignableFrom(UnitTestHttpActionPlugin.class)) {
			String[] arrayInfo = strMethodName.split(",");
			strMethodName = arrayInfo[0];
			strDisName = arrayInfo[1];
		}else{
			// Plain test classes take their name from @DisplayName, or fall back to the class
			// name.
			DisplayName disName = plan.getAnnotation(DisplayName.class);
			if (disName != null){
				strDisName = disName.value();
			}else{
				strDisName = plan.getClassName(); 
			}
		}
		methodResult.setMethodName(strMethodName);
		methodResult.setName(strDisName);
		methodResult.setStartTime(new Date());
	}

	public void testStarted(Description plan) throws Exception {
		// The result is built before notifying, so a failure reported during the test finds it
		// open.
		initialMethodResult(plan);
		fNotified.notifyTestStarted(getIdentifier(plan, false, false));
	}

	public void testFailure(Failure failure) throws Exception {
		testFailure(failure, false);
	}

	public void testAssumptionFailure(Failure failure) {
		testFailure(failure, true);
	}

	private void testFailure(Failure failure, boolean assumptionFailed) {
		IKDTestIdentifier identifier = getIdentifier(failure.getDescription(), false, assumptionFailed);
		KDTestReferenceFailure testReferenceFailure;
		try {
			Throwable exception = failure.getException();
			// Assumption failures and AssertionError are reported as "%FAILED ", and any other
			// exception as "%ERROR  ". Both strings are padded to eight characters.
			String status = (assumptionFailed || (exception instanceof AssertionError)) ? ("%FAILED ") : ("%ERROR  ");
			testReferenceFailure = new KDTestReferenceFailure(identifier, status, failure.getTrace());
		} catch (RuntimeException e) {
			StringWriter stringWriter = new StringWriter();
			e.printStackTrace(new PrintWriter(stringWriter));
			testReferenceFailure = new KDTestReferenceFailure(identifier, "%FAILED ",
					stringWriter.getBuffer().toString());
		}
		fNotified.notifyTestFailed(testReferenceFailure);
		// No open result: the entry is built, marked failed, closed and stored here rather than in
		// testFinished.
		if (methodResult == null){
			initialMethodResult(failure.getDescription());
			methodResult.setCompleted(false);
			methodResult.setMessage(failure.getTrace());
			methodResult.setEndTime(new Date());
			lstCaseResult.add(methodResult);
			methodResult = null;
		}else{
			// The message is checked against localized marker texts in a fixed order. The
			// KDUnitTestListener_1 marker means failure with the message itself. The
			// KDUnitTestListener_2 marker only sets that text, which leaves the completed flag
			// true and later makes testFinished skip the entry. The success marker keeps the test
			// completed.
			if (failure.getMessage() != null){
				if (failure.getMessage().contains(ResManager.loadKDString("断言匹配模式", "KDUnitTestListener_1",
						BOS_UNITTEST_PLUGIN))){
					methodResult.setCompleted(false);
					methodResult.setMessage(failure.getMessage());
				}else if(failure.getMessage().contains(ResManager.loadKDString("前面执行失败", KD_UNIT_TEST_LISTENER_2,
						BOS_UNITTEST_PLUGIN))){
					methodResult.setMessage(ResManager.loadKDString("前面执行失败", KD_UNIT_TEST_LISTENER_2,
							BOS_UNITTEST_PLUGIN));
				}else if (failure.getMessage().contains(ResManager.loadKDString("执行成功", "KDUnitTestListener_0",
						BOS_UNITTEST_PLUGIN))){
					methodResult.setCompleted(true);
					methodResult.setMessage(failure.getMessage());
				}else{
					// Any other message counts as a failure with the full trace.
					methodResult.setCompleted(false);
					methodResult.setMessage(failure.getTrace());
				}
			}else{
				methodResult.setCompleted(false);
				methodResult.setMessage(failure.getTrace());
			}
		}
	}

	/**
	 * Ignored tests never pass through testStarted, so no result is created or stored; only the
	 * notified object sees them, as a start and end pair.
	 */
	public void testIgnored(Description plan) throws Exception {
		IKDTestIdentifier identifier = getIdentifier(plan, true, false);
		fNotified.notifyTestStarted(identifier);
		fNotified.notifyTestEnded(identifier);
	}

	public void testFinished(Description plan) throws Exception {
		// This method expects testStarted to have opened methodResult. If the message is the
		// KDUnitTestListener_2 text, the test is neither reported as ended nor stored, and the
		// field stays set until the next testStarted replaces it.
		if (!(methodResult.getMessage().equals(ResManager.loadKDString("前面执行失败", KD_UNIT_TEST_LISTENER_2,
				BOS_UNITTEST_PLUGIN) ))){
			fNotified.notifyTestEnded(getIdentifier(plan, false, false));
			methodResult.setEndTime(new Date());
			methodResult.getConsumeTime();
			// The assert flag is the finishing test's own, read once on the runner's thread.
			methodResult.setHasassert(KDFailOnTimeout.getAsserttype());
			lstCaseResult.add(methodResult);
			methodResult = null;
		}
	}

	private IKDTestIdentifier getIdentifier(Description plan, boolean ignored, boolean assumptionFailed) {
		// The ignored check comes before the assumption check, so an ignored test always gets the
		// "@Ignore: " prefix.
		if (ignored) {
			return new IgnoredTestIdentifier(plan); 
		} else if (assumptionFailed) {
			return new AssumptionFailedTestIdentifier(plan);
		} else {
			return new KDTestIdentifier(plan);
		}
	}

	/**
	 * These subclasses add a prefix to the name so receivers can tell the variants apart; a null
	 * name stays null.
	 */
	private static class AssumptionFailedTestIdentifier extends KDTestIdentifier {

		public AssumptionFailedTestIdentifier(Description description) {
			super(description);
		}
		@Override
		public String getName() {
			String name = super.getName();
			if (name != null) {
				return "@AssumptionFailure: " + name;
			}
			return null;

		}
	}

	private static class IgnoredTestIdentifier extends KDTestIdentifier {
		public IgnoredTestIdentifier(Description description) {
			super(description);
		}
		@Override
		public String getName() {
			String name = super.getName();
			if (name != null) {
				return "@Ignore: " + name;
			}
			return null;
		}
	}

}
