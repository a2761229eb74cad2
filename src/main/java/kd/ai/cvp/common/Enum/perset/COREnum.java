/*
 * Six resignation certificate fields as key and display name pairs. idNumber is the same key
 * IDCFEnum uses, and entry and leave dates are separate keys.
 */
package kd.ai.cvp.common.Enum.perset;

/**
 * 离职证明的字段
 */
public enum COREnum implements PersetEnum {
    NAME("name", "姓名"),
    ID_NUMBER("idNumber", "身份证号"),
    COMPANY("company", "原单位"),
    POSITION("position", "职位"),
    ENTRY_DATE("entryDate", "入职日期"),
    LEAVE_DATE("leaveDate", "离职日期");

    private final String key;
    private final String name;

    COREnum(String key, String name) {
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
