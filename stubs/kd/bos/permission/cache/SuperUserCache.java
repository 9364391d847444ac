/* Stand-in for the platform class kd.bos.permission.cache.SuperUserCache: super users a caller recorded. */
package kd.bos.permission.cache;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SuperUserCache {
    private static final Set<Long> SUPER_USERS = ConcurrentHashMap.newKeySet();

    public static void setSuperUser(long userId, boolean superUser) {
        if (superUser) {
            SUPER_USERS.add(userId);
        } else {
            SUPER_USERS.remove(userId);
        }
    }

    public static boolean isSuperUser(long userId) {
        return SUPER_USERS.contains(userId);
    }

    public static void clear() {
        SUPER_USERS.clear();
    }
}
