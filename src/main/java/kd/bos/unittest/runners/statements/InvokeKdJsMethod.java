/*
 * Runs a script-backed test step. It installs the captured RequestContext on the current thread,
 * then passes the script method name and one argument, wrapped in a single-element array, to the
 * target, which must implement IJUnitTestPlugIn.
 */
package kd.bos.unittest.runners.statements;

import kd.bos.context.RequestContext;
import kd.bos.form.unittest.IJUnitTestPlugIn;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;

public class InvokeKdJsMethod extends Statement {
    /**
     * The test method
     */
    private final FrameworkMethod fTestMethod;

    /**
     * The test target
     */
    private Object fTarget;
    
    private String fKsMethodName;
    private Object fKsMethodArgs;
    
    private RequestContext frc;

    /**
     * With this constructor the script name and argument stay null, so evaluate passes a null name
     * and an array holding one null.
     */
    public InvokeKdJsMethod(RequestContext rc,FrameworkMethod testMethod, Object target) {
        fTestMethod= testMethod;
        fTarget= target;
        this.frc = rc;
    }
    
    public InvokeKdJsMethod(RequestContext rc,FrameworkMethod testMethod, Object target,String ksMethodName,Object ksMethodArgs) {
        fTestMethod= testMethod;
        fTarget= target;
        fKsMethodName = ksMethodName;
        fKsMethodArgs = ksMethodArgs;
        this.frc = rc;
    }

    @Override
    public void evaluate() throws Throwable {
    	RequestContext.set(this.frc);
    	((IJUnitTestPlugIn)fTarget).invoke(fKsMethodName,new Object[] {fKsMethodArgs});
    }
}
