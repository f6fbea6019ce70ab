/*
 * JUnit 4 block runner that runs either ordinary Java test methods or methods supplied by an
 * IKDUnitTestObjectAction, for a class resolved through TypesContainer. The loader calls setUtObj
 * and setRequestContext before running; utObj then decides which methods are children, how the
 * single test instance is built, and which statement invokes each method. KDJsFrameworkMethod
 * children are named "name,displayName", run straight through runLeaf, and skip the
 * expected-exception and timeout wrappers.
 */
package kd.bos.unittest.runners;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.unittest.action.IKDUnitTestObjectAction;
import kd.bos.unittest.action.KDUnitTestJavaAction;
import kd.bos.unittest.runners.model.KDJsFrameworkMethod;
import kd.bos.unittest.runners.statements.InvokeKdJavaMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.Description;
import org.junit.runner.manipulation.Sorter;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.junit.runners.model.TestClass;

public class KDUnitTestClassRunner extends BlockJUnit4ClassRunner {

	/**
	 * Built on the first createTest call and reused for every method, so state carries over
	 * between methods of one runner.
	 */
	private Object caseInstance;
	
	private IKDUnitTestObjectAction utObj;
	
	private RequestContext rc;
	
	public KDUnitTestClassRunner(Class<?> klass) throws InitializationError {
		super(TypesContainer.getOrRegister(klass.getName()));
	}
	
	public void setUtObj(IKDUnitTestObjectAction utObj){
		this.utObj = utObj;
	}
	
	public void setRequestContext(RequestContext rc){
		this.rc = rc;
	}
	
	@Override
    protected Object createTest() throws Exception {
		TestClass tc = getTestClass();
		if (caseInstance == null){
			caseInstance = utObj.buildTest(tc);
		}
		return caseInstance;
    }
	
	@Override
	public List<FrameworkMethod> getChildren() {
		List<FrameworkMethod> lstFrameWorkMethod = null;
		if(utObj != null){
			if(utObj instanceof KDUnitTestJavaAction){
				lstFrameWorkMethod = computeTestMethods();
			}else {
				lstFrameWorkMethod = utObj.buildMethods();
			}
		}else{
			lstFrameWorkMethod = computeTestMethods();
		}
		
		return lstFrameWorkMethod;
	}
	
	/**
	 * Sorting fixes the children, so a sort asked for before the loader sets the action is
	 * skipped; the loader sorts again once the action supplies them.
	 */
	@Override
	public void sort(Sorter sorter) {
		if (utObj != null)
			super.sort(sorter);
	}
	
	@Override
	protected Statement methodInvoker(FrameworkMethod method, Object test) {
		
		//脚本的直接执行创建的statement
		if(utObj != null){
			if(utObj instanceof KDUnitTestJavaAction){
				return new InvokeKdJavaMethod(rc, method, test);
			}else{
				return utObj.buildMethodInvoke(rc, method, test);
			}
		}else{
			return null;
		}
	}
	
	@Override
	protected void validateInstanceMethods(List<Throwable> errors) {
		validatePublicVoidNoArgMethods(After.class, false, errors);
		validatePublicVoidNoArgMethods(Before.class, false, errors);
		validateTestMethods(errors);
		if(utObj != null){
			if(utObj instanceof KDUnitTestJavaAction){
				if (computeTestMethods().size() == 0) {
					errors.add(new Exception("No runnable methods"));
				}
			}
		}
	}
	
	@Override
	protected String testName(FrameworkMethod method) {
		// The comma joins the two names that KDUnitTestListener splits apart, so a method name
		// must not itself contain a comma.
		if(method instanceof KDJsFrameworkMethod)
			return ((KDJsFrameworkMethod)method).getName() + "," + ((KDJsFrameworkMethod)method).getDisplayName();
		return method.getName();
	}
	
	@Override
	protected Description describeChild(FrameworkMethod method) {
		if(method instanceof KDJsFrameworkMethod)
			return Description.createTestDescription(getTestClass().getJavaClass(), testName(method));
		return super.describeChild(method);
	}
	
	@Override
	protected void runChild(FrameworkMethod method, RunNotifier notifier) {
		Description description = describeChild(method);
		// Script methods go straight to runLeaf, which bypasses the superclass's handling of
		// ignored methods.
		if(method instanceof KDJsFrameworkMethod)
			runLeaf(methodBlock(method), description, notifier);
		else
			super.runChild(method, notifier);
	}
	
	@Override
	protected Statement possiblyExpectingExceptions(FrameworkMethod method, Object test, Statement next) {
		if(method instanceof KDJsFrameworkMethod)
			return next;
		return super.possiblyExpectingExceptions(method, test, next);
	}
	
	@Override
	protected Statement withPotentialTimeout(FrameworkMethod method, Object test, Statement next) {
		if(method instanceof KDJsFrameworkMethod)
			return next;
		return super.withPotentialTimeout(method, test, next);
	}
	
	@Override
    public Description getDescription() {
        Class<?> clazz = getTestClass().getJavaClass();
        Description description;
        if (clazz != null && clazz.getName().equals(getName()))
            description = Description.createSuiteDescription(clazz, getRunnerAnnotations());
        else
            description = Description.createSuiteDescription(getName(), getRunnerAnnotations());
        for (FrameworkMethod child : getChildren())
            description.addChild(describeChild(child));
        return description;
    }
}
