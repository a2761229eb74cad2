/*
 * Maps each preset template number to the PersetEnum type that lists that template's fields. The
 * thirteen numbers are the same as those in AlgoApiEnum. A preset template is therefore only fully
 * known, with both a service path and a field list, once it appears in both enums.
 */
package kd.ai.cvp.common.Enum;

import kd.ai.cvp.common.Enum.perset.BRNlpEnum;
import kd.ai.cvp.common.Enum.perset.BankCardEnum;
import kd.ai.cvp.common.Enum.perset.CODEnum;
import kd.ai.cvp.common.Enum.perset.COREnum;
import kd.ai.cvp.common.Enum.perset.DLFEnum;
import kd.ai.cvp.common.Enum.perset.DiplomaEnum;
import kd.ai.cvp.common.Enum.perset.GSEnum;
import kd.ai.cvp.common.Enum.perset.GeneralTablePresetEnum;
import kd.ai.cvp.common.Enum.perset.IDCBEnum;
import kd.ai.cvp.common.Enum.perset.IDCFEnum;
import kd.ai.cvp.common.Enum.perset.InvoiceFivEnum;
import kd.ai.cvp.common.Enum.perset.PassportEnum;
import kd.ai.cvp.common.Enum.perset.PaymentRecordEnum;
import kd.ai.cvp.common.Enum.perset.PersetEnum;

/**
 * 预置模板编码与其字段枚举
 */
public enum AlgoMapClassEnum {
    CERTIFICATE_OF_RESIGNATION("OPM-CertificateOfResignation", COREnum.class),
    CERTIFICATE_OF_DEGREE("OPM-CertificateOfDegree", CODEnum.class),
    DIPLOMA("OPM-Diploma", DiplomaEnum.class),
    INVOICE("OPM-Invoice", InvoiceFivEnum.class),
    BANK_RECEIPT("OPM-BankReceipt", BRNlpEnum.class),
    BANK_CARD("OPM-BankCard", BankCardEnum.class),
    ID_CARD_FRONT("OPM-IDCardFront", IDCFEnum.class),
    ID_CARD_BACK("OPM-IdCardBack", IDCBEnum.class),
    DRIVING_LICENSE_FRONT("OPM-DrivingLicenseFront", DLFEnum.class),
    PASSPORT("OPM-Passport", PassportEnum.class),
    GENERAL_SPOTTING("OPM-GeneralSpotting", GSEnum.class),
    GENERAL_TABLE_PRESET("OPM-GeneralTablePreset", GeneralTablePresetEnum.class),
    PAYMENT_RECORD("OPM-PaymentRecord", PaymentRecordEnum.class);

    private final String number;
    /**
     * The bounded wildcard lets any field enum implementing PersetEnum be stored, so callers can
     * read keys and display names without knowing the concrete enum.
     */
    private final Class<? extends PersetEnum> clazz;

    AlgoMapClassEnum(String number, Class<? extends PersetEnum> clazz) {
        this.number = number;
        this.clazz = clazz;
    }

    /**
     * 预置模板的字段枚举，非预置模板为null
     */
    public static Class<? extends PersetEnum> getValue(String templateNumber) {
        // Linear, case-sensitive scan. A null or unknown templateNumber never matches.
        for (AlgoMapClassEnum item : values()) {
            if (item.number.equals(templateNumber)) {
                return item.clazz;
            }
        }
        // Callers must handle null, which is what every custom template number yields.
        return null;
    }
}
