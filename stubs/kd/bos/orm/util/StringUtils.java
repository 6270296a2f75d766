/*
 * Stand-in of the host platform: emptiness check of a string.
 */
package kd.bos.orm.util;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
