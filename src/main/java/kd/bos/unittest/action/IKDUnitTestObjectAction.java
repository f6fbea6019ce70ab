/*
 * Contract for turning one kind of test case into something JUnit can run: build the test
 * instance, list its methods, and wrap a single method call in a Statement.
 */
package kd.bos.unittest.action;

import java.util.List;

import kd.bos.context.RequestContext;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;
import org.junit.runners.model.TestClass;

public interface IKDUnitTestObjectAction {
    Object buildTest(TestClass tc) throws Exception;
    List<FrameworkMethod> buildMethods();
    Statement buildMethodInvoke(RequestContext rc, FrameworkMethod method, Object test);
}
