/*
 * One field, tables, whose key names the table data in the recognition result; this single
 * constant supplies both the key and the display name.
 */
package kd.ai.cvp.common.Enum.perset;

/**
 * 通用表格识别的字段
 */
public enum GeneralTablePresetEnum implements PersetEnum {
    TABLES("tables", "表格");

    private final String key;
    private final String name;

    GeneralTablePresetEnum(String key, String name) {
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
