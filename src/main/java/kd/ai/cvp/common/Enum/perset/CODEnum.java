/*
 * Six degree certificate fields as key and display name pairs. The name, major and
 * certificateNumber keys also appear in DiplomaEnum, while school has a different display name
 * there.
 */
package kd.ai.cvp.common.Enum.perset;

/**
 * 学位证书的字段
 */
public enum CODEnum implements PersetEnum {
    NAME("name", "姓名"),
    DEGREE("degree", "学位"),
    MAJOR("major", "专业"),
    SCHOOL("school", "授予单位"),
    CERTIFICATE_NUMBER("certificateNumber", "证书编号"),
    ISSUE_DATE("issueDate", "发证日期");

    private final String key;
    private final String name;

    CODEnum(String key, String name) {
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
