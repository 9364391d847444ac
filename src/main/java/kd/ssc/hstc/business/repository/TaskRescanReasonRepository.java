/*
 * Reads the rescan reasons (task_rescanreason).
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Single shared repository over task_rescanreason; holds no state.
 */
public class TaskRescanReasonRepository {

    private static class InstanceHolder {
        private static final TaskRescanReasonRepository INSTANCE = new TaskRescanReasonRepository();
    }

    public static TaskRescanReasonRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 查询重扫原因
     */
    public DynamicObjectCollection getData(String selectFields, QFilter[] filters, String orderBy) {
        // Returns flat rows holding only selectFields, sorted by orderBy.
        return QueryServiceHelper.query("task_rescanreason", selectFields, filters, orderBy);
    }
}
