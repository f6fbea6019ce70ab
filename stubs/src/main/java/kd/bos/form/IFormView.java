/*
 * Host stand-in: an opened page's view.
 */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

public interface IFormView {

    String getPageId();

    Object getService(Class<?> serviceType);

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    OperationResult invokeOperation(String operationKey);

    void close();
}
