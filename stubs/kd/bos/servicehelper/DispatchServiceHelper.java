/*
 * Stand-in of the host platform: calls to the business services of other apps. Each call goes to
 * the stand-in of the called service (see standin.remote.RemoteServices).
 */
package kd.bos.servicehelper;

import standin.remote.RemoteServices;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        return RemoteServices.invoke(cloudId + "/" + appId + "/" + serviceName, methodName, params);
    }
}
