/*
 * Bean carrying, for a single-file request, the file location, the combined recognizer's number
 * and the business object name. Nothing is validated here, so any field may be null.
 */
package kd.ai.cvp.entity;

/**
 * 单文件分类识别接口入参
 */
public class ClassifierRecVO {

    private String fileUrl;
    private String classifierNumber;
    private String businessObject;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getClassifierNumber() {
        return classifierNumber;
    }

    public void setClassifierNumber(String classifierNumber) {
        this.classifierNumber = classifierNumber;
    }

    public String getBusinessObject() {
        return businessObject;
    }

    public void setBusinessObject(String businessObject) {
        this.businessObject = businessObject;
    }
}
