/*
 * Runs the test statement in a thread of its own and fails it when it runs past the limit. The
 * assert flag that the test's thread raised is kept in static state for the listener.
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

	private static volatile boolean asserttype = false;

	private final Statement fOriginalStatement;
	private final long fTimeout;

	public KDFailOnTimeout(Statement originalStatement, long millis) {
		fOriginalStatement = originalStatement;
		fTimeout = millis;
	}

	/**
	 * Whether the last test that ran through this statement used an assertion.
	 */
	public static boolean getAsserttype() {
		return asserttype;
	}

	@Override
	public void evaluate() throws Throwable {
		asserttype = false;
		FutureTask<Throwable> task = new FutureTask<>(() -> {
			try {
				fOriginalStatement.evaluate();
				return null;
			} catch (Throwable e) {
				return e;
			} finally {
				asserttype = KDBaseFrameworkMethod.getAsserttype();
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
		if (failure != null) {
			throw failure;
		}
	}
}
