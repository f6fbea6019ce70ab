/*
 * Request for one test class: its runner is the one JUnit's default builders choose, so
 * @RunWith is honoured, and a suite() method is used unless the request was made without it.
 */
package kd.bos.unittest.framework;

import org.junit.internal.builders.AllDefaultPossibilitiesBuilder;
import org.junit.runner.Runner;

public class KDClassRequest extends KDRequest {

    private final Class<?> fTestClass;
    private final boolean fCanUseSuiteMethod;

    public KDClassRequest(Class<?> testClass) {
        this(testClass, true);
    }

    public KDClassRequest(Class<?> testClass, boolean canUseSuiteMethod) {
        fTestClass = testClass;
        fCanUseSuiteMethod = canUseSuiteMethod;
    }

    @Override
    public Runner getRunner() {
        return new AllDefaultPossibilitiesBuilder(fCanUseSuiteMethod).safeRunnerForClass(fTestClass);
    }
}
