/*
 * Java test method wrapper that adds nothing to its base.
 */
package kd.bos.unittest.runners.model;

import java.lang.reflect.Method;

public class KDJavaFrameworkMethod extends KDBaseFrameworkMethod {

	public KDJavaFrameworkMethod(Method method) {
		super(method);
	}
}
