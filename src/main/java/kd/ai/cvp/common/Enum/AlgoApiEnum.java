/*
 * Maps each preset template number to the recognition service path that handles it. The number is
 * the text a caller passes in, and the path is used in place of the generic template path. Lookup
 * is a linear scan over the constants in declaration order.
 */
package kd.ai.cvp.common.Enum;

/**
 * 预置模板编码与识别服务接口路径
 */
public enum AlgoApiEnum {
    CERTIFICATE_OF_RESIGNATION("OPM-CertificateOfResignation", "/demission/recognize"),
    CERTIFICATE_OF_DEGREE("OPM-CertificateOfDegree", "/education/recognize"),
    DIPLOMA("OPM-Diploma", "/diploma/recognize"),
    INVOICE("OPM-Invoice", "/vatinvoice/recognition/five"),
    BANK_RECEIPT("OPM-BankReceipt", "/template/bankTicket"),
    BANK_CARD("OPM-BankCard", "/presetocr/bankcard/recognize"),
    /**
     * The front and back identity card templates share one path, so only the template number tells
     * them apart.
     */
    ID_CARD_FRONT("OPM-IDCardFront", "/presetocr/idcard/recognize"),
    ID_CARD_BACK("OPM-IdCardBack", "/presetocr/idcard/recognize"),
    DRIVING_LICENSE_FRONT("OPM-DrivingLicenseFront", "/presetocr/drivingLicense/recognize/front"),
    PASSPORT("OPM-Passport", "/presetocr/passport/recognize"),
    GENERAL_SPOTTING("OPM-GeneralSpotting", "/presetocr/general/spotting"),
    GENERAL_TABLE_PRESET("OPM-GeneralTablePreset", "/table/generalTableRec/rec"),
    PAYMENT_RECORD("OPM-PaymentRecord", "/nlpservice/paymentExtract");

    private final String number;
    private final String api;

    AlgoApiEnum(String number, String api) {
        this.number = number;
        this.api = api;
    }

    /**
     * 预置模板的接口路径，非预置模板为空
     */
    public static String getValue(String templateNumber) {
        // Matching uses exact, case-sensitive equals on the constant's number. A null
        // templateNumber matches nothing and falls through to the empty string.
        for (AlgoApiEnum item : values()) {
            if (item.number.equals(templateNumber)) {
                return item.api;
            }
        }
        // The empty string marks a non-preset template, and callers test for it with isEmpty.
        return "";
    }
}
