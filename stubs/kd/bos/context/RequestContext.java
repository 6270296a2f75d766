/*
 * Stand-in of the host platform's sign-in: the current user's id comes from the "userId" setting
 * of the data file.
 */
package kd.bos.context;

import standin.EntityStore;

public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return Long.parseLong(EntityStore.setting("userId", "0"));
    }
}
