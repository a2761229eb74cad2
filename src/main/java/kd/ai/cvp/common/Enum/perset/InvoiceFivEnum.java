/*
 * Six VAT invoice fields, each an enum constant pairing a response key with a Chinese display
 * name, read through PersetEnum.
 */
package kd.ai.cvp.common.Enum.perset;

/**
 * 增值税发票的字段
 */
public enum InvoiceFivEnum implements PersetEnum {
    INVOICE_CODE("invoiceCode", "发票代码"),
    INVOICE_NUMBER("invoiceNumber", "发票号码"),
    INVOICE_DATE("invoiceDate", "开票日期"),
    BUYER_NAME("buyerName", "购买方名称"),
    SELLER_NAME("sellerName", "销售方名称"),
    /**
     * totalAmount carries the tax-inclusive total, as its display name states.
     */
    TOTAL_AMOUNT("totalAmount", "价税合计");

    private final String key;
    private final String name;

    InvoiceFivEnum(String key, String name) {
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
