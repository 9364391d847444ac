/*
 * Reads the user groups (task_usergroup).
 */
package kd.ssc.hstc.business.repository;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Single shared repository over task_usergroup; holds no state.
 */
public class UserGroupRepository {

    private static class InstanceHolder {
        private static final UserGroupRepository INSTANCE = new UserGroupRepository();
    }

    public static UserGroupRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 按id查询分组
     */
    public DynamicObject[] queryUserGroupById(Set<Long> groupIdSet) {
        // Loads full group objects with the listed header fields and their entryentity rows
        // (userfield, teamleader), for every id in groupIdSet.
        return BusinessDataServiceHelper.load("task_usergroup",
                "id,number,name,createorg,enable,isgroup,parent,groupteamleader,entryentity.userfield,entryentity.teamleader",
                new QFilter[] {new QFilter("id", "in", groupIdSet)});
    }
}
