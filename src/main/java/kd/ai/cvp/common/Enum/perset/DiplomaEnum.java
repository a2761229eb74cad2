/*
 * Six diploma fields as key and display name pairs, read through PersetEnum. Here the school key
 * is labelled as the school name, while CODEnum labels the same key as the awarding body.
 */
package kd.ai.cvp.common.Enum.perset;

/**
 * 毕业证书的字段
 */
public enum DiplomaEnum implements PersetEnum {
    NAME("name", "姓名"),
    SCHOOL("school", "学校名称"),
    MAJOR("major", "专业"),
    EDUCATION_LEVEL("educationLevel", "学历"),
    CERTIFICATE_NUMBER("certificateNumber", "证书编号"),
    GRADUATION_DATE("graduationDate", "毕业日期");

    private final String key;
    private final String name;

    DiplomaEnum(String key, String name) {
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
