/*
 * Reads the app records of the developer portal (bos_devportal_bizapp).
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Single shared instance; holds no state.
 */
public class BosDevportalBizAppRepository {

    /**
     * The holder class is initialised only on the first getInstance call, and the JVM's class
     * initialisation makes that single creation thread-safe.
     */
    private static class InstanceHolder {
        private static final BosDevportalBizAppRepository INSTANCE = new BosDevportalBizAppRepository();
    }

    public static BosDevportalBizAppRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 查询应用信息，不存在时返回null
     */
    public DynamicObject queryAppInfo(String appId, String selectFields) {
        // Looks up one app by id, returning only the comma-separated fields in selectFields.
        return QueryServiceHelper.queryOne("bos_devportal_bizapp", selectFields, new QFilter[] {new QFilter("id", "=", appId)});
    }
}
