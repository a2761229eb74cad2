/*
 * Six bank receipt fields, each pairing the key found in recognition data with its Chinese display
 * name, read through the PersetEnum getters.
 */
package kd.ai.cvp.common.Enum.perset;

/**
 * 银行回单的字段
 */
public enum BRNlpEnum implements PersetEnum {
    /**
     * payerName, payeeName and amount are also keys in PaymentRecordEnum, with different display
     * names there.
     */
    PAYER_NAME("payerName", "付款人名称"),
    PAYER_ACCOUNT("payerAccount", "付款人账号"),
    PAYEE_NAME("payeeName", "收款人名称"),
    PAYEE_ACCOUNT("payeeAccount", "收款人账号"),
    AMOUNT("amount", "金额"),
    TRANSACTION_DATE("transactionDate", "交易日期");

    private final String key;
    private final String name;

    BRNlpEnum(String key, String name) {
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
