/*
 * Small shared helpers of the module.
 */
package kd.hr.hrti.common.util;

public class CommUtils {
    /**
     * Joins the parts in order, with nothing between them.
     */
    public static String appendStr(String[] parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
