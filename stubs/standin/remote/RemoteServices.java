/*
 * Stand-in of the host platform's remote calls to other HR apps: each call goes to the stand-in of
 * the called service, a class of this package, by method name and number of arguments. A call to a
 * service or method without a stand-in fails with an exception that names it.
 */
package standin.remote;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.EntityStore;

public final class RemoteServices {
    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("hrpi/IHRPIEmployeeService", new HRPIEmployeeService());
        SERVICES.put("hrpi/IHRPIPersonService", new HRPIPersonService());
        SERVICES.put("hbss/IHBSSCapacityService", new HBSSCapacityService());
        SERVICES.put("hrcs/IHRCSLabelService", new HRCSLabelService());
        SERVICES.put("tdc/tlmg/ITLMGPortraitService", new TLMGPortraitService());
        SERVICES.put("tdc/tdcs/ITDCSService", new TDCSService());
        SERVICES.put("tsc/tspr/appFileService", new AppFileService());
    }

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

    /** Copies of the stored rows of an entity whose field equals the value, as a database compares. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> rowsWhere(String entity, String field, Object value) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : EntityStore.rows(entity)) {
            if (EntityStore.compare(row.get(field), value) == 0) {
                found.add((Map<String, Object>) EntityStore.copy(row));
            }
        }
        return found;
    }
}
