/*
 * Reads the bill-type settings. No caller names their entity, so this project calls it
 * "task_taskbill"; its entryentity rows list the child page ids (childpkid).
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaskbillRepository {

    private static class InstanceHolder {
        private static final TaskbillRepository INSTANCE = new TaskbillRepository();
    }

    public static TaskbillRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 查询业务单据的数据，选中分录字段时每个分录一行
     *
     * @param taskBillId 单据类型id
     * @param selectFields 查询字段，如 "entryentity.childpkid childpkid"
     */
    public DynamicObjectCollection queryCollTaskbillData(long taskBillId, String selectFields) {
        return QueryServiceHelper.query("task_taskbill", selectFields, new QFilter[] {new QFilter("id", "=", taskBillId)});
    }
}
