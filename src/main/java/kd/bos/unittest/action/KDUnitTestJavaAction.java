/*
 * Runs test cases written as Java classes. The test instance comes from the class's single
 * constructor called with no arguments and is then prepared from the case parameters. Method
 * listing and invocation return null here.
 */
package kd.bos.unittest.action;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.unittest.IJUnitTestPlugIn;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;
import org.junit.runners.model.TestClass;

public class KDUnitTestJavaAction extends KDUnitTestBaseAction implements IKDUnitTestObjectAction {

    public KDUnitTestJavaAction(Map<String, Object> runCaseParams, Map<String, Object> runPluginParams) {
        super(runCaseParams, runPluginParams);
    }


    @Override
    public Object buildTest(TestClass tc) throws Exception {
        // TestClass requires exactly one public constructor, and it is called with no arguments.
        // When case parameters are present, the class must implement IJUnitTestPlugIn, or the cast
        // below throws.
        Object caseInstance = tc.getOnlyConstructor().newInstance();
        if (runCaseParams != null) {
            IFormView ifv = (IFormView) runCaseParams.get("formview");
            IJUnitTestPlugIn jtp = (IJUnitTestPlugIn)caseInstance;

            if(ifv != null){
                // Initialize runs only when a form view was supplied, but initParams always runs,
                // even when "param" is absent and null is passed.
                jtp.Initialize(ifv);
            }
            Map<String,Object> mapParam = (Map<String,Object>)runCaseParams.get("param");
            jtp.initParams(mapParam);
        }
        return caseInstance;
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
