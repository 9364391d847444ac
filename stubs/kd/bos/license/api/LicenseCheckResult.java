/* Stand-in for the platform class kd.bos.license.api.LicenseCheckResult: the answer of a licence check. */
package kd.bos.license.api;

public class LicenseCheckResult {
    private final boolean hasLicense;

    public LicenseCheckResult(boolean hasLicense) {
        this.hasLicense = hasLicense;
    }

    public boolean getHasLicense() {
        return hasLicense;
    }
}
