/*
 * Wraps platform permission and application-parameter lookups for shared-service orgs. isAdminRole
 * combines AppHomeService.isOpenTeamleader, the super-user check and getOrgByUserAndRole, so role
 * membership is demanded only where group team leaders are enabled and the user is not a super
 * user. Parameters are read per org from cache (getBooleanParam and getBooleanParamHstc, which
 * differ only in app id) or in batch (queryBatchAppParam), each falling back to a caller default.
 * getAllPermSSC lists the org ids flagged fisscc on which the user holds permission for an app and
 * entity.
 */
package kd.ssc.hstc.business.task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.ssc.hstc.util.ObjectUtils;

public class PermService {

    /**
     * Lazily created singleton via the holder idiom; JVM class initialisation makes creation
     * happen once.
     */
    private static class InstanceHolder {
        private static final PermService INSTANCE = new PermService();
    }

    public static PermService getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * 返回当前这个人在这些组织内是否有的权限
     * 逻辑是：只要这个人在任意一个组织下有权限，就可以返回true
     *
     * @param sscIds
     * @return
     */
    public static boolean isAdminRole(Collection<Long> sscIds, Long userId, String... roleId) {
        // Null or empty orgs and an empty role list both yield false before any query runs.
        if (Objects.isNull(sscIds) || sscIds.isEmpty()) {
            return false;
        }
        if (roleId.length == 0) {
            return false;
        }
        // Roles are resolved once before the loop. The loop returns true at the first org where
        // team-leader mode is off, where the user is a super user, or that appears in the role's
        // org set. E.g. orgs [A, B], where A has team leaders on without the role and B has them
        // off, gives true at B.
        Set<Long> orgs = getOrgByUserAndRole(userId, roleId);
        for (Long sscId : sscIds) {
            if (AppHomeService.isOpenTeamleader(String.valueOf(sscId)) && !PermissionServiceHelper.isSuperUser(userId)) {
                if (orgs.contains(sscId)) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    public boolean isAdminRole(String sscId, Long userId, String... roleId) {
        if (Objects.isNull(sscId)) {
            return false;
        }
        if (roleId.length == 0) {
            return false;
        }
        // Same rule for one org. Long.valueOf throws NumberFormatException on a non-numeric sscId,
        // and role orgs are queried only when team-leader mode applies.
        if (AppHomeService.isOpenTeamleader(sscId) && !PermissionServiceHelper.isSuperUser(userId)) {
            Set<Long> orgs = getOrgByUserAndRole(userId, roleId);
            return orgs.contains(Long.valueOf(sscId));
        } else {
            return true;
        }
    }


    /**
     * 获得布尔类型的参数项
     * 如果布尔类型的参数项存在，那么返回这个项目
     * 如果没有这个参数项，那么返回默认的
     *
     * @param paramKey 参数项key
     * @param orgId    组织id
     * @param defVal   默认值
     * @return 布尔类型的参数项
     */
    public static boolean getBooleanParam(String paramKey, long orgId, boolean defVal) {
        // Org-level parameter for a fixed app id; a null cache value keeps defVal, and anything
        // else is converted by ObjectUtils.
        AppParam param = new AppParam("83bfebc8000020ac", "12", orgId, 0L);
        Object params = SystemParamServiceHelper.loadAppParameterFromCache(param, paramKey);
        boolean result = defVal;
        if (null != params) {
            result = ObjectUtils.getBooleanValOfObject(params);
        }
        return result;
    }

    public boolean getBooleanParamHstc(String paramKey, long orgId, boolean defVal) {
        AppParam param = new AppParam("40A+670S4LST", "12", orgId, 0L);
        Object params = SystemParamServiceHelper.loadAppParameterFromCache(param, paramKey);
        boolean result = defVal;
        if (null != params) {
            result = ObjectUtils.getBooleanValOfObject(params);
        }
        return result;
    }



    /**
     * 批量查询任务处理 的某一项参数
     * 查询任务处理的参数项时默认和应用程序参数查询是一样的方法。
     *
     * @param paramKey 参数key
     * @param orgIds   组织id
     * @param defVal   默认值
     * @return 组织id和参数的映射关系
     */
    public Map<Long, Object> queryBatchAppParamHstc(String paramKey, List<Long> orgIds, Object defVal) {
        return queryBatchAppParam("40A+670S4LST",paramKey,orgIds,defVal);
    }


    public Map<Long, Object> queryBatchAppParam(String appId, String paramKey, List<Long> orgIds, Object defVal) {
        if (ObjectUtils.isEmpty(orgIds)) {
            return new HashMap<>(0);
        }
        // Org is 0 here because the orgs go in as a separate list; the returned map is keyed by
        // org id as a string, hence String.valueOf below.
        AppParam appParam = new AppParam(appId, "12", 0L, 0L);
        Map<String, Map<String, Object>> paramsMap =
                SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(appParam, orgIds);
        if (paramsMap == null) {
            return new HashMap<>(0);
        }
        Map<Long, Object> result = new HashMap<>(orgIds.size());
        // Every requested org gets an entry, and a missing parameter map or a value
        // ObjectUtils.isEmpty reports empty falls back to defVal. E.g. orgIds [100, 200], with
        // only "100" -> {usegrouptl: true} loaded, give {100: true, 200: defVal}.
        for (Long orgId : orgIds) {
            Map<String, Object> params = paramsMap.get(String.valueOf(orgId));
            if (ObjectUtils.isEmpty(params)) {
                result.put(orgId, defVal);
                continue;
            }
            Object val = params.get(paramKey);
            result.put(orgId, ObjectUtils.isEmpty(val) ? defVal : val);
        }
        return result;
    }

    /**
     * @Description ：@param userId
     * @Description ：@param roleId
     * @Description 获得用户具有某个角色的所有组织，如果包含子级组织，则返回所有的子级组织
     * @return ：java.util.Set<java.lang.Long>
     */
    public static Set<Long> getOrgByUserAndRole(Long userId, String... roleId) {
        // Rows of perm_userrole for this user with any of the given roles; each row's org counts,
        // and orgs flagged includesuborg are expanded below.
        DynamicObjectCollection collection = QueryServiceHelper.query("perm_userrole",
                "role,org,includesuborg",
                new QFilter("user", "=", userId).and(new QFilter("role", "in", roleId)).toArray());
        if (null == collection || collection.isEmpty()) {
            return new HashSet<>();
        }
        Set<Long> resultSet = new HashSet<>(collection.size());
        List<Long> orgIncludeSubOrg = new ArrayList<>();
        for (DynamicObject obj : collection) {
            Long orgId = obj.getLong("org");
            resultSet.add(orgId);
            if (obj.getBoolean("includesuborg")) {
                orgIncludeSubOrg.add(orgId);
            }
        }
        // Subordinates of all flagged orgs are fetched in one call under the fixed id 15 and
        // merged, so the set holds both the assigned orgs and their descendants.
        List<Long> allSubordinateOrgs = OrgUnitServiceHelper.getAllSubordinateOrgs(15L, orgIncludeSubOrg, false);
        resultSet.addAll(allSubordinateOrgs);
        return resultSet;
    }

    /**
     * 获得当前对象拥有的权限的所有ssc的id
     *
     * @param userId
     * @param appKey
     * @param entityName
     * @return
     */
    public static List<Long> getAllPermSSC(Long userId, String appKey, String entityName) {
        List<Long> sscList = new ArrayList<>(16);
        // Users with all-org permission and super users get no id restriction, which leaves the
        // first filter null; otherwise only the permitted org ids are kept.
        HasPermOrgResult hasPermOrgs = PermissionServiceHelper.getAllPermOrgs(userId, "12", appKey, entityName, "47150e89000000ac", true);
        QFilter qFilter;
        if (!hasPermOrgs.hasAllOrgPerm() && !PermissionServiceHelper.isSuperUser(userId)) {
            qFilter = new QFilter("id", "in", hasPermOrgs.getHasPermOrgs());
        } else {
            qFilter = null;
        }
        // The second filter keeps only orgs whose fisscc flag is '1'.
        QFilter qFilter2 = new QFilter("fisscc", "=", '1');
        QFilter[] filters = new QFilter[]{qFilter, qFilter2};
        DataSet orgDataSet = QueryServiceHelper.queryDataSet("getAllPermSSC", "bos_org", "id,name", filters, null);
        try {
            // Column 0 is id, as selected above; the DataSet is closed in finally even if reading
            // fails.
            for (Row row : orgDataSet) {
                sscList.add(row.getLong(0));
            }
        } finally {
            if (Objects.nonNull(orgDataSet)) {
                orgDataSet.close();
            }
        }
        return sscList;
    }


}
