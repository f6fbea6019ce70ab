/*
 * One loaded test class for the host: runs its runner with a notifier that reports to a
 * KDUnitTestListener, which hands the results to the host when the run finishes.
 */
package kd.bos.unittest.runner;

import kd.bos.form.unittest.IKDListensToTestExecutions;
import kd.bos.form.unittest.IKDTestReference;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;

public class KDUnitTestReference implements IKDTestReference {

	private final Runner fRunner;
	private final Description fDescription;

	public KDUnitTestReference(Runner runner, Description description) {
		fRunner = runner;
		fDescription = description;
	}

	@Override
	public void run(IKDListensToTestExecutions execution) {
		RunNotifier notifier = new RunNotifier();
		Result result = new Result();
		notifier.addListener(result.createListener());
		notifier.addListener(new KDUnitTestListener(execution));
		notifier.fireTestRunStarted(fDescription);
		fRunner.run(notifier);
		notifier.fireTestRunFinished(result);
	}
}
