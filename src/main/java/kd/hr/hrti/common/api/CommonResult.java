/*
 * The answer of a service method: a result code, a message and the data.
 */
package kd.hr.hrti.common.api;

/**
 * Instances are built only through the two static factories below, because the constructor is
 * private.
 */
public class CommonResult<T> {
    private final long code;
    private final String message;
    private final T data;

    private CommonResult(long code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * Code and message come from ResultCode.SUCCESS, so every success answer carries 200 and that
     * enum's fixed message together with the data.
     */
    public static <T> CommonResult<T> success(T data) {
        return new CommonResult<>(ResultCode.SUCCESS.getCode(), ResultCode.SUCCESS.getMessage(), data);
    }

    /**
     * The message passed in replaces the enum's own text, and the data is left null.
     */
    public static <T> CommonResult<T> failed(ResultCode resultCode, String message) {
        return new CommonResult<>(resultCode.getCode(), message, null);
    }

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
