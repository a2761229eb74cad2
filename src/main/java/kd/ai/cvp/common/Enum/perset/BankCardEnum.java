/*
 * Four bank card fields, each an enum constant pairing a response key with a Chinese display name,
 * read through the PersetEnum getters.
 */
package kd.ai.cvp.common.Enum.perset;

/**
 * 银行卡的字段
 */
public enum BankCardEnum implements PersetEnum {
    CARD_NUMBER("cardNumber", "卡号"),
    BANK_NAME("bankName", "银行名称"),
    CARD_TYPE("cardType", "卡类型"),
    VALID_DATE("validDate", "有效期");

    private final String key;
    private final String name;

    BankCardEnum(String key, String name) {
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
