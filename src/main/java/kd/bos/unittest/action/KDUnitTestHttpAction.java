/*
 * Runs HTTP-action test cases. buildTest creates the plugin from the plugin parameters.
 * buildMethods turns the JSON method list into framework methods and expands looping cases.
 * buildMethodInvoke wraps each method in a statement. Consecutive methods whose "group,case" key
 * appears in the loop-count map are collected into a block, and the whole block is repeated that
 * many times, each copy tagged with its data row index. Once the plugin's end flag is set, every
 * later method becomes a statement that fails immediately.
 */
package kd.bos.unittest.action;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.unittest.HttpActionBuildHelper;
import kd.bos.unittest.UnitTestHttpActionPlugin;
import kd.bos.unittest.framework.KDAssert;
import kd.bos.unittest.runners.model.KDHttpFrameworkMethod;
import kd.bos.unittest.runners.statements.InvokeKdHttpActionMethod;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;
import org.junit.runners.model.TestClass;

/**
 * 按照HttpAction方式执行
 *
 */
public class KDUnitTestHttpAction extends KDUnitTestBaseAction implements IKDUnitTestObjectAction {

    public static final String BOS_UNITTEST_PLUGIN = "bos-unittest-plugin";

    public KDUnitTestHttpAction(Map<String, Object> runCaseParams, Map<String, Object> runPluginParams) {
        super(runCaseParams, runPluginParams);
    }

    @Override
    public Object buildTest(TestClass tc) {
        String Context = (String) runPluginParams.get("context");
        Map<String, Object> appEnv = (Map<String, Object>) runPluginParams.get("appEnv");
        String caseName = (String) runPluginParams.get("casename");
        return new HttpActionBuildHelper().createHttpActionPlugin(Context, appEnv, caseName);
    }

    @Override
    public List<FrameworkMethod> buildMethods() {
        Method doNothingMethod = null;
        try {
            // Every framework method wraps this reflected no-op; if the lookup fails, the
            // exception is swallowed and the methods wrap null.
            doNothingMethod = this.getClass().getDeclaredMethod("doNothingMethod");
        } catch (NoSuchMethodException e) {
        }

        List<FrameworkMethod> lstFrameWorkMethod = new ArrayList<>();
        // while number process logic
        boolean hasStart = false;
        // Repeat count for the pending block, taken from the loop-count map.
        int whileNumber = 1;
        List<KDHttpFrameworkMethod> whileMethods = new ArrayList<>();
        // Holds the key of the case whose methods are being collected, so it never has more than
        // one element.
        Set<String> whileCaseKeys = new HashSet<>();
        String Context = (String) runPluginParams.get("context");
        String CaseName = (String) runPluginParams.get("casename");
        List<Object> lstMethodInfo = UnitTestHttpActionPlugin.getMethod(Context);
        Map<String, Integer> whileNumberMap = UnitTestHttpActionPlugin.getCaseWhileNumber(Context, CaseName);
        for (Object o : lstMethodInfo) {
            Object[] innerLis = ((Object[]) o);
            String groupName = innerLis[0].toString();
            String caseName = innerLis[1].toString();
            String methodName = innerLis[2].toString();
            String whileCaseKey = groupName + "," + caseName;
            if(whileNumberMap.containsKey(whileCaseKey)) {
                // A different looping case follows directly, so the pending block is emitted
                // before the new one starts. For example, with m1 and m2 in case C1 (count 2)
                // followed by m3 in C2, the output is pass 1 m1, pass 1 m2, pass 2 m1, pass 2 m2,
                // and then m3 starts a new block.
                if(!whileCaseKeys.isEmpty() && !whileCaseKeys.contains(whileCaseKey)) {
                    for(int j = 0; j < whileNumber; ++j){
                        for(KDHttpFrameworkMethod method : whileMethods ) {
                            KDHttpFrameworkMethod methodWithIndex = new KDHttpFrameworkMethod(doNothingMethod,
                                    ResManager.loadKDString("循环第", "KDUnitTestHttpAction_0", BOS_UNITTEST_PLUGIN, new Object[0]) + (j + 1) + ResManager.loadKDString("次执行:", "KDUnitTestHttpAction_1", BOS_UNITTEST_PLUGIN, new Object[0]) + method.getName(),
                                    method.getGroupName(),
                                    method.getCaseName(),
                                    method.getName());
                            // The zero-based index j picks the data row for this pass, while the
                            // display name shows j + 1.
                            methodWithIndex.setDataSourceIndex(j);
                            lstFrameWorkMethod.add(methodWithIndex);
                        }
                    }
                    whileCaseKeys.clear();
                    whileNumber = 1;
                    whileMethods.clear();
                    hasStart = true;
                    // A count of 0 makes this block emit no methods at all when it is flushed.
                    whileNumber = whileNumberMap.get(whileCaseKey);
                    KDHttpFrameworkMethod method = new KDHttpFrameworkMethod(doNothingMethod, methodName, groupName, caseName, methodName);
                    whileMethods.add(method);
                    whileCaseKeys.add(whileCaseKey);
                } else {
                    // Reached for the first looping case, or for a further method of the case
                    // already being collected; the method joins the pending block.
                    hasStart = true;
                    whileNumber = whileNumberMap.get(whileCaseKey);
                    KDHttpFrameworkMethod method = new KDHttpFrameworkMethod(doNothingMethod, methodName, groupName, caseName, methodName);
                    whileMethods.add(method);
                    whileCaseKeys.add(whileCaseKey);
                }
            }  else {
                // A method outside any loop ends the pending block, which is emitted before this
                // method.
                if(hasStart) {
                    // do methods add
                    hasStart = false;
                    for(int j = 0; j < whileNumber; ++j){
                        for(KDHttpFrameworkMethod method : whileMethods ) {
                            KDHttpFrameworkMethod methodWithIndex = new KDHttpFrameworkMethod(doNothingMethod,
                                    ResManager.loadKDString("循环第", "KDUnitTestHttpAction_0", BOS_UNITTEST_PLUGIN, new Object[0]) + (j + 1) + ResManager.loadKDString("次执行:", "KDUnitTestHttpAction_1", BOS_UNITTEST_PLUGIN, new Object[0]) + method.getName(),
                                    method.getGroupName(),
                                    method.getCaseName(),
                                    method.getName());
                            methodWithIndex.setDataSourceIndex(j);
                            lstFrameWorkMethod.add(methodWithIndex);
                        }
                    }
                    whileNumber = 1;
                    whileMethods.clear();
                }
                // A non-looping method is added once, in its original position, and no data row
                // index is set on it.
                KDHttpFrameworkMethod method = new KDHttpFrameworkMethod(doNothingMethod, methodName, groupName, caseName, methodName);
                lstFrameWorkMethod.add(method);
            }
        }

        // 若是最后一个用例是需要循环，则还需要把当前循环信息添加入方法列表
        if(hasStart) {

            // Emits the final block, because no later method is left to trigger the flush.
            hasStart = false;
            for(int j = 0; j < whileNumber; ++j){
                for(KDHttpFrameworkMethod method : whileMethods ) {
                    KDHttpFrameworkMethod methodWithIndex = new KDHttpFrameworkMethod(doNothingMethod,
                            ResManager.loadKDString("循环第", "KDUnitTestHttpAction_0", BOS_UNITTEST_PLUGIN, new Object[0]) + (j + 1) + ResManager.loadKDString("次执行:", "KDUnitTestHttpAction_1", BOS_UNITTEST_PLUGIN, new Object[0]) + method.getName(),
                            method.getGroupName(),
                            method.getCaseName(),
                            method.getName());
                    methodWithIndex.setDataSourceIndex(j);
                    lstFrameWorkMethod.add(methodWithIndex);
                }
            }
            whileNumber = 1;
            whileMethods.clear();
        }
        return lstFrameWorkMethod;
    }

    @Override
    public Statement buildMethodInvoke(RequestContext rc, FrameworkMethod method, Object test) {
        // The end flag is read when each statement is built, so after it is set every remaining
        // method fails without being run.
        if (!((UnitTestHttpActionPlugin) test).isEnd()) {
            // The cast assumes the method came from buildMethods above.
            return new InvokeKdHttpActionMethod(rc, method, test, ((KDHttpFrameworkMethod) method).getDataSourceIndex());
        } else {
            return new Statement() {
                @Override
                public void evaluate() throws Throwable {
                    KDAssert.fail(ResManager.loadKDString("前面执行失败", "KDUnitTestHttpAction_2", BOS_UNITTEST_PLUGIN, new Object[0]));
                }
            };
        }
    }

    /**
     * Looked up by name through reflection, so it must keep this name and take no arguments.
     */
    void doNothingMethod() {
        // empty method for console inform
    }
}
