/*
 * Five payment record fields as key and display name pairs. payerName, payeeName and amount use
 * the same keys as BRNlpEnum but with shorter display names.
 */
package kd.ai.cvp.common.Enum.perset;

/**
 * 付款记录的字段
 */
public enum PaymentRecordEnum implements PersetEnum {
    PAYER_NAME("payerName", "付款方"),
    PAYEE_NAME("payeeName", "收款方"),
    AMOUNT("amount", "金额"),
    PAYMENT_DATE("paymentDate", "付款日期"),
    PURPOSE("purpose", "用途");

    private final String key;
    private final String name;

    PaymentRecordEnum(String key, String name) {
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
