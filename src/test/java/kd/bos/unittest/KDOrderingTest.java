/*
 * Checks the two Description comparators and KDRequest. KDSorter reads @TestMethod from the
 * annotations each description carries: unannotated methods sort first, then by ascending value.
 * Two descriptions of the script or HTTP plug-in classes compare equal, as do a name-only suite
 * and a method. KDFailuresFirstSorter takes the display names of earlier failures and puts
 * matching tests, and suites holding one, ahead of the rest. KDRequest builds a runner for a
 * class, honouring a static suite() method unless told not to.
 */
package kd.bos.unittest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.bos.form.unittest.TestMethod;
import kd.bos.unittest.cases.OrderedCase;
import kd.bos.unittest.framework.KDRequest;
import kd.bos.unittest.runners.KDUnitTestClassRunner;
import kd.bos.unittest.sort.KDFailuresFirstSorter;
import kd.bos.unittest.sort.KDSorter;

import org.junit.Test;
import org.junit.internal.runners.SuiteMethod;
import org.junit.runner.Description;
import org.junit.runners.BlockJUnit4ClassRunner;

/**
 * J11: the sorters and the requests.
 */
public class KDOrderingTest {

    @TestMethod(2)
    public void two() {
    }

    @TestMethod(1)
    public void one() {
    }

    public void none() {
    }

    private static Description method(Class<?> cls, String name) throws Exception {
        return Description.createTestDescription(cls, name, cls.getMethod(name).getAnnotations());
    }

    @Test
    public void sorterPutsUnannotatedFirstThenByValueAndLeavesScriptAndHttpClassesInPlace() throws Exception {
        // Given in the order two, one, none, the sort must produce none, one, two.
        List<Description> list = new ArrayList<>(Arrays.asList(method(getClass(), "two"), method(getClass(), "one"),
                method(getClass(), "none")));
        list.sort(new KDSorter());
        assertEquals("none", list.get(0).getMethodName());
        assertEquals("one", list.get(1).getMethodName());
        assertEquals("two", list.get(2).getMethodName());

        KDSorter sorter = new KDSorter();
        // Descriptions of the script plug-in class keep their order whatever their names.
        assertEquals(0, sorter.compare(Description.createTestDescription(KDUnitTestScriptPlugIn.class, "b,B"),
                Description.createTestDescription(KDUnitTestScriptPlugIn.class, "a,A")));
        assertEquals(0, sorter.compare(Description.createTestDescription(UnitTestHttpActionPlugin.class, "b,B"),
                Description.createTestDescription(UnitTestHttpActionPlugin.class, "a,A")));
        // A suite described by name alone has no test class and stays in place on either side.
        assertEquals(0, sorter.compare(method(getClass(), "one"), Description.createSuiteDescription("suite")));
        assertEquals(0, sorter.compare(Description.createSuiteDescription("suite"), method(getClass(), "one")));
    }

    @Test
    public void failuresFirstSorterPutsFailedTestsAndSuitesFirst() {
        Description passed = Description.createTestDescription(getClass(), "passed");
        Description failed = Description.createTestDescription(getClass(), "failed");
        Description suite = Description.createSuiteDescription("suite");
        suite.addChild(Description.createTestDescription(getClass(), "inner"));
        // Only 'failed' and the suite's child 'inner' are listed as earlier failures.
        KDFailuresFirstSorter sorter = new KDFailuresFirstSorter(new String[]{failed.getDisplayName(),
                Description.createTestDescription(getClass(), "inner").getDisplayName()});
        List<Description> list = new ArrayList<>(Arrays.asList(passed, failed));
        list.sort(sorter);
        assertSame(failed, list.get(0));
        // The suite sorts first because its child failed, though its own name is not listed.
        assertEquals(-1, sorter.compare(suite, passed));
        assertEquals(0, sorter.compare(passed, Description.createTestDescription(getClass(), "other")));
    }

    /**
     * A static suite() method makes KDRequest hand back a SuiteMethod runner instead of the class
     * runner.
     */
    public static class WithSuite {
        public static junit.framework.Test suite() {
            return new junit.framework.TestSuite();
        }

        @Test
        public void t() {
        }
    }

    private static String firstSortedWith(Comparator<Description> comparator) {
        return KDRequest.aClass(KDOrderingTest.class).sortWith(comparator).getRunner().getDescription().getChildren().get(0).getMethodName();
    }

    @Test
    public void requestsGiveTheClassRunnerSortedWithTheComparator() {
        Comparator<Description> byName = Comparator.comparing(Description::getMethodName);
        // Ascending by name puts the 'failuresFirst' test ahead of 'requests' and 'sorter';
        // reversed, 'sorter' comes first.
        assertEquals("failuresFirstSorterPutsFailedTestsAndSuitesFirst", firstSortedWith(byName));
        assertEquals("sorterPutsUnannotatedFirstThenByValueAndLeavesScriptAndHttpClassesInPlace", firstSortedWith(byName.reversed()));
        assertTrue(KDRequest.aClass(OrderedCase.class).getRunner() instanceof KDUnitTestClassRunner);
        assertTrue(KDRequest.aClass(OrderedCase.class).sortWith(new KDSorter()).getRunner() instanceof KDUnitTestClassRunner);
        assertTrue(KDRequest.aClass(WithSuite.class).getRunner() instanceof SuiteMethod);
        assertTrue(KDRequest.classWithoutSuiteMethod(WithSuite.class).getRunner() instanceof BlockJUnit4ClassRunner);
    }
}
