/*
 * Reads tasks that are still open (task_task).
 */
package kd.ssc.hstc.business.repository;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaskRepository {

    private static class InstanceHolder {
        private static final TaskRepository INSTANCE = new TaskRepository();
    }

    public static TaskRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 查询任务数据集
     *
     * @param selectFields 查询字段，多个字段用逗号分开
     * @param filters 过滤条件
     * @param orderBy 排序，可为空
     * @return 任务数据集
     */
    public DataSet getTaskDataSet(String selectFields, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.queryDataSet("TaskRepository.getTaskDataSet", "task_task", selectFields, filters, orderBy);
    }
}
