/*
 * The result codes that CommonResult carries: SUCCESS for an answer with data, BAD_REQUEST for a
 * request whose parameters fail a check.
 */
package kd.hr.hrti.common.api;

public enum ResultCode {
    SUCCESS(200, "操作成功"),
    BAD_REQUEST(400, "参数检验失败");

    private final long code;
    private final String message;

    ResultCode(long code, String message) {
        this.code = code;
        this.message = message;
    }

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
