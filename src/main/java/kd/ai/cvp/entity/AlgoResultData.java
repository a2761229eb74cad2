/*
 * Plain bean mirroring the recognition service reply, with errorCode held as an int. It has the
 * same four keys as the JSON that OcrServiceImpl.fail builds.
 */
package kd.ai.cvp.entity;

/**
 * 识别服务的应答：错误码（0为成功）、描述、数据、请求id
 */
public class AlgoResultData {

    private int errorCode;
    private String description;
    /**
     * Untyped because the shape of data differs per service path.
     */
    private Object data;
    private String requestId;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
