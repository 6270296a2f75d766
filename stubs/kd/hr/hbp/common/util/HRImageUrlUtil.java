/*
 * Stand-in of the host platform's HR base layer: the full address of an image, made of the image
 * server address from the "imageServer" setting of the data file and the image's relative path.
 */
package kd.hr.hbp.common.util;

import standin.EntityStore;

public class HRImageUrlUtil {
    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        String server = EntityStore.setting("imageServer", "http://localhost:8080/images");
        return server.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }
}
