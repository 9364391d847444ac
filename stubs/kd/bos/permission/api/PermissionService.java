/* Stand-in for the platform interface kd.bos.permission.api.PermissionService (ServiceFactory gives the stand-in's one). */
package kd.bos.permission.api;

import kd.bos.orm.query.QFilter;

public interface PermissionService {
    boolean matchDataRule(long userId, String appId, String entityNum, String permItemId, QFilter[] filters);

    QFilter getOperationRuleFilter(String appId, String entityNum, String operationKey, StringBuilder notMatchTips);

    boolean checkPermission(long userId, String appId, String entityNum, String permItemId);
}
