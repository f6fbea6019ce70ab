/*
 * Serves as the base for form-bound unit test plug-ins. Initialize captures the page id of the
 * view under test, resolves its form and entity metadata, binds them and then runs the initData
 * hook. Later helpers reach the view through getView, which looks it up again by the stored page
 * id after flushing the previous view's page cache. Action helpers send requests for that page,
 * optionally flushing the model cache first, and either return the raw response or assert on it.
 * The switch methods move the stored page id to another view while remembering the first one, and
 * loadData prepares a page's session state before its view is fetched.
 */
package kd.bos.unittest;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.unittest.IJUnitTestPlugIn;
import kd.bos.form.unittest.IKDUnitTestScriptPlugIn;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mservice.form.FormService;
import kd.bos.mservice.form.FormServiceImpl;
import kd.bos.mvc.FormConfigFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.form.IFormController;
import kd.bos.script.annotations.KSMethod;
import kd.bos.unittest.framework.KDAssert;
import kd.bos.unittest.runners.KDUnitTestClassRunner;
import kd.bos.web.DispatchServiceHelper;

import org.junit.Assert;
import org.junit.runner.RunWith;

@RunWith(KDUnitTestClassRunner.class)
public class AbstractBaseUnitTestPlugIn extends KDAssert implements IJUnitTestPlugIn, IKDUnitTestScriptPlugIn {

    public static final String BOS_UNITTEST_PLUGIN = "bos-unittest-plugin";

    /**
     * JSON prefix of a batch request whose first action is timerElapsed with an empty key; the
     * batch helpers tolerate exceptions only for requests starting with it.
     */
    public static final String KEY_METHOD_NAME_TIMER_ELAPSED = "[{\"key\":\"\",\"methodName\":\"timerElapsed\"";

    /**
     * Service name given to the dispatch helper for every batch call.
     */
    public static final String FORM_SERVICE = "FormService";

    /**
     * Created anew on each Initialize; used for single-action calls and loadData, while batch
     * calls go through the dispatch helper instead.
     */
    private FormService formService;

    private FormMetadata formMetadata;

    private EntityMetadata entityMetadata;

    private IPageCache pageCache;

    /**
     * Page of the view under test; getView and every helper without an explicit view or page id
     * use it, and each Initialize overwrites it.
     */
    private String pageId;

    /**
     * Page id held before the first switch; it is set once and never cleared, so
     * switchToOriginView always returns to that first page.
     */
    private String originPageId;

    /**
     * Replaced wholesale by initParams; getParams reads only its casepluginparam entry.
     */
    private Map<String, Object> params = new HashMap<>();

    /**
     * Last view handed out by getView, kept only so its page cache can be flushed before the next
     * lookup.
     */
    private IFormView view;

    public AbstractBaseUnitTestPlugIn() {

    }

    @Override
    public void Initialize(IFormView view) {
        // Stored first because the getView calls below resolve the view from this page id.
        this.pageId = view.getPageId();
        formService = new FormServiceImpl();
        pageCache = (IPageCache) view.getService(IPageCache.class);

        String number;
        String clienttype = (String) getView().getFormShowParameter().getCustomParam("clienttype");

        // Mobile forms are identified by the number custom parameter instead of the form id of the
        // show parameter.
        if (StringUtils.isNotBlank(clienttype) && "mobile".equalsIgnoreCase(clienttype)) {
            number = (String) getView().getFormShowParameter().getCustomParam("number");
        } else {
            number = getView().getFormShowParameter().getFormId();
        }

        // Metadata is read by the id registered for the number; a missing form or entity ends
        // initialization with a RuntimeException before initData runs.
        String id = MetadataDao.getIdByNumber(number, MetaCategory.Form);
        formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        if (formMetadata == null) {
            throw new RuntimeException(ResManager.loadKDString("失败，获取表单元数据为空~", "AbstractBaseUnitTestPlugIn_0",
                    BOS_UNITTEST_PLUGIN, new Object[0]));
        }
        entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(formMetadata.getEntityId(), MetaCategory.Entity);
        if (entityMetadata == null) {
            throw new RuntimeException(ResManager.loadKDString("失败，获取表单实体元数据为空~", "AbstractBaseUnitTestPlugIn_1",
                    BOS_UNITTEST_PLUGIN, new Object[0]));
        }
        // Binding happens before initData, so the hook sees form metadata with its entity already
        // attached.
        getFormMetadata().bindEntityMetadata(entityMetadata);
        initData();
    }

    @Override
    public void initData() {

    }

    @KSMethod
    public IFormView getView() {
        if (view != null) {
            IPageCache pagecache = (IPageCache) view.getService(IPageCache.class);
            if (pagecache != null) {
                pagecache.saveChanges();
            }
        }
        view = getView(pageId);
        return view;
    }

    @KSMethod
    public FormService getFormService() {
        return formService;
    }

    @KSMethod
    public FormMetadata getFormMetadata() {
        return formMetadata;
    }

    @KSMethod
    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    @Override
    public void initParams(Map<String, Object> params) {
        this.params = params;

    }

    @KSMethod
    public Map<String, Object> getParams() {
        if (params != null) {
            return (Map<String, Object>) params.get("casepluginparam");
        }
        return params;
    }

    @KSMethod
    public IPageCache getPageCache() {
        return pageCache;
    }

    @KSMethod
    public IDataModel getModel() {
        return getView().getModel();
    }

    @KSMethod
    public String getPageId() {
        return pageId;
    }

    @KSMethod
    @Deprecated
    public void invokeAction(String key, String methodName, Object[] args) {

        String currentPageId = getView().getPageId();
        String retAction;
        ArrayList<Map<String, Object>> saveMapData = new ArrayList<>();
        retAction = formService.invokeAction(currentPageId, key, methodName, args, saveMapData);
        assertInvokeAction(retAction);
    }

    @KSMethod
    @Deprecated
    public void invokeAction(String key, String methodName, Object[] args, ArrayList<Map<String, Object>> postData) {
        String currentPageId = getView().getPageId();
        String retAction;
        retAction = formService.invokeAction(currentPageId, key, methodName, args, postData);
        assertInvokeAction(retAction);
    }

    /**
     * 同步调用，更新model缓存
     */
    @KSMethod
    @Deprecated
    public void invokeActionSyncUseAssert(String key, String methodName, Object[] args) {
        // Flushes the model cache before the call so the service acts on the state the test has
        // just set.
        getModel().updateCache();
        String currentPageId = getView().getPageId();
        String retAction;
        ArrayList<Map<String, Object>> saveMapData = new ArrayList<>();
        retAction = formService.invokeAction(currentPageId, key, methodName, args, saveMapData);
        assertInvokeAction(retAction);
    }

    /**
     * 同步调用，更新model缓存
     */
    @KSMethod
    @Deprecated
    public void invokeActionSyncUseAssert(String key, String methodName, Object[] args, ArrayList<Map<String, Object>> postData) {
        getModel().updateCache();
        String currentPageId = getView().getPageId();
        String retAction;
        retAction = formService.invokeAction(currentPageId, key, methodName, args, postData);
        assertInvokeAction(retAction);
    }

    /**
     * 同步调用，返回服务的原生返回值
     */
    @KSMethod
    @Deprecated
    public String invokeActionSync(String key, String methodName, Object[] args) {
        getModel().updateCache();
        String currentPageId = getView().getPageId();
        ArrayList<Map<String, Object>> saveMapData = new ArrayList<>();
        return formService.invokeAction(currentPageId, key, methodName, args, saveMapData);
    }

    /**
     * 同步调用方法，支持传入view
     */
    @KSMethod
    @Deprecated
    public String invokeActionSync(IFormView view, String key, String methodName, Object[] args, ArrayList<Map<String, Object>> postData) {
        // Flushes the model of the view argument and targets its page rather than the stored one.
        view.getModel().updateCache();
        String currentPageId = view.getPageId();
        return formService.invokeAction(currentPageId, key, methodName, args, postData);
    }

    /**
     * 同步调用，返回服务的原生返回值
     */
    @KSMethod
    @Deprecated
    public String invokeActionSync(IFormView view, String key, String methodName, Object[] args) {
        view.getModel().updateCache();
        String currentPageId = view.getPageId();
        ArrayList<Map<String, Object>> saveMapData = new ArrayList<>();
        return formService.invokeAction(currentPageId, key, methodName, args, saveMapData);
    }

    /**
     * 同步调用
     */
    @KSMethod
    @Deprecated
    public String invokeActionSync(String key, String methodName, Object[] args, ArrayList<Map<String, Object>> postData) {
        getModel().updateCache();
        String currentPageId = getView().getPageId();
        return formService.invokeAction(currentPageId, key, methodName, args, postData);
    }

    /**
     * 调用服务批量执行动作接口
     */
    private String innerBatInvk(String pageId, String params) {
        // Defaults to an empty JSON array, which is what the caller gets when a tolerated call
        // fails.
        String result = "[]";
        try {
            result = (String) DispatchServiceHelper.invokeBOSService(FORM_SERVICE, "batchInvokeAction", new Object[]{pageId, params});
        } catch (Exception e) {
            // Rethrows unless the request starts with the timerElapsed prefix; a null request is
            // always rethrown. Example: a request beginning with that timerElapsed action that
            // throws returns "[]".
            if (params == null || !params.startsWith(KEY_METHOD_NAME_TIMER_ELAPSED)) {
                throw e;
            }
        }
        return result;
    }

    /**
     * Same as the page-only variant but dispatches to the service of the given app id.
     */
    private String innerBatInvk(String appId, String pageId, String params) {
        String result = "[]";
        try {
            result = (String) DispatchServiceHelper.invokeBOSServiceByAppId(appId, FORM_SERVICE, "batchInvokeAction", new Object[]{pageId, params});
        } catch (Exception e) {
            if (params == null || !params.startsWith(KEY_METHOD_NAME_TIMER_ELAPSED)) {
                throw e;
            }
        }
        return result;
    }

    private String innerBatInvkAssert(String pageId, String params) {
        String result = "[]";
        try {
            // The check sits inside the try, but the catch covers only Exception subclasses, so an
            // Error raised here or by the assertion is never swallowed.
            if (StringUtils.isBlank(pageId)) {
                fail(String.format("发送请求时传入的pageId为空,pageId=%s,请根据堆栈检查pageId的来源是否正常", pageId));
            }
            // 调用批量执行的接口
            result = (String) DispatchServiceHelper.invokeBOSService(FORM_SERVICE, "batchInvokeAction", new Object[]{pageId, params});
            // Asserts on the raw response before returning it; the timerElapsed tolerance below
            // still applies to exceptions.
            assertInvokeAction(result);
        } catch (Exception e) {
            if (params == null || !params.startsWith(KEY_METHOD_NAME_TIMER_ELAPSED)) {
                throw e;
            }
        }
        return result;
    }

    /**
     * App-specific counterpart of the asserting helper above, with the same blank-page check and
     * tolerance rule.
     */
    private String innerBatInvkAssert(String appId, String pageId, String params) {
        String result = "[]";
        try {
            if (StringUtils.isBlank(pageId)) {
                fail(String.format("发送请求时传入的pageId为空,pageId=%s,请根据堆栈检查pageId的来源是否正常", pageId));
            }
            // 调用批量执行的接口
            result = (String) DispatchServiceHelper.invokeBOSServiceByAppId(appId, FORM_SERVICE, "batchInvokeAction", new Object[]{pageId, params});
            assertInvokeAction(result);
        } catch (Exception e) {
            if (params == null || !params.startsWith(KEY_METHOD_NAME_TIMER_ELAPSED)) {
                throw e;
            }
        }
        return result;
    }

    /**
     * 批量执行后端Action方法
     */
    @KSMethod
    public String batchInvokeAction(String params) {
        // No model cache flush; use a Sync variant when the test changed model data since the last
        // request.
        String pageId = getView().getPageId();
        return innerBatInvk(pageId, params);
    }

    @KSMethod
    public String batchInvokeAction(String appId, String params) {
        String pageId = getView().getPageId();
        return innerBatInvk(appId, pageId, params);
    }

    /**
     * 批量执行后端Action方法
     */
    @KSMethod
    public String batchInvokeAction(IFormView view, String params) {
        // Targets the page of the view argument instead of the stored one.
        String pageId = view.getPageId();
        return innerBatInvk(pageId, params);
    }

    @KSMethod
    public String batchInvokeAction(String appId, IFormView view, String params) {
        String pageId = view.getPageId();
        return innerBatInvk(appId, pageId, params);
    }

    /**
     * Takes the page id directly, so no view lookup or page cache flush happens.
     */
    @KSMethod
    public String batchInvokeAction(String appId, String pageId, String params) {
        return innerBatInvk(appId, pageId, params);
    }

    /**
     * 批量同步执行后端Action方法
     *
     * @return 调用服务的原生返回
     */
    @KSMethod
    public String batchInvokeActionSync(String params) {
        // Flushes the current model's cache, then delegates to the plain batch call.
        getModel().updateCache();
        return batchInvokeAction(params);
    }

    @KSMethod
    public String batchInvokeActionSync(String appId, String params) {
        getModel().updateCache();
        return batchInvokeAction(appId, params);
    }

    /**
     * 批量同步执行后端Action方法
     *
     * @return 调用服务的原生返回
     */
    @KSMethod
    public String batchInvokeActionSync(IFormView view, String params) {
        // Flushes the cache of the view argument's model before sending to that view's page.
        view.getModel().updateCache();
        return batchInvokeAction(view, params);
    }

    @KSMethod
    public String batchInvokeActionSync(String appId, IFormView view, String params) {
        view.getModel().updateCache();
        return batchInvokeAction(appId, view, params);
    }

    /**
     * 批量执行后端Action方法，并进行断言
     */
    @KSMethod
    public String batchInvokeActionAssertWithRet(String params) {
        // Same request as batchInvokeAction(String) but checks the page id and asserts on the
        // response.
        String pageId = getView().getPageId();
        return innerBatInvkAssert(pageId, params);
    }

    /**
     * 批量同步执行后端Action方法，并进行断言
     *
     * @return 调用服务的原生返回
     */
    @KSMethod
    public String batchInvokeActionSyncAssertWithRet(String params) {
        getModel().updateCache();
        return batchInvokeActionAssertWithRet(params);
    }

    /**
     * 批量执行后端Action方法，并进行断言
     */
    @KSMethod
    public void batchInvokeActionAssert(String params) {
        // Discards the response; only the assertion matters.
        batchInvokeActionAssertWithRet(params);
    }

    /**
     * 批量同步执行后端Action方法，并进行断言
     */
    @KSMethod
    public void batchInvokeActionSyncAssert(String params) {
        batchInvokeActionSyncAssertWithRet(params);
    }


    @KSMethod
    public String batchInvokeActionAssertWithRet(String appId, String params) {
        String pageId = getView().getPageId();
        return innerBatInvkAssert(appId, pageId, params);
    }

    @KSMethod
    public void batchInvokeActionAssert(String appId, String params) {
        batchInvokeActionAssertWithRet(appId, params);
    }

    @KSMethod
    public String batchInvokeActionSyncAssertWithRet(String appId, String params) {
        getModel().updateCache();
        return batchInvokeActionAssertWithRet(appId, params);
    }

    @KSMethod
    public void batchInvokeActionSyncAssert(String appId, String params) {
        // Same effect as batchInvokeActionSyncAssertWithRet with the app id, minus the return
        // value.
        getModel().updateCache();
        batchInvokeActionAssertWithRet(appId, params);
    }


    /**
     * Runs the operation on the current view and flushes the model cache before asserting, so the
     * cache is pushed even when the assertion then fails.
     */
    @KSMethod
    public void invokeOperation(String key) {
        // 执行前端的操作
        OperationResult opRet = getView().invokeOperation(key);
        // 将缓存更新到服务端
        getModel().updateCache();
        assertInvokeOperation(opRet);
    }

    @KSMethod
    public void invokeOperationSync(String key) {
        // 将缓存更新到服务端
        getModel().updateCache();
        // 执行前端的操作
        OperationResult opRet = getView().invokeOperation(key);
        // 将缓存更新到服务端
        getModel().updateCache();
        assertInvokeOperation(opRet);
    }

    @KSMethod
    public IFormView switchToNewView(FormShowParameter para) {
        // 如果传入的表单ID和当前表单是一样的，就不用执行switch操作
        if (getView().getFormShowParameter().getFormId().equals(para.getFormId())) {
            return getView();
        }
        Map<String, Object> config = FormConfigFactory.createConfig(para);
        if (config != null) {
            if (config.get("cancel") != null) {
                return null;
            } else {
                // 加载到Session中
                String currentPageId = (String) config.get("pageId");
                if (loadData(currentPageId)) {
                    // 如果原始之前没有进行过切换则进行设置
                    if (originPageId == null) {
                        // Recorded only on the first switch, so chained switches still remember
                        // the starting page.
                        originPageId = pageId;
                    }
                    SessionManager.getCurrent().setRequestThread(true);
                    IFormView view = SessionManager.getCurrent().getView(currentPageId);
                    Initialize(view);
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * 根据pageId切换Session
     *
     * @param pageId
     */
    @KSMethod
    public void switchToNewView(String pageId) {
        if (StringUtils.isBlank(pageId)) {
            fail(String.format("表单视图切换view时传入的pageId为空,pageId=%s,请根据堆栈检查pageId的来源是否正常", pageId));
        }
        if (loadData(pageId)) {
            // 如果原始之前没有进行过切换则进行设置
            if (originPageId == null) {
                originPageId = this.pageId;
            }
            SessionManager.getCurrent().setRequestThread(true);
            IFormView view = SessionManager.getCurrent().getView(pageId);
            Initialize(view);
        }
    }

    /**
     * 根据pageId切换上次Session
     */
    @KSMethod
    public IFormView switchToOldView(String pageId) {
        if (StringUtils.isBlank(pageId)) {
            fail(String.format("表单视图切换view时传入的pageId为空,pageId=%s,请根据堆栈检查pageId的来源是否正常", pageId));
        }
        SessionManager.getCurrent().setRequestThread(true);
        IFormView view = SessionManager.getCurrent().getView(pageId);
        Initialize(view);
        return view;

    }

    /**
     * 切换到初始的Session
     */
    @KSMethod
    public void switchToOriginView() {
        // No-op when no switch has happened yet or the current page already is the origin.
        if (StringUtils.isBlank(originPageId) || pageId.equals(originPageId)) {
            return;
        }
        SessionManager.getCurrent().setRequestThread(true);
        IFormView view = SessionManager.getCurrent().getView(originPageId);
        Initialize(view);
    }


    @KSMethod
    public IFormView getView(String pageId) {
        if (StringUtils.isBlank(pageId)) {
            fail(String.format("获取表单view时传入的pageId为空,pageId=%s,请根据堆栈检查pageId的来源是否正常", pageId));
        }
        SessionManager.getCurrent().setRequestThread(true);
        IFormView formView = SessionManager.getCurrent().getView(pageId);
        //当表单未被加载时，先去执行loadData方法
        if (null == formView) {
            if (loadData(pageId)) {
                SessionManager.getCurrent().setRequestThread(true);
                formView = SessionManager.getCurrent().getView(pageId);
            }
            if (null == formView) {
                PageCache pageCache = new PageCache(pageId);
                // A page cache is built for that page id only to add its show parameter to the
                // failure message.
                String parameter = pageCache.get(FormShowParameter.class.getSimpleName());
                String msg = String.format("pageId:%s, formView:null-from SessionManager.getCurrent().getView(), paramter:%s", pageId, parameter);
                Assert.fail(msg);
                return null;
            }
        }
        ((IFormController) (formView.getService(IFormController.class))).registerListener();
        return formView;
    }

    /**
     * 单独加载表单数据，供单元测试在切换页面时使用
     *
     * @param pageId
     * @return 是否加载成功
     */
    @KSMethod
    public boolean loadData(String pageId) {
        boolean bRet = false;
        try {
            if (StringUtils.isBlank(pageId)) {
                fail(String.format("表单加载数据时传入的pageId为空,pageId=%s,请根据堆栈检查pageId的来源是否正常", pageId));
            }

            String loaddata = formService.invokeAction(pageId, "", "loadData", new Object[]{}, new ArrayList<>());
            // A blank response fails the test before any parsing.
            if (StringUtils.isBlank(loaddata)) {
                junit.framework.Assert.fail(ResManager.loadKDString("getView之前loadData失败，读取动态表单数据为空~", "AbstractBaseUnitTestPlugIn_2", BOS_UNITTEST_PLUGIN, new Object[0]));
            } else {
                bRet = true;
                List<Object> lstActRet = (List<Object>) SerializationUtils.fromJsonString(loaddata, List.class);
                if (lstActRet != null) {
                    List<Map<String, Object>> para = new ArrayList<>();
                    for (Object object : lstActRet) {
                        Map<String, Object> itemMap = (Map<String, Object>) object;
                        para = (List<Map<String, Object>>) itemMap.get("p");
                        // showErrMsg fails the test with errorTitle and errorInfo taken from the
                        // first parameter map.
                        if (ERR_MSG.equalsIgnoreCase((String) itemMap.get("a"))) {
                            junit.framework.Assert.fail(String.format(ResManager.loadKDString("检测出失败：%s,%s", "AbstractBaseUnitTestPlugIn_3", BOS_UNITTEST_PLUGIN, new Object[0]),
                                    (String) para.get(0).get("errorTitle"), (String) para.get(0).get("errorInfo")));
                        } else if ("showForm".equalsIgnoreCase((String) itemMap.get("a"))) {
                            // 加载新显示页面的数据
                            String innerPageId = (String) para.get(0).get("pageId");
                            // Loads data for the page that showForm opens, one level deep; the
                            // actions returned by this inner call are not examined.
                            formService.invokeAction(innerPageId, "", "loadData", new Object[]{}, new ArrayList<>());
                        }
                    }
                }
                bRet = true;
            }
        } catch (Exception e) {
            // Any Exception, including a parsing or cast failure, becomes a test failure carrying
            // the full stack trace text.
            junit.framework.Assert.fail(getErrorInfoFromException(e));
        }
        return bRet;
    }


    /**
     * 从Exception中获取报错信息
     *
     * @param e
     * @return 异常堆栈文本
     */
    public String getErrorInfoFromException(Exception e) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            return "\r\n" + sw + "\r\n";
        } catch (Exception e2) {
            return "bad getErrorInfoFromException";
        }
    }
}
