/*
 * Wraps another KDRequest together with a Description comparator; getRunner returns the runner of
 * the wrapped request, sorted with that comparator.
 */
package kd.bos.unittest.framework;

import java.util.Comparator;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.manipulation.Sorter;

public class KDSortingRequest extends KDRequest{
	
    private final KDRequest fRequest;
    private final Comparator<Description> fComparator;

    public KDSortingRequest(KDRequest request, Comparator<Description> comparator) {
        fRequest = request;
        fComparator = comparator;
    }

    @Override
    public Runner getRunner() {
        Runner runner = fRequest.getRunner();
        new Sorter(fComparator).apply(runner);
        return runner;
    }
}
