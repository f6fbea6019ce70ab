/*
 * Runs script-based test cases. buildTest loads the script text from the plugin parameter
 * "context" through ScriptPluginBuildHelper and prepares the instance from the case parameters, as
 * the Java action does. buildMethods loads the same script again and calls its "sort" function to
 * get an ordered list of display-name and function-name pairs, each of which becomes a
 * KDJsFrameworkMethod. buildMethodInvoke wraps each method in an InvokeKdJsMethod that calls the
 * function by name.
 */
package kd.bos.unittest.action;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.unittest.IJUnitTestPlugIn;
import kd.bos.unittest.ScriptPluginBuildHelper;
import kd.bos.unittest.runners.model.KDJsFrameworkMethod;
import kd.bos.unittest.runners.statements.InvokeKdJsMethod;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;
import org.junit.runners.model.TestClass;

public class KDUnitTestKsAction extends KDUnitTestBaseAction implements IKDUnitTestObjectAction {


    public KDUnitTestKsAction(Map<String, Object> runCaseParams, Map<String, Object> runPluginParams) {
        super(runCaseParams, runPluginParams);
    }


    @Override
    public Object buildTest(TestClass tc) {
        String ksContext = (String) runPluginParams.get("context");
        // Each call uses a new helper and therefore its own script executor, and destory is never
        // called on it here.
        Object caseInstance = new ScriptPluginBuildHelper().createUnitTestScriptPluginByScriptContext(ksContext);
        if (runCaseParams != null) {
            IFormView ifv = (IFormView) runCaseParams.get("formview");
            IJUnitTestPlugIn jtp = (IJUnitTestPlugIn)caseInstance;

            if(ifv != null){
                // As in the Java action, Initialize needs a form view, while initParams is always
                // called.
                jtp.Initialize(ifv);
            }
            Map<String,Object> mapParam = (Map<String,Object>)runCaseParams.get("param");
            jtp.initParams(mapParam);
        }
        return caseInstance;
    }

    @Override
    public List<FrameworkMethod> buildMethods() {

        Method doNothingMethod = null;
        try {
            doNothingMethod = this.getClass().getDeclaredMethod("doNothingMethod");
        } catch (NoSuchMethodException e) {
        }
        String ksContext = (String) runPluginParams.get("context");
        // A second, independent executor whose only use is to ask the script for its method list.
        IJUnitTestPlugIn utp = new ScriptPluginBuildHelper().createUnitTestScriptPluginByScriptContext(ksContext);
        // "sort" must return an Object[] whose elements are themselves Object[] holding a display
        // name at index 0 and a function name at index 1.
        Object[] arrays = (Object[]) utp.invoke("sort");
        List<FrameworkMethod> lstFrameWorkMethod = new ArrayList<>(arrays.length);
        for(Object o : arrays) {
            Object[] innerLis = ((Object[])o);
            String displayName = innerLis[0].toString();
            String methodName = innerLis[1].toString();
            // No arguments are attached, so the statement receives the method's own argument
            // value, which is null here.
            lstFrameWorkMethod.add(new KDJsFrameworkMethod(doNothingMethod, methodName, null, displayName));
        }
        return lstFrameWorkMethod;
    }
    
    @Override
    public Statement buildMethodInvoke(RequestContext rc, FrameworkMethod method, Object test) {
        // Both casts require the method to be a KDJsFrameworkMethod from buildMethods; the script
        // function is called by its name.
        return new InvokeKdJsMethod(rc, method, test, ((KDJsFrameworkMethod) method).getName(), ((KDJsFrameworkMethod) method).getArgs());
    }
    
    /**
     * Looked up by name through reflection, so it must keep this name and take no arguments.
     */
    void doNothingMethod() {
        // empty method for console inform
    }
}
