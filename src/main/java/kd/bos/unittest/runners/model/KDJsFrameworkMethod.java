/*
 * Pairs the reflected Java method with a script method name, an argument object and an optional
 * display name. getName reports the script name instead of the Java method's name.
 */
package kd.bos.unittest.runners.model;

import java.lang.reflect.Method;

public class KDJsFrameworkMethod extends KDBaseFrameworkMethod {

	private String methodName;
	private Object args;
	private String displayName;

	public KDJsFrameworkMethod(Method method) {
		super(method);
	}

	public KDJsFrameworkMethod(Method method, String methodName, Object args) {
		super(method);
		this.methodName = methodName;
		this.args = args;
	}

	public KDJsFrameworkMethod(Method method, String methodName, Object args, String displayName) {
		super(method);
		this.methodName = methodName;
		this.args = args;
		this.displayName = displayName;
	}

	/**
	 * Returns null for instances built with the one-argument constructor, because methodName is
	 * never set there.
	 */
	@Override
	public String getName() {
		return this.methodName;
	}

	public Object getArgs() {
		return this.args;
	}

	public String getDisplayName() {
		return displayName;
	}
}
