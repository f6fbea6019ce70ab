/*
 * Host stand-in: the platform's receiver of test execution events and of the run's results.
 */
package kd.bos.form.unittest;

import java.util.List;

public interface IKDListensToTestExecutions {

    void notifyTestStarted(IKDTestIdentifier test);

    void notifyTestEnded(IKDTestIdentifier test);

    void notifyTestFailed(KDTestReferenceFailure failure);

    void notifyRunFinished(List<KDCaseMethodResult> results);
}
