/*
 * Bean holding a combined recognizer's id, name and number. The id is a String here, while
 * ClassifierOperateMService and ClassifierOperateTest take the recognizer id as a long.
 */
package kd.ai.cvp.entity;

/**
 * 组合识别器信息
 */
public class ClassifierVO {

    private String classifierId;
    private String classifierName;
    private String classifierNumber;

    public String getClassifierId() {
        return classifierId;
    }

    public void setClassifierId(String classifierId) {
        this.classifierId = classifierId;
    }

    public String getClassifierName() {
        return classifierName;
    }

    public void setClassifierName(String classifierName) {
        this.classifierName = classifierName;
    }

    public String getClassifierNumber() {
        return classifierNumber;
    }

    public void setClassifierNumber(String classifierNumber) {
        this.classifierNumber = classifierNumber;
    }
}
