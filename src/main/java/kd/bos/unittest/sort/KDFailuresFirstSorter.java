/*
 * Puts first any JUnit test or suite whose display name, or the name of any nested test, is in the
 * given set, and treats every other pair as equal.
 */
package kd.bos.unittest.sort;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.junit.runner.Description;

public class KDFailuresFirstSorter implements Serializable, Comparator<Description> {

    private final Set<String> failuresList; // List of failed methods.

    public KDFailuresFirstSorter(String[] failuresList) {
        // Duplicate names collapse in the set, so each display-name lookup stays constant-time.
        this.failuresList = new HashSet<String>(Arrays.asList(failuresList));
    }

    @Override
    public int compare(final Description d1, final Description d2) {
        final boolean d1HasFailures = hasFailures(d1);
        final boolean d2HasFailures = hasFailures(d2);

        // Only one side failed, so that side sorts first.
        if (d1HasFailures && !d2HasFailures) {
            return -1;
        }
        if (d2HasFailures && !d1HasFailures) {
            return 1;
        }
        return 0;
    }

    /**
     * Searches depth-first, so a suite counts as failed when any descendant's display name is in
     * the set.
     */
    private boolean hasFailures(final Description d) {
        if (failuresList.contains(d.getDisplayName())) {
            return true;
        }

        for (Description child : d.getChildren()) {
            if (hasFailures(child)) {
                return true;
            }
        }

        return false;
    }
}
