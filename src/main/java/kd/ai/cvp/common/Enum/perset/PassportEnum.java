/*
 * Six passport fields as key and display name pairs. The name and sex keys are the same strings
 * the identity card and driving licence enums use.
 */
package kd.ai.cvp.common.Enum.perset;

/**
 * 护照的字段
 */
public enum PassportEnum implements PersetEnum {
    PASSPORT_NUMBER("passportNumber", "护照号"),
    NAME("name", "姓名"),
    SEX("sex", "性别"),
    NATIONALITY("nationality", "国籍"),
    BIRTH_DATE("birthDate", "出生日期"),
    EXPIRY_DATE("expiryDate", "有效期至");

    private final String key;
    private final String name;

    PassportEnum(String key, String name) {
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
