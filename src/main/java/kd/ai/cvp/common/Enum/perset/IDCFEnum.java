/*
 * Six fields read from the front of the identity card, each pairing a response key with its
 * Chinese display name through the PersetEnum getters.
 */
package kd.ai.cvp.common.Enum.perset;

/**
 * 身份证正面的字段
 */
public enum IDCFEnum implements PersetEnum {
    NAME("name", "姓名"),
    SEX("sex", "性别"),
    NATION("nation", "民族"),
    BIRTH("birth", "出生"),
    ADDRESS("address", "住址"),
    ID_NUMBER("idNumber", "公民身份号码");

    private final String key;
    private final String name;

    IDCFEnum(String key, String name) {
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
