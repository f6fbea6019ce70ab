/*
 * Host stand-in: the platform's form service, which answers client requests on pages with JSON
 * action lists.
 */
package kd.bos.mservice.form;

import java.util.List;
import java.util.Map;

public interface FormService {

    String invokeAction(String pageId, String key, String methodName, Object[] args, List<Map<String, Object>> postData);

    String batchInvokeAction(String pageId, String params);

    String getConfig(Map<String, Object> params);
}
