/*
 * Reads task_usergroup records to answer which groups or orgs a user leads, which groups a user
 * belongs to, and which users belong to given groups. Groups are scoped by createorg and carry an
 * entry table of users with a teamleader flag. Level-type groups (isgroup) also form a parent tree
 * with a groupteamleader list, which getLevelGroupIdsForLeader walks to find the subtrees a leader
 * may see. Most methods are static; the rest use the lazily created singleton.
 */
package kd.ssc.hstc.business.task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.business.repository.UserGroupRepository;

public class UserGroupService {

    private static class InstanceHolder {
        private static final UserGroupService INSTANCE = new UserGroupService();
    }

    public static UserGroupService getInstance() {
        return UserGroupService.InstanceHolder.INSTANCE;
    }


    /**
     * @Description ：@param sscid
     * @Description ：@return sscid中，其所管理的所有分组
     * @return ：java.util.Set<java.lang.Long>
     */
    public static Set<Long> getManageGroup(String sscid,String userId){
        // sscid must parse as a long. All groups of the org are loaded and their entries scanned
        // in memory, comparing each entry user's id as a string with userId.
        QFilter sscFilter = new QFilter("createorg", "=", Long.valueOf(sscid));
        Set<Long> manageSet = new HashSet<>(16);
        DynamicObject[] userGroups = BusinessDataServiceHelper.load("task_usergroup", "id,entryentity.teamleader,entryentity.userfield", new QFilter[]{sscFilter});
        for (DynamicObject usergroup : userGroups){
            DynamicObjectCollection usergroupColl = usergroup.getDynamicObjectCollection("entryentity");
            Long userGroupID = usergroup.getLong("id");
            for (DynamicObject user : usergroupColl){
                String entryUserId = user.getString("userfield.id");
                boolean isLeader = user.getBoolean("teamleader");
                if (isLeader && userId.equals(entryUserId)){
                    // The set removes duplicates when the user appears as leader in more than one
                    // entry of the same group.
                    manageSet.add(userGroupID);
                }
            }
        }
        return manageSet;
    }


    /**
     * @Description ： @param userId
     * @Description ： @param sscId
     * @Description 是否是某一个ssc的分组领导
     * @return ：boolean
     */
    public static boolean isGroupLeader(String userId, String sscId){
        Set<Long> manageGroup = UserGroupService.getManageGroup(sscId, userId);
        // Delegates to getManageGroup, so the same string comparison of user ids applies.
        return !manageGroup.isEmpty();
    }


    /**
     * @Description ： @param userId
     * @Description 是那些ssc的分组领导
     * @return ：java.util.Set<java.lang.String>
     */
    public static Set<String> getManageSsc(Long userId){
        Set<String> manageSscSet = new HashSet<>(16);
        // Loads groups with a leader entry and an entry for userId; the org ids come back as
        // strings, deduplicated by the set.
        QFilter filter1 = new QFilter("entryentity.teamleader", "=", "1");
        QFilter filter2 = new QFilter("entryentity.userfield.id", "=", userId);
        DynamicObject[] userGroups = BusinessDataServiceHelper.load("task_usergroup", "id,entryentity.teamleader,entryentity.userfield,createorg.id", new QFilter[]{filter1, filter2});
        for (DynamicObject usergroup : userGroups){
            manageSscSet.add(usergroup.getString("createorg.id"));
        }
        return manageSscSet;
    }

    /**
     * 根据组织和人员，查询所以在使用分组的分组ID列表
     * @param sscId 组织
     * @param userId 人员ID
     * @return 分组ID
     */
    public static List<Long> getUsergroupIds(Long sscId, Long userId){
        QFilter filter1 = new QFilter("createorg", "=", sscId);
        QFilter filter2 = new QFilter("entryentity.userfield.id", "=", userId);
        // Only enabled groups of the org that list the user in any entry match; membership is
        // enough, and leadership is not checked.
        filter1.and("enable","=","1");
        DynamicObject[] userGroups = BusinessDataServiceHelper.load("task_usergroup", "id", new QFilter[]{filter1, filter2});
        if(null == userGroups ||  0 == userGroups.length){
            // Returns null, not an empty list, when no group matches, so callers must test for
            // null.
            return null;
        }
        return Stream.of(userGroups).map(userGroup->userGroup.getLong("id")).collect(Collectors.toList());
    }

    public List<Long> getGroupBosUsers(Set<Long> groupIdSet) {
        QFilter qFilter = new QFilter("id", "in", groupIdSet);
        DynamicObjectCollection userGroups = QueryServiceHelper.query("task_usergroup", "id,entryentity.userfield.id", new QFilter[]{qFilter});
        if (userGroups == null || 0 == userGroups.size()){
            return new ArrayList<>();
        }
        // Yields one id per entry row of the query, so a user in two of the groups appears twice;
        // the list is empty when nothing matches.
        return userGroups.stream().map(userGroup -> userGroup.getLong("entryentity.userfield.id")).collect(Collectors.toList());
    }

    public List<Long> getGroupBosUsers(Long sscid) {
        // Same as above, but for every group of the org, enabled or not.
        QFilter qFilter = new QFilter("createorg", "=", sscid);
        DynamicObjectCollection userGroups = QueryServiceHelper.query("task_usergroup", "id,entryentity.userfield.id", new QFilter[]{qFilter});
        if (userGroups == null || 0 == userGroups.size()){
            return new ArrayList<>();
        }
        return userGroups.stream().map(userGroup -> userGroup.getLong("entryentity.userfield.id")).collect(Collectors.toList());
    }


    /**
     * 根据组织和人员，查询其能看到的是分组的分组ID列表
     * @param sscId 组织ID
     * @param userId 人员ID
     * @return 分组ID
     */
    public List<Long> getLevelGroupIdsForLeader(Long sscId, Long userId){
        QFilter qFilter = new QFilter("createorg", "=", sscId);
        qFilter.and("isgroup", "=", "1");
        DynamicObject[] userGroupDys = BusinessDataServiceHelper.load("task_usergroup", "id,groupteamleader,parent", new QFilter[]{qFilter});
        if (null == userGroupDys || 0 == userGroupDys.length){
            return new ArrayList<>(0);
        }
        // Groups are indexed by parent id; the roots are those whose parent id is 0.
        Map<Long, List<DynamicObject>> groupParentMap = Stream.of(userGroupDys).collect(Collectors.groupingBy((DynamicObject dy) -> dy.getLong("parent.id")));
        List<Long> result = new ArrayList<>(userGroupDys.length);
        Queue<DynamicObject> queue = new LinkedList<>();
        List<DynamicObject> firstLevelDys = groupParentMap.get(0L);
        if (null != firstLevelDys){
            queue.addAll(firstLevelDys);
        }
        Queue<DynamicObject> ownQueue = new LinkedList<>();
        // First pass: breadth-first from the roots. It stops descending at any group that names
        // userId in groupteamleader and sets that group aside. Other groups, including those with
        // no groupteamleader collection, pass their children on.
        while (!queue.isEmpty()){
            DynamicObject current = queue.poll();
            Long currentId = current.getLong("id");
            DynamicObjectCollection users = current.getDynamicObjectCollection("groupteamleader");
            Set<Long> currentLeaderIds = null == users ? null : users.stream().map(user -> user.getLong("fbasedataid.id")).collect(Collectors.toSet());
            if (null != currentLeaderIds && currentLeaderIds.contains(userId)){
                ownQueue.add(current);
            }else {
                List<DynamicObject> children = groupParentMap.get(currentId);
                if (null != children){
                    queue.addAll(children);
                }
            }
        }
        // Second pass collects each set-aside group and all its descendants. E.g. with tree 1 -> 2
        // -> 3 and 1 -> 4, where the user leads 2, pass one sets aside 2 and searches 4, so the
        // result is [2, 3].
        while (!ownQueue.isEmpty()){
             DynamicObject current = ownQueue.poll();
             Long currentId = current.getLong("id");
             result.add(currentId);
             List<DynamicObject> children = groupParentMap.get(currentId);
             if (null != children){
                 ownQueue.addAll(children);
             }
        }
        return result;
    }

    public DynamicObject[] queryUserGroupById(Set<Long> groupIdSet){
        return UserGroupRepository.getInstance().queryUserGroupById(groupIdSet);
    }
}
