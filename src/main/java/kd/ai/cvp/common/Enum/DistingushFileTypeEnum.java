package kd.ai.cvp.common.Enum;

/**
 * 需区分处理的文件类型
 */
public enum DistingushFileTypeEnum {
    PDF("pdf");

    private final String vlaue;

    DistingushFileTypeEnum(String vlaue) {
        this.vlaue = vlaue;
    }

    public String getVlaue() {
        return vlaue;
    }
}
