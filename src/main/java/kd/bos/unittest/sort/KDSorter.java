/*
 * Orders JUnit descriptions by ascending TestMethod value and treats pairs involving script or
 * HTTP-action plug-in classes as equal.
 */
package kd.bos.unittest.sort;

import java.io.Serializable;
import java.util.Comparator;

import kd.bos.form.unittest.TestMethod;
import kd.bos.unittest.KDUnitTestScriptPlugIn;
import kd.bos.unittest.UnitTestHttpActionPlugin;

import org.junit.runner.Description;

public class KDSorter implements Serializable, Comparator<Description> {
    @Override
    public int compare(Description d1, Description d2) {
        if (d1.getTestClass() == null || d2.getTestClass() == null)
            return 0;
        // This is true when the test class is KDUnitTestScriptPlugIn itself or one of its
        // supertypes.
        if (d1.getTestClass().isAssignableFrom(KDUnitTestScriptPlugIn.class) || d2.getTestClass().isAssignableFrom(KDUnitTestScriptPlugIn.class)) {
            return 0;
        }
        if (d1.getTestClass().isAssignableFrom(UnitTestHttpActionPlugin.class) || d2.getTestClass().isAssignableFrom(UnitTestHttpActionPlugin.class)) {
            return 0;
        }
			TestMethod sort1 = d1.getAnnotation(TestMethod.class);
			TestMethod sort2 = d2.getAnnotation(TestMethod.class);
			
			if (sort1 == null && sort2 == null)
				return 0;
			
			// An annotated method sorts after an unannotated one, and the else branch runs only
			// when sort2 alone is annotated.
			if (sort1 != null && sort2 == null) {
				return 1;
			} else if (sort1 == null) {
				return -1;				
			}
			
			// For values 3 and 1 the result is positive, so the second description comes first.
			return Integer.compare(sort1.value(), sort2.value());
    }
}
