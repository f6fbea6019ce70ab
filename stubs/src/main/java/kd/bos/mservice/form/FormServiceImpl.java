/*
 * Host stand-in: the form service over the in-memory metadata, pages and session. Each answer is a
 * JSON list of actions {"a": name, "p": [parameters]}.
 */
package kd.bos.mservice.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mvc.FormConfigFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.form.FormView;

public class FormServiceImpl implements FormService {

    @Override
    public String invokeAction(String pageId, String key, String methodName, Object[] args, List<Map<String, Object>> postData) {
        String shown = pageId == null ? null : new PageCache(pageId).get(FormShowParameter.class.getSimpleName());
        if (shown == null) {
            return error("页面不存在", "pageId:" + pageId);
        }
        FormShowParameter parameter = JSON.parseObject(shown, FormShowParameter.class);
        if ("loadData".equals(methodName)) {
            return loadData(pageId, parameter);
        }
        FormView view = (FormView) SessionManager.getCurrent().getView(pageId);
        if (view == null) {
            String loaded = loadData(pageId, parameter);
            view = (FormView) SessionManager.getCurrent().getView(pageId);
            if (view == null) {
                return loaded;
            }
        }
        if ("click".equals(methodName) || "itemClick".equals(methodName)) {
            for (EntityItem<?> item : view.getEntity().getItems()) {
                if (item instanceof BasedataField && item.getKey().equals(key) && "click".equals(methodName)) {
                    return openF7((BasedataField) item);
                }
            }
            if (view.getEntity().getRootEntity().getOperations().stream().anyMatch(op -> op.getKey().equals(key))) {
                OperationResult result = view.invokeOperation(key);
                if (result.isSuccess()) {
                    Map<String, Object> p = new HashMap<>();
                    p.put("type", 0);
                    p.put("content", result.getMessage());
                    return action("ShowNotificationMsg", p);
                }
                StringBuilder info = new StringBuilder();
                for (IOperateInfo operateInfo : result.getAllErrorOrValidateInfo()) {
                    info.append(operateInfo.getMessage());
                }
                return error(result.getMessage(), info.toString());
            }
        }
        return "[]";
    }

    /**
     * Runs each {key, methodName, args} of the JSON list and joins their answers.
     */
    @Override
    public String batchInvokeAction(String pageId, String params) {
        JSONArray answers = new JSONArray();
        for (Object o : JSON.parseArray(params)) {
            JSONObject request = (JSONObject) o;
            JSONArray args = request.getJSONArray("args");
            answers.addAll(JSON.parseArray(invokeAction(pageId, request.getString("key"), request.getString("methodName"),
                    args == null ? new Object[0] : args.toArray(), new ArrayList<>())));
        }
        return answers.toJSONString();
    }

    /**
     * Opens a page for "formId", the other entries being its custom parameters, and answers its
     * configuration.
     */
    @Override
    public String getConfig(Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter((String) params.get("formId"));
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (!"formId".equals(e.getKey())) {
                parameter.setCustomParam(e.getKey(), e.getValue());
            }
        }
        String pageId = (String) FormConfigFactory.createConfig(parameter).get("pageId");
        return JSON.toJSONString(new FormConfig(pageId, parameter.getFormId()));
    }

    /**
     * Builds the page's view (a BillView for a bill) into the session. A "showForm" custom
     * parameter naming a form opens that form as an inner page (page id: this page's id followed by
     * the form), answered with showForm.
     */
    private String loadData(String pageId, FormShowParameter parameter) {
        FormMetadata form = (FormMetadata) MetadataDao.readRuntimeMeta(
                MetadataDao.getIdByNumber(parameter.getFormId(), MetaCategory.Form), MetaCategory.Form);
        EntityMetadata entity = form == null ? null
                : (EntityMetadata) MetadataDao.readRuntimeMeta(form.getEntityId(), MetaCategory.Entity);
        if (entity == null) {
            return error("表单不存在", "formId:" + parameter.getFormId());
        }
        FormView view = entity.getRootEntity() instanceof BillEntity ? new BillView(pageId, parameter, entity)
                : new FormView(pageId, parameter, entity);
        SessionManager.getCurrent().put(view);
        Map<String, Object> p = new HashMap<>();
        Object inner = parameter.getCustomParam("showForm");
        if (inner != null) {
            FormShowParameter innerParameter = new FormShowParameter(inner.toString());
            innerParameter.setPageId(pageId + inner);
            p.put("pageId", FormConfigFactory.createConfig(innerParameter).get("pageId"));
            p.put("formId", inner);
            return action("showForm", p);
        }
        p.put("pageId", pageId);
        p.put("formId", parameter.getFormId());
        return action("loadData", p);
    }

    /**
     * Opens and loads the field's base-data form as an F7 page.
     */
    private String openF7(BasedataField field) {
        String f7PageId = (String) FormConfigFactory.createConfig(new FormShowParameter(field.getBaseEntityId())).get("pageId");
        String loaded = invokeAction(f7PageId, "", "loadData", new Object[0], new ArrayList<>());
        if (loaded.contains("showErrMsg")) {
            return loaded;
        }
        Map<String, Object> p = new HashMap<>();
        p.put("pageId", f7PageId);
        p.put("formId", field.getBaseEntityId());
        return action("showForm", p);
    }

    private static String error(String title, String info) {
        Map<String, Object> p = new HashMap<>();
        p.put("errorTitle", title);
        p.put("errorInfo", info);
        return action("showErrMsg", p);
    }

    private static String action(String name, Map<String, Object> p) {
        List<Object> params = new ArrayList<>();
        params.add(p);
        Map<String, Object> a = new HashMap<>();
        a.put("a", name);
        a.put("p", params);
        List<Object> actions = new ArrayList<>();
        actions.add(a);
        return JSON.toJSONString(actions);
    }
}
