/*
 * Stand-in of the host platform's HR base layer: the answer of a service call, as a plain holder.
 */
package kd.hr.hbp.common.mservice;

public class HRMServiceResult {
    private boolean success;
    private String message;
    private Object returnData;

    public static HRMServiceResult success() {
        HRMServiceResult result = new HRMServiceResult();
        result.success = true;
        return result;
    }

    public static HRMServiceResult success(Object returnData) {
        HRMServiceResult result = success();
        result.returnData = returnData;
        return result;
    }

    public static HRMServiceResult fail(String message) {
        HRMServiceResult result = new HRMServiceResult();
        result.message = message;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getReturnData() {
        return returnData;
    }

    public void setReturnData(Object returnData) {
        this.returnData = returnData;
    }
}
