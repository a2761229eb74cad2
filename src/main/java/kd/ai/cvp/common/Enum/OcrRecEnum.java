/*
 * A single constant whose type string is the lowercase code pretmp, read through getType.
 */
package kd.ai.cvp.common.Enum;

/**
 * 识别测试类型：预置模板
 */
public enum OcrRecEnum {
    PRETMP("pretmp");

    private final String type;

    OcrRecEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
