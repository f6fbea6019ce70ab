/*
 * Base action that only stores the two parameter maps; all three interface methods return null
 * here, so a subclass overrides the ones its case type needs.
 */
package kd.bos.unittest.action;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;
import org.junit.runners.model.TestClass;

public class KDUnitTestBaseAction implements IKDUnitTestObjectAction {
    
    /**
     * Read by the Java and script actions for "formview" and "param"; may be null, which those
     * actions check.
     */
    protected Map<String,Object> runCaseParams;
    /**
     * Read for "context", and by the HTTP action also for "appEnv" and "casename"; those actions
     * dereference it without a null check.
     */
    protected Map<String,Object> runPluginParams;
    
    
    public KDUnitTestBaseAction(Map<String,Object> runCaseParams, Map<String,Object> runPluginParams) {
        this.runCaseParams = runCaseParams;
        this.runPluginParams = runPluginParams;
    }
    
    public Object buildTest(TestClass tc) throws Exception {
        return null;
    }

    @Override
    public List<FrameworkMethod> buildMethods() {
        return null;
    }

    @Override
    public Statement buildMethodInvoke(RequestContext rc, FrameworkMethod method, Object test) {
        return null;
    }

}
