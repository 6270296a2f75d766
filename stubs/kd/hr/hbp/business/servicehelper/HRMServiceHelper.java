/*
 * Stand-in of the host platform's HR base layer: calls to the services of other HR apps. Each call
 * goes to the stand-in of the called service (see standin.remote.RemoteServices).
 */
package kd.hr.hbp.business.servicehelper;

import standin.remote.RemoteServices;

public class HRMServiceHelper {
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        return RemoteServices.invoke(appId + "/" + serviceName, methodName, params);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        return RemoteServices.invoke(cloudId + "/" + appId + "/" + serviceName, methodName, params);
    }
}
