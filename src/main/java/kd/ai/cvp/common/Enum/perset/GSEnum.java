/*
 * One field, content, so general spotting results are read under a single key paired with its
 * Chinese display name.
 */
package kd.ai.cvp.common.Enum.perset;

/**
 * 通用文字识别的字段
 */
public enum GSEnum implements PersetEnum {
    CONTENT("content", "文字内容");

    private final String key;
    private final String name;

    GSEnum(String key, String name) {
        this.key = key;
        this.name = name;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }
}
