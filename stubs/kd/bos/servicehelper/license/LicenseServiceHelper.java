/* Stand-in for the platform class kd.bos.servicehelper.license.LicenseServiceHelper: a licence server that always refuses. */
package kd.bos.servicehelper.license;

import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {
    private static String productVersion;

    public static LicenseCheckResult checkByAppAndBizObj(String appId, String bizObjId, Long userId) {
        return new LicenseCheckResult(false);
    }

    public static LicenseCheckResult checkUserInGroup(Long userId, Long groupId) {
        return new LicenseCheckResult(false);
    }

    // the recorded version, null when none was recorded
    public static String getProductVersion() {
        return productVersion;
    }

    public static void setProductVersion(String version) {
        productVersion = version;
    }
}
