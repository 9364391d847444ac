/*
 * Reads the child pages of the bill-type settings. No caller names their entity, so this project
 * calls it "task_taskbillchild"; each page has a tasktype and entryentitybillop rows.
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TaskbillChildRepository {

    public static final String ENTITY_NAME = "task_taskbillchild";

    private static class InstanceHolder {
        private static final TaskbillChildRepository INSTANCE = new TaskbillChildRepository();
    }

    public static TaskbillChildRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 查询第一个满足条件的业务单据子页面，没有时返回null
     */
    public DynamicObject queryTaskbillChildData(String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingleFromCache(ENTITY_NAME, selectFields, filters);
    }
}
