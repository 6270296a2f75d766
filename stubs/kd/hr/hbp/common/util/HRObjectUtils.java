/*
 * Stand-in of the host platform's HR base layer: emptiness check of any object.
 */
package kd.hr.hbp.common.util;

import java.util.Collection;
import java.util.Map;

public class HRObjectUtils {
    public static boolean isEmpty(Object object) {
        return object == null || object instanceof String && ((String) object).isEmpty()
                || object instanceof Collection && ((Collection<?>) object).isEmpty()
                || object instanceof Map && ((Map<?, ?>) object).isEmpty();
    }
}
