/*
 * Host stand-in: the platform's unit-test runner, and the example's start. It holds the runner
 * parameters ("formview", "param") and the request context for the loader. main reads a case list
 * JSON, opens each case's form, stores an action case's data source, loads and runs the case
 * through KDUnitTestLoader and prints one line per result.
 */
package kd.bos.form.unittest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mservice.form.FormServiceImpl;
import kd.bos.mvc.FormConfigFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.unittest.KDUnitTestScriptPlugIn;
import kd.bos.unittest.UnitTestHttpActionPlugin;
import kd.bos.unittest.runner.KDUnitTestLoader;

public class KDUnitTestRunner {

    private final Map<String, Object> runnerParams;
    private final RequestContext requestContext;

    public KDUnitTestRunner(Map<String, Object> runnerParams, RequestContext requestContext) {
        this.runnerParams = runnerParams;
        this.requestContext = requestContext;
    }

    public Map<String, Object> getRunnerParams() {
        return runnerParams;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public void runFailed(String message, Throwable cause) {
        System.err.println(message + ": " + cause);
    }

    /**
     * Opens a page of the form and loads it; the view, or null when the form cannot be loaded.
     */
    public static IFormView openForm(FormShowParameter parameter) {
        String pageId = (String) FormConfigFactory.createConfig(parameter).get("pageId");
        new FormServiceImpl().invokeAction(pageId, "", "loadData", new Object[0], new ArrayList<>());
        return SessionManager.getCurrent().getView(pageId);
    }

    /**
     * Stores a case as the platform does, with its data source JSON.
     */
    public static void storeCase(String caseName, String dataSource) {
        DB.execute(DBRoute.basedata, "DELETE FROM t_unittest_case WHERE fname = ?", new Object[]{caseName});
        DB.execute(DBRoute.basedata, "INSERT INTO t_unittest_case (fname, fdatasourcecontent) VALUES (?, ?)",
                new Object[]{caseName, dataSource});
    }

    /**
     * Loads and runs one case map with these runner parameters; the results in order.
     */
    public static List<KDCaseMethodResult> run(Map<String, Object> caseMap, Map<String, Object> runnerParams) {
        List<KDCaseMethodResult> results = new ArrayList<>();
        KDUnitTestRunner runner = new KDUnitTestRunner(runnerParams, new RequestContext());
        List<Map<String, Object>> cases = new ArrayList<>();
        cases.add(caseMap);
        for (IKDTestReference reference : new KDUnitTestLoader().loadTests(cases, runner)) {
            reference.run(new IKDListensToTestExecutions() {
                @Override
                public void notifyTestStarted(IKDTestIdentifier test) {
                }

                @Override
                public void notifyTestEnded(IKDTestIdentifier test) {
                }

                @Override
                public void notifyTestFailed(KDTestReferenceFailure failure) {
                }

                @Override
                public void notifyRunFinished(List<KDCaseMethodResult> list) {
                    results.addAll(list);
                }
            });
        }
        return results;
    }

    /**
     * args[0]: the case list, a JSON array of {"name", "type" (javaclass, js, action), "class"
     * (javaclass), "file" (js: the script, action: the case JSON), "datasource" (action: a file),
     * "appEnv", "form" (a form number to open), "customParams", "param"}; files are relative to the
     * list.
     */
    public static void main(String[] args) throws Exception {
        ExampleForms.register();
        Path list = Paths.get(args[0]);
        int passed = 0;
        int failed = 0;
        for (Object o : JSON.parseArray(read(list))) {
            JSONObject item = (JSONObject) o;
            KDCase.CasePluginType type = KDCase.CasePluginType.valueOf(item.getString("type"));
            Map<String, Object> caseMap = new HashMap<>();
            caseMap.put("type", type);
            if (type == KDCase.CasePluginType.javaclass) {
                caseMap.put("clazz", Class.forName(item.getString("class")));
            } else {
                caseMap.put("clazz", type == KDCase.CasePluginType.js ? KDUnitTestScriptPlugIn.class : UnitTestHttpActionPlugin.class);
                caseMap.put("context", read(list.resolveSibling(item.getString("file"))));
            }
            if (type == KDCase.CasePluginType.action) {
                caseMap.put("casename", item.getString("name"));
                caseMap.put("appEnv", item.containsKey("appEnv") ? item.getJSONObject("appEnv") : new HashMap<>());
                storeCase(item.getString("name"), item.containsKey("datasource")
                        ? read(list.resolveSibling(item.getString("datasource"))) : null);
            }
            Map<String, Object> runnerParams = new HashMap<>();
            if (item.containsKey("form")) {
                FormShowParameter parameter = new FormShowParameter(item.getString("form"));
                if (item.containsKey("customParams")) {
                    parameter.getCustomParams().putAll(item.getJSONObject("customParams"));
                }
                runnerParams.put("formview", openForm(parameter));
            }
            Map<String, Object> param = new HashMap<>();
            param.put("casepluginparam", item.containsKey("param") ? item.getJSONObject("param") : new HashMap<>());
            runnerParams.put("param", param);
            System.out.println("== " + item.getString("name") + " (" + type + ")");
            for (KDCaseMethodResult r : run(caseMap, runnerParams)) {
                String message = r.getMessage() == null ? "" : r.getMessage().trim().split("\\r?\\n")[0];
                System.out.println((r.isCompleted() ? "PASSED " : "FAILED ") + r.getMethodName() + " | " + r.getName()
                        + " | hasassert=" + r.isHasassert() + " | " + message);
                if (r.isCompleted()) {
                    passed++;
                } else {
                    failed++;
                }
            }
        }
        System.out.println("total: " + (passed + failed) + " results (" + passed + " completed, " + failed + " failed)");
    }

    private static String read(Path path) throws IOException {
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }
}
