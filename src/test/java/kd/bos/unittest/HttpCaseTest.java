/*
 * Runs recorded HTTP cases through KDUnitTestRunner. caseMap stores the data-source JSON under the
 * case name and builds an action-type case map with UnitTestHttpActionPlugin, the case JSON as
 * "context" and the appEnv variables. group, testCase and step build the nesting that the case
 * JSON uses: a group holds "unitTestCases" and each case holds "unitTestHttpProxys" steps. rows
 * builds one data-source entry of n rows for a case in group "G". The tests check step order and
 * per-row passes on the example files, how looping cases expand, the order in which variables are
 * resolved, and that a failing assertion stops the case.
 */
package kd.bos.unittest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.unittest.ExampleForms;
import kd.bos.form.unittest.KDCase;
import kd.bos.form.unittest.KDCaseMethodResult;
import kd.bos.form.unittest.KDUnitTestRunner;
import kd.bos.unittest.action.KDUnitTestHttpAction;
import kd.bos.unittest.runners.model.KDHttpFrameworkMethod;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runners.model.FrameworkMethod;

/**
 * J7: recorded HTTP cases through the loader, with stored data sources.
 */
public class HttpCaseTest {

    @BeforeClass
    public static void forms() {
        ExampleForms.register();
    }

    /**
     * The data source is stored under name, the same value that goes in as "casename"; a null data
     * source means the case has no data rows.
     */
    private static Map<String, Object> caseMap(String name, String json, String dataSource, Map<String, Object> appEnv) {
        KDUnitTestRunner.storeCase(name, dataSource);
        Map<String, Object> caseMap = new HashMap<>();
        caseMap.put("clazz", UnitTestHttpActionPlugin.class);
        caseMap.put("type", KDCase.CasePluginType.action);
        caseMap.put("context", json);
        caseMap.put("casename", name);
        caseMap.put("appEnv", appEnv);
        return caseMap;
    }

    /**
     * The path gets a "/form/" prefix, params is inserted as raw JSON, and extra, when not empty,
     * must start with a comma because it is appended inside the step object, as the extractor and
     * assertion arrays below are.
     */
    private static String step(String name, String path, String params, String extra) {
        return "{\"name\":\"" + name + "\",\"invokeMethod\":{\"path\":\"/form/" + path + "\"},\"params\":" + params + extra + "}";
    }

    private static String group(String... cases) {
        return "[{\"name\":\"用例分组:G\",\"unitTestCases\":[" + String.join(",", cases) + "]}]";
    }

    private static String testCase(String name, String... steps) {
        return "{\"name\":\"测试用例:" + name + "\",\"unitTestHttpProxys\":[" + String.join(",", steps) + "]}";
    }

    /**
     * For example, rows("B", 2) gives caseName "B" with dataList [{"n":"1"},{"n":"2"}].
     */
    private static String rows(String caseName, int count) {
        List<String> rows = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            rows.add("{\"n\":\"" + i + "\"}");
        }
        return "{\"caseGroupName\":\"G\",\"caseName\":\"" + caseName + "\",\"dataList\":[" + String.join(",", rows) + "]}";
    }

    /**
     * A batch action on page "p" with an empty action list.
     */
    private static final String NOOP = "{\"pageId\":\"p\",\"params\":\"[]\"}";

    @Test
    public void exampleCaseRunsItsStepsInOrderOncePerDataRow() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("examples/bill_action.json")), StandardCharsets.UTF_8);
        String dataSource = new String(Files.readAllBytes(Paths.get("examples/bill_action_datasource.json")), StandardCharsets.UTF_8);
        List<KDCaseMethodResult> results;
        try {
            results = KDUnitTestRunner.run(caseMap("example", json, dataSource, Collections.singletonMap("formId", "ut_bill")), new HashMap<>());
            // deleteIfExists returns true only if the file was there, so this proves the download
            // step wrote it; the finally removes it even when the run or this assertion throws.
            assertTrue("download.do wrote no file", Files.deleteIfExists(Paths.get("ut_upload.txt")));
        } finally {
            Files.deleteIfExists(Paths.get("ut_upload.txt"));
        }
        List<String> steps = new ArrayList<>();
        for (KDCaseMethodResult r : results) {
            assertTrue(r.getMessage(), r.isCompleted());
            steps.add(r.getMethodName() + "|" + r.getName());
        }
        // Each entry is a step name and its case name. The execution step runs once per data row,
        // twice here, with "循环第N次执行:" in front.
        assertEquals("[打开页面|测试用例:打开单据, 加载数据|测试用例:打开单据, 循环第1次执行:执行操作|测试用例:执行操作, "
                + "循环第2次执行:执行操作|测试用例:执行操作, 上传|测试用例:附件与引出, 临时链接|测试用例:附件与引出, 引出附件|测试用例:附件与引出, "
                + "下载|测试用例:附件与引出]", steps.toString());
        // A step's message starts with "执行成功" and the parameters it ran with, followed by the
        // response, which here contains the save result.
        assertTrue(results.get(2).getMessage(), results.get(2).getMessage().startsWith("执行成功\n当前执行参数为:[{\"key\":\"save\""));
        assertTrue(results.get(2).getMessage(), results.get(2).getMessage().contains("保存成功"));
        assertTrue(results.get(3).getMessage(), results.get(3).getMessage().contains("提交成功"));
    }

    @Test
    public void loopingCasesExpandBetweenInARowAndLast() {
        // Case A has no data and keeps its plain name. B has two rows and runs b1 and b2 per pass,
        // so pass 1 runs both steps before pass 2 starts. C has three rows, D has none, and E's
        // two rows come from a second source. The number after # is the data-row index, starting
        // at 0.
        String a = step("a1", "batchInvokeAction.do", NOOP, "");
        String json = group(testCase("A", a), testCase("B", step("b1", "batchInvokeAction.do", NOOP, ""),
                step("b2", "batchInvokeAction.do", NOOP, "")), testCase("C", step("c1", "batchInvokeAction.do", NOOP, "")),
                testCase("D", step("d1", "batchInvokeAction.do", NOOP, "")), testCase("E", step("e1", "batchInvokeAction.do", NOOP, "")));
        String dataSource = "{\"s1\":[" + rows("B", 2) + "," + rows("C", 3) + "],\"s2\":[" + rows("E", 2) + "]}";
        Map<String, Object> caseMap = caseMap("loops", json, dataSource, new HashMap<>());
        List<String> names = new ArrayList<>();
        // buildMethods is called directly to list the expanded methods without running them.
        for (FrameworkMethod m : new KDUnitTestHttpAction(null, caseMap).buildMethods()) {
            names.add(m.getName() + "#" + ((KDHttpFrameworkMethod) m).getDataSourceIndex());
        }
        assertEquals("[a1#0, 循环第1次执行:b1#0, 循环第1次执行:b2#0, 循环第2次执行:b1#1, 循环第2次执行:b2#1, 循环第1次执行:c1#0, "
                + "循环第2次执行:c1#1, 循环第3次执行:c1#2, d1#0, 循环第1次执行:e1#0, 循环第2次执行:e1#1]", names.toString());
    }

    @Test
    public void variablesComeFromAppEnvThenExtractedValuesThenDataRows() {
        // From the getConfig.do response, the first extractor captures pageId and the next two
        // both capture formId, into a and b.
        String extract = ",\"regularController\":["
                + "{\"regexExtractor_regex\":\"\\\"pageId\\\":\\\"(\\\\w+)\\\"\",\"regexExtractor_refname\":\"pageId\"},"
                + "{\"regexExtractor_regex\":\"\\\"formId\\\":\\\"(\\\\w+)\\\"\",\"regexExtractor_refname\":\"a\"},"
                + "{\"regexExtractor_regex\":\"\\\"formId\\\":\\\"(\\\\w+)\\\"\",\"regexExtractor_refname\":\"b\"}]";
        // In the "use" step, a takes "env" from appEnv over the extracted ut_bill. b takes the
        // extracted ut_bill over the data row's "rowb". c and d come only from data rows, and d
        // takes the first row's "rowd". The expected call is therefore key env, methodName
        // ut_bill, args rowc and rowd.
        String json = group(testCase("V", step("open", "getConfig.do", "{\"params\":\"{\\\"formId\\\":\\\"ut_bill\\\"}\"}", extract),
                step("use", "batchInvokeAction.do?appId=bos",
                        "{\"pageId\":\"${pageId}\",\"params\":\"[{\\\"key\\\":\\\"${a}\\\",\\\"methodName\\\":\\\"${b}\\\",\\\"args\\\":[\\\"${c}\\\",\\\"${d}\\\"]}]\"}", "")),
                testCase("M", step("missing", "batchInvokeAction.do", "{\"pageId\":\"p\",\"params\":\"${nowhere}\"}", "")));
        // A step path with a query, and a second placeholder whose source has more rows than the first's.
        String dataSource = "{\"s1\":[{\"caseGroupName\":\"G\",\"caseName\":\"V\",\"dataList\":[{\"d\":\"rowd\"},{\"d\":\"rowd2\"}]}],"
                + "\"s2\":[{\"caseGroupName\":\"G\",\"caseName\":\"V\",\"dataList\":[{\"b\":\"rowb\",\"c\":\"rowc\"}]}]}";
        List<KDCaseMethodResult> results = KDUnitTestRunner.run(
                caseMap("vars", json, dataSource, Collections.singletonMap("a", "env")), new HashMap<>());
        // One result per step: open, use and missing.
        assertEquals(3, results.size());
        assertTrue(results.get(1).getMessage(), results.get(1).isCompleted());
        assertTrue(results.get(1).getMessage(), results.get(1).getMessage().contains("[{\"key\":\"env\",\"methodName\":\"ut_bill\",\"args\":[\"rowc\",\"rowd\"]}]"));
        assertFalse(results.get(2).isCompleted());
        // An undefined placeholder fails its step with "未找到变量 nowhere 的定义".
        assertTrue(results.get(2).getMessage(), results.get(2).getMessage().contains("未找到变量 nowhere 的定义"));
    }

    @Test
    public void aFailingAssertionEndsTheCaseAndLeavesLaterStepsOut() {
        // The check requires the response to equal "{}"; the NOOP step's response is expected not
        // to match.
        String check = ",\"assertController\":[{\"asserion_test_type\":\"equals\",\"asserion_test_strings\":[\"{}\"]}]";
        String json = group(testCase("F", step("first", "batchInvokeAction.do", NOOP, ""),
                step("checked", "batchInvokeAction.do", NOOP, check), step("after", "batchInvokeAction.do", NOOP, "")));
        List<KDCaseMethodResult> results = KDUnitTestRunner.run(caseMap("fails", json, null, new HashMap<>()), new HashMap<>());
        // Only two results: after "checked" fails, the case stops and "after" is never run or
        // reported.
        assertEquals(2, results.size());
        assertTrue(results.get(0).isCompleted());
        assertEquals("checked", results.get(1).getMethodName());
        assertFalse(results.get(1).isCompleted());
        assertTrue(results.get(1).getMessage(), results.get(1).getMessage().contains("断言匹配模式(equals)不满足: {}"));
    }
}
