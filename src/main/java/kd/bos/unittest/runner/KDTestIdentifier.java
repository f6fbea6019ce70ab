/*
 * Names one test for the host's execution events by its JUnit display name.
 */
package kd.bos.unittest.runner;

import kd.bos.form.unittest.IKDTestIdentifier;

import org.junit.runner.Description;

public class KDTestIdentifier implements IKDTestIdentifier {

	private final Description fDescription;

	public KDTestIdentifier(Description description) {
		fDescription = description;
	}

	@Override
	public String getName() {
		return fDescription.getDisplayName();
	}
}
