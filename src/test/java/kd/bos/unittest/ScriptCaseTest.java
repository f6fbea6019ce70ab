/*
 * Runs the JavaScript case in examples/bill_case.js against an opened bill form. It checks each
 * script function's method name, display name, outcome, failure text and assertion flag. The
 * second test uses ScriptPluginBuildHelper directly, building a plug-in either from a form's
 * script or from script text, then calling its functions by name.
 */
package kd.bos.unittest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.unittest.ExampleForms;
import kd.bos.form.unittest.KDCase;
import kd.bos.form.unittest.KDCaseMethodResult;
import kd.bos.form.unittest.KDUnitTestRunner;
import kd.bos.unittest.cases.FormBoundCase;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J6: a script case through the loader, and the script plug-in helper as a caller uses it.
 */
public class ScriptCaseTest {

    /**
     * The example forms must be registered before ExampleForms.BILL can be opened in either test.
     */
    @BeforeClass
    public static void forms() {
        ExampleForms.register();
    }

    @Test
    public void scriptFunctionsRunAsTestsUnderTheirDisplayNames() throws Exception {
        // An asserting Java case runs first: its flag must not reach the script's functions.
        assertTrue(FormCasesTest.run(FormBoundCase.class, new FormShowParameter(ExampleForms.BILL)).get(0).isHasassert());
        Map<String, Object> caseMap = new HashMap<>();
        caseMap.put("clazz", KDUnitTestScriptPlugIn.class);
        caseMap.put("type", KDCase.CasePluginType.js);
        // The path is relative to the working directory, so the test must run where examples/
        // lives.
        caseMap.put("context", new String(Files.readAllBytes(Paths.get("examples/bill_case.js")), StandardCharsets.UTF_8));
        Map<String, Object> runnerParams = new HashMap<>();
        runnerParams.put("formview", KDUnitTestRunner.openForm(new FormShowParameter(ExampleForms.BILL)));
        List<KDCaseMethodResult> results = KDUnitTestRunner.run(caseMap, runnerParams);

        assertEquals(4, results.size());
        assertEquals("testInitData", results.get(0).getMethodName());
        assertEquals("初始化数据", results.get(0).getName());
        assertTrue(results.get(0).getMessage(), results.get(0).isCompleted());
        assertEquals("保存单据", results.get(1).getName());
        assertTrue(results.get(1).getMessage(), results.get(1).isCompleted());
        assertFalse(results.get(2).isCompleted());
        // A failed script assertion reports the AssertionFailedError class name before its text,
        // while a thrown script Error appears inside the message.
        assertTrue(results.get(2).getMessage(), results.get(2).getMessage().startsWith("junit.framework.AssertionFailedError: 脚本断言失败"));
        assertFalse(results.get(3).isCompleted());
        assertTrue(results.get(3).getMessage(), results.get(3).getMessage().contains("Error: 脚本抛出的错误"));
        // The function that threw an Error is the only one whose assertion flag stays down.
        assertEquals("[true, true, true, false]", String.valueOf(Arrays.asList(results.get(0).isHasassert(),
                results.get(1).isHasassert(), results.get(2).isHasassert(), results.get(3).isHasassert())));
    }

    @Test
    public void helperBuildsPluginsFromAFormScriptOrATextAndInvokesTheirFunctions() {
        ScriptPluginBuildHelper helper = new ScriptPluginBuildHelper();
        // The plug-in is built from the BILL form's script under the name ut_bill_plugin; invoke
        // then calls greet in that script.
        assertTrue(helper.createScriptPlugin(ExampleForms.BILL, "ut_bill_plugin") instanceof KDUnitTestScriptPlugIn);
        assertEquals("你好,张三", helper.invoke("greet", "张三"));
        helper.destory();

        ScriptPluginBuildHelper other = new ScriptPluginBuildHelper();
        assertTrue(other.createScriptPluginByScriptContext("var plugin = new UnitTestPlugin(); function twice(s) { return s + s; }")
                instanceof KDUnitTestScriptPlugIn);
        // The text declares the plug-in and twice, so twice("ab") gives "abab".
        assertEquals("abab", other.invoke("twice", "ab"));
        other.destory();
    }
}
