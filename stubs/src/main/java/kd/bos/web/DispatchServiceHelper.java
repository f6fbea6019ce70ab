/*
 * Host stand-in: calls a platform service by its name and a method name. The stand-in services are
 * registered here under their names; the app id does not change the target.
 */
package kd.bos.web;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDException;
import kd.bos.mservice.MetadataService;
import kd.bos.mservice.PrintService;
import kd.bos.mservice.QueryService;
import kd.bos.mservice.SystemParamService;
import kd.bos.mservice.attachment.AttachmentServiceImpl;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.mservice.form.FormServiceImpl;

public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        SERVICES.put("FormService", new FormServiceImpl());
        SERVICES.put("SystemParamService", new SystemParamService());
        SERVICES.put("QueryService", new QueryService());
        SERVICES.put("MetadataService", new MetadataService());
        SERVICES.put("PrintService", new PrintService());
        SERVICES.put(IAttachmentService.class.getSimpleName(), new AttachmentServiceImpl());
    }

    public static <T> T invokeBOSService(String serviceName, String methodName, Object... params) {
        return invoke(serviceName, methodName, params);
    }

    public static <T> T invokeBOSServiceByAppId(String appId, String serviceName, String methodName, Object... params) {
        return invoke(serviceName, methodName, params);
    }

    /**
     * Takes the service's public method of that name and argument count; an exception it throws
     * reaches the caller as itself when unchecked.
     */
    @SuppressWarnings("unchecked")
    private static <T> T invoke(String serviceName, String methodName, Object[] params) {
        Object service = SERVICES.get(serviceName);
        if (service == null) {
            throw new KDException("service not found: " + serviceName);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    return (T) method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new KDException(String.valueOf(e.getCause()));
                } catch (IllegalAccessException e) {
                    throw new KDException(e.getMessage());
                }
            }
        }
        throw new KDException("method not found: " + serviceName + "." + methodName);
    }
}
