/* Stand-in for the platform class kd.bos.servicehelper.permission.PermissionServiceHelper: rights a caller recorded. */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.SuperUserCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class PermissionServiceHelper {
    private static final Map<String, Set<Long>> GRANTS = new HashMap<>();
    private static final Set<String> ALL_ORG_GRANTS = new HashSet<>();
    private static final Map<String, QFilter> DATA_RULES = new HashMap<>();
    private static final Map<String, QFilter> OPERATION_RULES = new HashMap<>();

    private static String key(Object... parts) {
        return Arrays.toString(parts);
    }

    // the user holds the permission item on that entity of that app in that org
    public static void grant(long userId, String appId, String entityNum, String permItemId, long orgId) {
        GRANTS.computeIfAbsent(key(userId, appId, entityNum, permItemId), k -> new HashSet<>()).add(orgId);
    }

    // the user holds the permission item on that entity of that app in every org
    public static void grantAllOrgs(long userId, String appId, String entityNum, String permItemId) {
        ALL_ORG_GRANTS.add(key(userId, appId, entityNum, permItemId));
    }

    // the records of the entity this user may see: those matching the rule
    public static void setDataRule(long userId, String entityNum, QFilter rule) {
        DATA_RULES.put(key(userId, entityNum), rule);
    }

    // the filter an operation ("view", "modify") on the entity must meet
    public static void setOperationRule(String entityNum, String operationKey, QFilter rule) {
        OPERATION_RULES.put(key(entityNum, operationKey), rule);
    }

    public static void clear() {
        GRANTS.clear();
        ALL_ORG_GRANTS.clear();
        DATA_RULES.clear();
        OPERATION_RULES.clear();
    }

    public static boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
        String k = key(userId, appId, entityNum, permItemId);
        return ALL_ORG_GRANTS.contains(k) || GRANTS.containsKey(k);
    }

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return hasSpecificPerm(userId, appId, entityNum, permItemId);
    }

    public static boolean isSuperUser(long userId) {
        return SuperUserCache.isSuperUser(userId);
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityNum,
            String permItemId, boolean includeSub) {
        String k = key(userId, appId, entityNum, permItemId);
        List<Long> orgs = new ArrayList<>(GRANTS.getOrDefault(k, new HashSet<>()));
        // with includeSub, the granted orgs and all their descendants in the bos_org tree
        return new HasPermOrgResult(ALL_ORG_GRANTS.contains(k),
                includeSub ? OrgUnitServiceHelper.getAllSubordinateOrgs(15L, orgs, true) : orgs);
    }

    // true when every record the filters pick also meets the user's data rule, or when none is recorded
    public static boolean matchDataRule(long userId, String entityNum, QFilter[] filters) {
        QFilter rule = DATA_RULES.get(key(userId, entityNum));
        if (rule == null) {
            return true;
        }
        QFilter[] withRule = Arrays.copyOf(filters, filters.length + 1);
        withRule[filters.length] = rule;
        return BusinessDataServiceHelper.load(entityNum, "id", withRule).length
                == BusinessDataServiceHelper.load(entityNum, "id", filters).length;
    }

    public static QFilter getOperationRule(String entityNum, String operationKey) {
        return OPERATION_RULES.get(key(entityNum, operationKey));
    }
}
