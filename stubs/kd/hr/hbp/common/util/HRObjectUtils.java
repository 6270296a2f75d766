/*
 * Stand-in of the host platform's HR base layer: emptiness check of an object.
 */
package kd.hr.hbp.common.util;

public class HRObjectUtils {
    public static boolean isEmpty(Object object) {
        return object == null;
    }
}
