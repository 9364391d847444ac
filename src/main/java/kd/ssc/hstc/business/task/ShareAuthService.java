/*
 * Answers on which shared-service orgs the current user holds the right for an entity of an app.
 */
package kd.ssc.hstc.business.task;

import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;

public class ShareAuthService {

    private static class InstanceHolder {
        private static final ShareAuthService INSTANCE = new ShareAuthService();
    }

    public static ShareAuthService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 当前用户有该应用该实体权限的共享中心
     *
     * @param entityName 业务实体
     * @param appKey 应用
     * @return 共享中心id
     */
    public Set<Long> getHRShare(String entityName, String appKey) {
        long userId = RequestContext.get().getCurrUserId();
        return new HashSet<>(PermService.getAllPermSSC(userId, appKey, entityName));
    }
}
