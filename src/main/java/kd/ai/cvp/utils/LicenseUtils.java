/*
 * Wraps the license service for the app: checking the app license, reserving calls under a key
 * before a recognition, and settling or releasing that reservation afterwards. It also offers a
 * combined license-and-dosage check for console pages and a design-license query. checkLicense and
 * ensureCallNumToAlgo must be called in that order with the same countKey.
 */
package kd.ai.cvp.utils;

import kd.ai.cvp.common.Enum.SourceTypeEnum;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.license.LicenseCheckResult;
import kd.bos.license.LicenseServiceHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 视觉识别-许可校验与调用量核销
 */
public class LicenseUtils {

    private static final Log logger = LogFactory.getLog(LicenseUtils.class);

    /**
     * Also used by LicenseDosageReqUtils, so both query the same app.
     */
    public static final String APP_ID = "ai-cvp-plugin";

    /**
     * 校验应用许可和接口权限
     */
    public static boolean validApiPermission() {
        LicenseCheckResult result = LicenseServiceHelper.checkAppLicense(APP_ID);
        // A refusal is only logged here; the boolean lets the caller decide what to do.
        if (!result.isHasLicense()) {
            logger.info("应用许可校验未通过：{}", result.getMessage());
        }
        return result.isHasLicense();
    }

    /**
     * 预占调用量，许可拒绝时抛出 40012
     *
     * @param count    调用次数
     * @param type     调用类型
     * @param countKey 预占标识，核销时使用
     */
    public static Boolean checkLicense(int count, String type, String countKey) {
        // The count is reserved under countKey, which later identifies it to ensureCallNumToAlgo.
        LicenseCheckResult result = LicenseServiceHelper.reserveCalls(APP_ID, type, count, countKey);
        if (!result.isHasLicense()) {
            // Refusal throws with code "40012" and the service message, so the return value is
            // only ever TRUE.
            throw new KDBizException(new ErrorCode(String.valueOf(40012), result.getMessage()));
        }
        return Boolean.TRUE;
    }

    /**
     * 核销（成功）或释放（失败）预占的调用量
     *
     * @return 许可是否接受本次核销
     */
    public static boolean ensureCallNumToAlgo(boolean success, String countKey, SourceTypeEnum sourceType) {
        // The success flag decides whether the reserved calls are consumed or released; the source
        // type is passed by enum name.
        boolean settled = LicenseServiceHelper.settleCalls(countKey, sourceType.name(), success);
        logger.info("许可核销，countKey:{}，来源:{}，调用成功:{}，核销结果:{}", countKey, sourceType, success, settled);
        return settled;
    }

    /**
     * 校验应用许可和剩余调用量，任一不通过时抛出异常
     */
    public static void checkLicenseAndDosage(IFormView view) {
        LicenseCheckResult result = LicenseServiceHelper.checkAppLicense(APP_ID);
        // An unlicensed app stops here, before the remaining-calls query.
        if (!result.isHasLicense()) {
            throw new KDBizException(result.getMessage());
        }
        // Passing TRUE makes a refusal from the remaining-calls query throw. On success it also
        // fills the console labels in the view.
        LicenseDosageReqUtils.queryLicenseRemainCount(view, Boolean.TRUE);
    }

    /**
     * 是否有研发（设计）许可
     */
    public static boolean checkHasRDLicense() {
        return LicenseServiceHelper.checkDesignLicense(APP_ID).isHasLicense();
    }
}
