/*
 * Wraps a JUnit test method and keeps a per-thread flag that static methods read and write.
 * Building any instance resets the flag to false, and a thread that never set it reads false.
 */
package kd.bos.unittest.runners.model;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;

public class KDBaseFrameworkMethod extends FrameworkMethod  {

	// 区分正向用例和反向用例的标记
		private static ThreadLocal<Boolean> asserttype = new ThreadLocal<Boolean>();
	public KDBaseFrameworkMethod(Method method){
		super(method);
		asserttype.set(false);
	}


	public static boolean getAsserttype() {
		if (asserttype.get() == null)
			return false;
		return asserttype.get().booleanValue();
	}
	public static void setAsserttype(Boolean asttype) {
		asserttype.set(asttype);
	}


}
