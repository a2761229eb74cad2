// Stand-in of the platform's licence answer: granted or not, its message, and the remaining calls.
package kd.bos.license;

public class LicenseCheckResult {
    private final boolean hasLicense;
    private final String message;

    public LicenseCheckResult(boolean hasLicense, String message) {
        this.hasLicense = hasLicense;
        this.message = message;
    }

    public boolean isHasLicense() {
        return hasLicense;
    }

    public String getMessage() {
        return message;
    }

    /** The remaining calls by group; none without a licence. */
    public java.util.Map<String, Long> getRemainingCalls() {
        return java.util.Collections.emptyMap();
    }
}
