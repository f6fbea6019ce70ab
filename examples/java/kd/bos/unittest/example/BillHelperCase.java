/*
 * Example form-bound case on the example bill (ut_bill): the form helpers of the base class and
 * KDAssert's platform checks, each expected outcome asserted, failures included.
 */
package kd.bos.unittest.example;

import java.util.ArrayList;

import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.unittest.DisplayName;
import kd.bos.form.unittest.TestMethod;
import kd.bos.mvc.FormConfigFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.unittest.AbstractJUnitTestPlugIn;
import kd.bos.unittest.UnitTestHttpActionPlugin;

import org.junit.Test;

/**
 * Several tests set "billno" first because saving ut_bill with it null or empty is expected to
 * fail with "单据编号不能为空". That is the message the failure checks below look for.
 */
public class BillHelperCase extends AbstractJUnitTestPlugIn {

    /**
     * A one-element JSON action list: a click with no arguments on the control keyed "save", the
     * payload format that every batch helper below takes.
     */
    private static final String SAVE = "[{\"key\":\"save\",\"methodName\":\"click\",\"args\":[]}]";

    /**
     * Builds a page config for formId and returns only its "pageId". The page is configured but
     * not yet in the session, as the first test checks.
     */
    private static String open(String formId) {
        return (String) FormConfigFactory.createConfig(new FormShowParameter(formId)).get("pageId");
    }

    /**
     * Passes only if call throws an AssertionError whose message contains text. A normal return
     * reaches fail, and any other throwable leaves unchanged.
     */
    private static void expectFailure(String text, Runnable call) {
        try {
            call.run();
        } catch (AssertionError e) {
            assertTrue(e.getMessage(), e.getMessage().contains(text));
            return;
        }
        // Reached only when call returned normally; "应失败" reads "should fail".
        fail("应失败: " + text);
    }

    @Test
    @TestMethod(0)
    @DisplayName("getView加载未在会话中的页面")
    public void getViewLoadsPage() {
        String pageId = open("bd_material");
        // The freshly configured page is not in the session yet, so getView must load it, and the
        // loaded view keeps the same page id and form id.
        assertNull(SessionManager.getCurrent().getView(pageId));
        IFormView view = getView(pageId);
        assertEquals(pageId, view.getPageId());
        assertEquals("bd_material", view.getFormShowParameter().getFormId());
    }

    @Test
    @TestMethod(1)
    @DisplayName("loadData")
    public void loadData() {
        // A page configured for a form id with no metadata makes loadData fail with "表单不存在".
        String missing = open("no_such_form");
        expectFailure("表单不存在", () -> loadData(missing));
        FormShowParameter parameter = new FormShowParameter("ut_bill");
        // With "showForm" set, loading the ut_bill page is expected to load an inner bd_material
        // page as well, whose page id is the outer id with "bd_material" appended.
        parameter.setCustomParam("showForm", "bd_material");
        String pageId = (String) FormConfigFactory.createConfig(parameter).get("pageId");
        assertTrue(loadData(pageId));
        assertNotNull("内层页面未加载", SessionManager.getCurrent().getView(pageId + "bd_material"));
    }

    @Test
    @TestMethod(2)
    @DisplayName("批量执行")
    public void batchInvokeActions() {
        // Each variant is expected to report "保存成功": default app, app "bos", explicit view, and
        // app with view or page id.
        getModel().setValue("billno", "B001");
        assertTrue(batchInvokeAction(SAVE).contains("保存成功"));
        assertTrue(batchInvokeAction("bos", SAVE).contains("保存成功"));
        assertTrue(batchInvokeAction(getView(), SAVE).contains("保存成功"));
        assertTrue(batchInvokeAction("bos", getView(), SAVE).contains("保存成功"));
        assertTrue(batchInvokeAction("bos", getPageId(), SAVE).contains("保存成功"));
        // Snapshot of this page's cache updates. The sync calls on this page that come later (two
        // plain ones and two of the assert variants) add one each, and the non-sync assert
        // variants add none, which gives updates + 4.
        int updates = ((FormDataModel) getModel()).getCacheUpdates();
        assertTrue(batchInvokeActionSync(SAVE).contains("保存成功"));
        assertTrue(batchInvokeActionSync("bos", SAVE).contains("保存成功"));
        // A second ut_bill page with its own billno, so calls given a view can be seen to act on
        // that page.
        IFormView other = getView(open("ut_bill"));
        other.getModel().setValue("billno", "B005");
        assertTrue(batchInvokeActionSync(other, SAVE).contains("保存成功"));
        assertTrue(batchInvokeActionSync("bos", other, SAVE).contains("保存成功"));
        // The two calls with a view flushed that view's model, not this one.
        assertEquals(2, ((FormDataModel) other.getModel()).getCacheUpdates());
        // The WithRet variants return the response as the plain ones do; the plain Assert variants
        // return nothing and only throw on failure.
        assertTrue(batchInvokeActionAssertWithRet(SAVE).contains("保存成功"));
        assertTrue(batchInvokeActionSyncAssertWithRet("bos", SAVE).contains("保存成功"));
        batchInvokeActionAssert(SAVE);
        batchInvokeActionSyncAssert("bos", SAVE);
        assertEquals(updates + 4, ((FormDataModel) getModel()).getCacheUpdates());
        // A payload built from the base class's timer-elapsed key is expected to come back as
        // "[]", both plainly and through the asserting call for app "bos".
        assertEquals("[]", batchInvokeAction(KEY_METHOD_NAME_TIMER_ELAPSED + "]"));
        assertEquals("[]", batchInvokeActionAssertWithRet("bos", KEY_METHOD_NAME_TIMER_ELAPSED + "]"));
        getModel().setValue("billno", null);
        expectFailure("单据编号不能为空", () -> batchInvokeActionAssert(SAVE));
        expectFailure("单据编号不能为空", () -> batchInvokeActionSyncAssert(SAVE));
    }

    @Test
    @TestMethod(3)
    @DisplayName("invokeAction")
    public void invokeActions() {
        // The invokeAction overloads return nothing, the UseAssert ones throw on failure, and the
        // Sync ones return the response text. The overloads with an extra list pass an empty one.
        getModel().setValue("billno", "B002");
        invokeAction("save", "click", new Object[0]);
        invokeActionSyncUseAssert("submit", "itemClick", new Object[0]);
        assertTrue(invokeActionSync("save", "click", new Object[0]).contains("保存成功"));
        assertTrue(invokeActionSync(getView(), "submit", "click", new Object[0]).contains("提交成功"));
        invokeAction("save", "click", new Object[0], new ArrayList<>());
        invokeActionSyncUseAssert("save", "click", new Object[0], new ArrayList<>());
        assertTrue(invokeActionSync("submit", "click", new Object[0], new ArrayList<>()).contains("提交成功"));
        assertTrue(invokeActionSync(getView(), "save", "click", new Object[0], new ArrayList<>()).contains("保存成功"));
        // An empty billno fails like null does, and even invokeAction, which returns nothing, is
        // expected to throw the validation message.
        getModel().setValue("billno", "");
        expectFailure("单据编号不能为空", () -> invokeAction("save", "click", new Object[0]));
    }

    @Test
    @TestMethod(4)
    @DisplayName("invokeOperation")
    public void invokeOperations() {
        getModel().setValue("billno", "B003");
        invokeOperation("save");
        invokeOperationSync("submit");
        // "audit" is expected to fail with "操作不存在:audit"; the save failure expects "保存失败" repeated
        // ahead of the validation text.
        expectFailure("操作不存在:audit", () -> invokeOperation("audit"));
        getModel().setValue("billno", null);
        expectFailure("保存失败：保存失败单据编号不能为空", () -> invokeOperationSync("save"));
    }

    @Test
    @TestMethod(5)
    @DisplayName("切换视图")
    public void switchViews() {
        String origin = getPageId();
        // A new ut_bill parameter is expected to give back the very same view object, while
        // bd_material gives a new view that becomes current.
        assertSame(getView(), switchToNewView(new FormShowParameter("ut_bill")));
        IFormView material = switchToNewView(new FormShowParameter("bd_material"));
        assertEquals("bd_material", material.getFormShowParameter().getFormId());
        assertEquals(material.getPageId(), getPageId());
        String other = open("ut_bill");
        switchToNewView(other);
        assertEquals(other, getPageId());
        // switchToOldView returns the view for origin and makes it current; switchToOriginView
        // returns to origin from any later view.
        assertEquals(origin, switchToOldView(origin).getPageId());
        assertEquals(origin, getPageId());
        switchToNewView(other);
        switchToOriginView();
        assertEquals(origin, getPageId());
    }

    @Test
    @TestMethod(6)
    @DisplayName("平台断言")
    public void platformAssertions() {
        getModel().setValue("billno", "B004");
        OperationResult saved = getView().invokeOperation("save");
        assertInvokeOperation(saved);
        // assertInvokeAction takes the raw form-service response; for the unknown page "nopage" it
        // throws "页面不存在,pageId:nopage".
        assertInvokeAction(getFormService().invokeAction(getPageId(), "save", "click", new Object[0], new ArrayList<>()));
        String missing = getFormService().invokeAction("nopage", "save", "click", new Object[0], new ArrayList<>());
        expectFailure("页面不存在,pageId:nopage", () -> assertInvokeAction(missing));
        // The WithMsg variant puts its message between the two parts: "页面不存在,F7,pageId:nopage".
        expectFailure("页面不存在,F7,pageId:nopage", () -> assertInvokeActionWithMsg(missing, "F7"));
        UnitTestHttpActionPlugin plugin = new UnitTestHttpActionPlugin();
        expectFailure("页面不存在,pageId:nopage", () -> assertInvokeActionIngnoreMessage(missing, "nopage", plugin, "{}"));
        // After the failed check, the plugin passed to the IngnoreMessage variant is expected to
        // be marked ended.
        assertTrue(plugin.isEnd());
        getModel().setValue("billno", null);
        OperationResult failed = getView().invokeOperation("save");
        expectFailure("保存失败：保存失败单据编号不能为空", () -> assertInvokeOperation(failed));
    }
}
