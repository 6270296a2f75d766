/*
 * Stand-in of the host platform's remote calls to other HR apps: each call goes to the stand-in of
 * the called service, a class of this package, by method name and number of arguments. A call to a
 * service or method without a stand-in fails with an exception that names it.
 */
package standin.remote;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class RemoteServices {
    private static final Map<String, Object> SERVICES = new HashMap<>();

    private RemoteServices() {
    }

    public static Object invoke(String service, String methodName, Object[] params) {
        Object target = SERVICES.get(service);
        int count = params == null ? 0 : params.length;
        for (Method method : target == null ? new Method[0] : target.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == count) {
                try {
                    return method.invoke(target, params);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new UnsupportedOperationException("No stand-in for remote service " + service + "." + methodName);
    }
}
