/*
 * Stand-in for the platform's call to another HR application's service, which is not here. It
 * calls the named method, by reflection, on the service object it holds in-process under that
 * application and service name.
 */
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import kd.bos.exception.KDBizException;

public class HRMServiceHelper {

    private static final Map<String, Object> SERVICES =
            Map.of("haos.IHAOSStructProjectService", HAOSStructProjectService.INSTANCE);

    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        Object service = SERVICES.get(appId + "." + serviceName);
        if (service == null) {
            throw new KDBizException("unknown service " + appId + "." + serviceName);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    throw new KDBizException(String.valueOf(e.getCause()));
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new KDBizException(e.toString());
                }
            }
        }
        throw new KDBizException("unknown method " + serviceName + "." + methodName);
    }
}
