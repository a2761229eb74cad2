/*
 * Six fields from the front page of the driving licence, as key and display name pairs. The name,
 * sex, address and validPeriod keys reuse strings from the identity card enums.
 */
package kd.ai.cvp.common.Enum.perset;

/**
 * 驾驶证正页的字段
 */
public enum DLFEnum implements PersetEnum {
    LICENSE_NUMBER("licenseNumber", "证号"),
    NAME("name", "姓名"),
    SEX("sex", "性别"),
    ADDRESS("address", "住址"),
    VEHICLE_CLASS("vehicleClass", "准驾车型"),
    VALID_PERIOD("validPeriod", "有效期限");

    private final String key;
    private final String name;

    DLFEnum(String key, String name) {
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
