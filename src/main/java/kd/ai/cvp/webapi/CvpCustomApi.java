/*
 * Builds open API results, putting the request's trace id into the message so callers can quote
 * it.
 */
package kd.ai.cvp.webapi;

import kd.bos.openapi.common.result.CustomApiResult;

/**
 * 开放接口结果：带上 traceId 便于与服务端日志对应
 */
public class CvpCustomApi {

    public static <T> CustomApiResult<T> success(T data, String traceId) {
        CustomApiResult<T> result = CustomApiResult.success(data);
        // On success the message holds only the trace id.
        result.setMessage("traceId: " + traceId);
        return result;
    }

    public static <T> CustomApiResult<T> fail(String code, String message) {
        return CustomApiResult.fail(code, message);
    }

    public static <T> CustomApiResult<T> fail(String code, String message, String traceId) {
        // The trace id follows the message after " - traceId: ".
        return CustomApiResult.fail(code, message + " - traceId: " + traceId);
    }
}
