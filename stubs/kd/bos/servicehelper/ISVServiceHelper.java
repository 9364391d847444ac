/* Stand-in for the platform class kd.bos.servicehelper.ISVServiceHelper: the ISV info a caller recorded. */
package kd.bos.servicehelper;

import kd.bos.entity.ISVInfo;

public class ISVServiceHelper {
    private static ISVInfo isvInfo;

    // null when none was recorded
    public static ISVInfo getISVInfo() {
        return isvInfo;
    }

    public static void setISVInfo(ISVInfo info) {
        isvInfo = info;
    }
}
