/*
 * Two fields from the back of the identity card, the issuing authority and the valid period, each
 * a key and display name pair.
 */
package kd.ai.cvp.common.Enum.perset;

/**
 * 身份证反面的字段
 */
public enum IDCBEnum implements PersetEnum {
    ISSUE_AUTHORITY("issueAuthority", "签发机关"),
    VALID_PERIOD("validPeriod", "有效期限");

    private final String key;
    private final String name;

    IDCBEnum(String key, String name) {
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
