/* Stand-in for the platform class kd.bos.servicehelper.user.UserServiceHelper: avatars from bos_user records. */
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class UserServiceHelper {
    // user id to the "picturefield" of that bos_user record, for the users found
    public static Map<Long, String> getUserAvatarPath(List<Long> userIds, boolean original) {
        Map<Long, String> paths = new HashMap<>();
        for (DynamicObject user : QueryServiceHelper.query("bos_user", "id,picturefield",
                new QFilter("id", "in", userIds).toArray())) {
            paths.put(user.getLong("id"), user.getString("picturefield"));
        }
        return paths;
    }
}
