/* Stand-in for the platform class kd.bos.permission.cache.SuperUserCache: super users a caller recorded. */
package kd.bos.permission.cache;

import java.util.HashSet;
import java.util.Set;

public class SuperUserCache {
    private static final Set<Long> SUPER_USERS = new HashSet<>();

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
