/*
 * Prepares the platform test doubles for a test. reset empties the stores and caches listed in it,
 * login sets the current user on the request context, and save builds, fills and stores one
 * record. Test setups call reset and then login, so data from one test does not reach the next.
 */
package kd.ssc.hstc;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormMetadataCache;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mvc.SessionManager;
import kd.bos.permission.cache.SuperUserCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Test helper: gives the platform stand-in its data as the host would, and empties it between tests.
 */
public final class StandIn {

    private StandIn() {
    }

    public static void reset() {
        SaveServiceHelper.clear();
        PermissionServiceHelper.clear();
        SuperUserCache.clear();
        MetadataDao.clear();
        EntityMetadataCache.clear();
        FormMetadataCache.clear();
        AppMetadataCache.clear();
        SystemParamServiceHelper.clear();
        DispatchServiceHelper.clear();
        SessionManager.getCurrent().clear();
        // A null ISV info makes ISV-routed service calls fail, so tests that need ISV routing set
        // it again after reset.
        ISVServiceHelper.setISVInfo(null);
    }

    public static void login(long userId) {
        RequestContext.getOrCreate().setCurrUserId(userId);
    }

    /** Saves a record of the entity with the given name/value pairs and returns it. */
    public static DynamicObject save(String entity, Object... nameValues) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        // nameValues alternates property name and value: ("status", "A") sets status to A. An odd
        // count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < nameValues.length; i += 2) {
            record.set((String) nameValues[i], nameValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{record});
        // The record passed to save is the one returned, so tests read its id from it afterwards,
        // for example with getLong("id").
        return record;
    }
}
