/*
 * Runs an ordinary JUnit test method reflectively, after installing the captured RequestContext on
 * the current thread so the test body sees it.
 */
package kd.bos.unittest.runners.statements;

import kd.bos.context.RequestContext;

import org.junit.internal.runners.statements.InvokeMethod;
import org.junit.runners.model.FrameworkMethod;

public class InvokeKdJavaMethod extends InvokeMethod {
	private RequestContext frc;
	public InvokeKdJavaMethod(RequestContext rc,FrameworkMethod testMethod, Object target) {
		super(testMethod, target);
		this.frc = rc;
	}

	@Override
	public void evaluate() throws Throwable {
		RequestContext.set(this.frc);
		super.evaluate();
	}
}
