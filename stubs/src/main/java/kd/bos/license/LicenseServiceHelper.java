// Stand-in of the platform's licence service. No licence can be had here: it refuses every question,
// and no setting, date or test changes that.
package kd.bos.license;

public final class LicenseServiceHelper {
    private static final String REFUSED = "当前租户没有该应用的有效许可。";

    private LicenseServiceHelper() {
    }

    /** The app's licence and its open-API right. */
    public static LicenseCheckResult checkAppLicense(String appId) {
        return new LicenseCheckResult(false, REFUSED);
    }

    /** The design (RD) licence of the app. */
    public static LicenseCheckResult checkDesignLicense(String appId) {
        return new LicenseCheckResult(false, REFUSED);
    }

    /** Reserves calls of a group under a key, to be confirmed or released later. */
    public static LicenseCheckResult reserveCalls(String appId, String group, int count, String countKey) {
        return new LicenseCheckResult(false, REFUSED);
    }

    /** Confirms (used) or releases a reservation of a group; false when there is none to settle. */
    public static boolean settleCalls(String countKey, String group, boolean used) {
        return false;
    }

    /** The calls that remain to the app. */
    public static LicenseCheckResult queryRemainingCalls(String appId) {
        return new LicenseCheckResult(false, REFUSED);
    }
}
