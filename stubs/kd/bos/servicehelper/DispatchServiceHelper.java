/* Stand-in for the platform class kd.bos.servicehelper.DispatchServiceHelper: calls the service objects a caller registered. */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = new HashMap<>();

    private static String key(String... parts) {
        return Arrays.toString(parts);
    }

    // the service reached by invokeBOSService(appId, serviceName, ...)
    public static void registerBOSService(String appId, String serviceName, Object service) {
        SERVICES.put(key("bos", appId, serviceName), service);
    }

    // the service reached by invokeBizService(cloudId, appId, serviceName, ...)
    public static void registerBizService(String cloudId, String appId, String serviceName, Object service) {
        SERVICES.put(key("biz", cloudId, appId, serviceName), service);
    }

    // the service reached by invokeService(factoryPrefix, appId, serviceName, ...)
    public static void registerService(String factoryPrefix, String appId, String serviceName, Object service) {
        SERVICES.put(key("isv", factoryPrefix, appId, serviceName), service);
    }

    public static void clear() {
        SERVICES.clear();
    }

    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
        return call(key("bos", appId, serviceName), methodName, args);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... args) {
        return call(key("biz", cloudId, appId, serviceName), methodName, args);
    }

    public static Object invokeService(String factoryPrefix, String appId, String serviceName, String methodName,
            Object... args) {
        return call(key("isv", factoryPrefix, appId, serviceName), methodName, args);
    }

    private static Object call(String serviceKey, String methodName, Object[] args) {
        // Only services registered in this stub's map can be reached, and any other key throws,
        // whereas the platform dispatches the call to the named app's service without any
        // registration.
        Object service = SERVICES.get(serviceKey);
        if (service == null) {
            throw new KDBizException("No service registered as " + serviceKey);
        }
        Object[] a = args == null ? new Object[0] : args;
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == a.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(service, a);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new KDBizException(String.valueOf(e.getCause()));
                } catch (IllegalAccessException e) {
                    throw new KDBizException(e.toString());
                }
            }
        }
        throw new KDBizException("No method " + methodName + " on service " + serviceKey);
    }
}
