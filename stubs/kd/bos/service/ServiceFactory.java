/* Stand-in for the platform class kd.bos.service.ServiceFactory: gives the stand-in's PermissionService. */
package kd.bos.service;

import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class ServiceFactory {
    // answers from the rights recorded in PermissionServiceHelper
    private static final PermissionService PERMISSION = new PermissionService() {
        @Override
        public boolean matchDataRule(long userId, String appId, String entityNum, String permItemId, QFilter[] filters) {
            return PermissionServiceHelper.matchDataRule(userId, entityNum, filters);
        }

        @Override
        public QFilter getOperationRuleFilter(String appId, String entityNum, String operationKey, StringBuilder tips) {
            return PermissionServiceHelper.getOperationRule(entityNum, operationKey);
        }

        @Override
        public boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
            return PermissionServiceHelper.checkPermission(userId, appId, entityNum, permItemId);
        }
    };

    public static <T> T getService(Class<T> type) {
        if (type == PermissionService.class) {
            return type.cast(PERMISSION);
        }
        // This stub gives only PermissionService and throws for every other type, while the
        // platform's ServiceFactory also serves its other service interfaces.
        throw new KDBizException("No service " + type.getName());
    }
}
