/*
 * Host stand-in: the view of a loaded page: its show parameter, its model, and the operations of
 * its entity.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;

public class FormView implements IFormView, IFormController {

    private final String pageId;
    private final FormShowParameter showParameter;
    private final EntityMetadata entity;
    private final FormDataModel model;

    public FormView(String pageId, FormShowParameter showParameter, EntityMetadata entity) {
        this.pageId = pageId;
        this.showParameter = showParameter;
        this.entity = entity;
        this.model = new FormDataModel(entity);
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public Object getService(Class<?> serviceType) {
        if (serviceType == IPageCache.class) {
            return new PageCache(pageId);
        }
        return serviceType.isInstance(this) ? this : null;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    public EntityMetadata getEntity() {
        return entity;
    }

    /**
     * Runs an operation of the root entity: it fails when there is no such operation or a field
     * that must be filled is empty, and otherwise succeeds with "<name>成功".
     */
    @Override
    public OperationResult invokeOperation(String operationKey) {
        OperationResult result = new OperationResult();
        Operation operation = null;
        for (Operation op : entity.getRootEntity().getOperations()) {
            if (op.getKey().equals(operationKey)) {
                operation = op;
            }
        }
        if (operation == null) {
            result.setMessage("操作不存在:" + operationKey);
            result.addErrorInfo("操作不存在:" + operationKey);
            return result;
        }
        List<String> empty = new ArrayList<>();
        for (EntityItem<?> item : entity.getItems()) {
            if (item instanceof Field && ((Field) item).isMustInput()) {
                Object value = model.getValue(item.getKey());
                if (value == null || value.toString().trim().isEmpty()) {
                    empty.add(item.getName() + "不能为空");
                }
            }
        }
        if (!empty.isEmpty()) {
            result.setMessage(operation.getName() + "失败");
            for (String message : empty) {
                result.addErrorInfo(message);
            }
            return result;
        }
        result.setSuccess(true);
        result.setMessage(operation.getName() + "成功");
        return result;
    }

    @Override
    public void close() {
        SessionManager.getCurrent().remove(pageId);
    }

    /**
     * The stand-in's views run no form plug-ins, so there is nothing to register.
     */
    @Override
    public void registerListener() {
    }
}
