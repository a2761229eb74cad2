/*
 * Mutable per-file result that ClassifierOperateMService fills step by step as classification and
 * then recognition succeed or fail.
 */
package kd.ai.cvp.entity.classifier;

/**
 * 单文件组合识别结果：错误码（成功为空）、所选模板、进度说明与识别数据
 */
public class ClsMServiceSingleData {

    /**
     * Starts as the empty string rather than null, so an untouched value means success.
     * ClassifierOperateMService.failed overwrites it with the service code.
     */
    private String errorCode = "";
    private String templateNumber;
    private String progress;
    /**
     * Holds the recognition reply's data as returned, without a fixed type.
     */
    private Object data;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getTemplateNumber() {
        return templateNumber;
    }

    public void setTemplateNumber(String templateNumber) {
        this.templateNumber = templateNumber;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Leaves out data, so logging a result does not print recognized content.
        return String.format("errorCode:%s, templateNumber:%s, progress:%s", errorCode, templateNumber, progress);
    }
}
