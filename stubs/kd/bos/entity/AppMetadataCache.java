/* Stand-in for the platform class kd.bos.entity.AppMetadataCache: app infos a caller recorded. */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

public class AppMetadataCache {
    private static final List<AppInfo> APPS = new ArrayList<>();

    public static void putAppInfo(AppInfo info) {
        APPS.add(0, info);
    }

    // by app id, else by app number; null when not recorded
    public static AppInfo getAppInfo(String appIdOrNumber) {
        for (AppInfo a : APPS) {
            if (a.getId() != null && a.getId().equals(appIdOrNumber)) {
                return a;
            }
        }
        for (AppInfo a : APPS) {
            if (a.getNumber() != null && a.getNumber().equals(appIdOrNumber)) {
                return a;
            }
        }
        return null;
    }

    public static void clear() {
        APPS.clear();
    }
}
