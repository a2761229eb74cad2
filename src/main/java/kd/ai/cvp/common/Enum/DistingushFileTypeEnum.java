/*
 * One constant whose value is the lowercase extension string pdf, read through getValue.
 */
package kd.ai.cvp.common.Enum;

/**
 * 需区分处理的文件类型
 */
public enum DistingushFileTypeEnum {
    PDF("pdf");

    private final String value;

    DistingushFileTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
