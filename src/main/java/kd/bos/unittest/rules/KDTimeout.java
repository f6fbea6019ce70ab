/*
 * JUnit rule that wraps every test statement in a KDFailOnTimeout, using the fixed millisecond
 * limit given to the constructor.
 */
package kd.bos.unittest.rules;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

public class KDTimeout implements TestRule {
	private final long fMillis;

	public KDTimeout(long millis) {
		fMillis = millis;
	}

	@Override
	public Statement apply(Statement base, Description description) {
		return new KDFailOnTimeout(base, fMillis);
	}

}
