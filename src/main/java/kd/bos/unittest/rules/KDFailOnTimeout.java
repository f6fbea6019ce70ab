/*
 * Runs the test statement in a thread of its own and fails it when it runs past the limit. The
 * assert flag that the test's thread raised is handed to the calling thread, where the listener
 * reads it once the test finishes.
 */
package kd.bos.unittest.rules;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kd.bos.unittest.runners.model.KDBaseFrameworkMethod;

import org.junit.runners.model.Statement;
import org.junit.runners.model.TestTimedOutException;

public class KDFailOnTimeout extends Statement {

	private final Statement fOriginalStatement;
	private final long fTimeout;

	public KDFailOnTimeout(Statement originalStatement, long millis) {
		fOriginalStatement = originalStatement;
		fTimeout = millis;
	}

	/**
	 * Whether the test that just finished on this thread used an assertion: the flag its statement
	 * took from the test's thread, or the one a test run on this thread raised. Reading clears it.
	 */
	public static boolean getAsserttype() {
		boolean asserttype = KDBaseFrameworkMethod.getAsserttype();
		KDBaseFrameworkMethod.setAsserttype(false);
		return asserttype;
	}

	@Override
	public void evaluate() throws Throwable {
		boolean[] asserttype = new boolean[1];
		FutureTask<Throwable> task = new FutureTask<>(() -> {
			try {
				fOriginalStatement.evaluate();
				return null;
			} catch (Throwable e) {
				return e;
			} finally {
				asserttype[0] = KDBaseFrameworkMethod.getAsserttype();
			}
		});
		Thread thread = new Thread(task, "Time-limited test");
		thread.setDaemon(true);
		thread.start();
		Throwable failure;
		try {
			failure = task.get(fTimeout, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			thread.interrupt();
			failure = new TestTimedOutException(fTimeout, TimeUnit.MILLISECONDS);
		} catch (ExecutionException e) {
			failure = e.getCause();
		}
		KDBaseFrameworkMethod.setAsserttype(asserttype[0]);
		if (failure != null) {
			throw failure;
		}
	}
}
