/*
 * Reads done tasks (task_taskhistory): as a DataSet, as a count, or one record by id.
 */
package kd.ssc.hstc.business.repository;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Single shared repository over task_taskhistory; holds no state.
 */
public class TaskHistoryRepository {

    private static final String ENTITY_NAME = "task_taskhistory";

    private static class InstanceHolder {
        private static final TaskHistoryRepository INSTANCE = new TaskHistoryRepository();
    }

    public static TaskHistoryRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 查询历史任务数据集
     */
    public DataSet getTaskHistoryDataSet(String selectFields, QFilter[] filters, String orderBy) {
        // The first argument names the query. orderBy may be null, as TaskService passes it.
        return QueryServiceHelper.queryDataSet("TaskHistoryRepository.getTaskHistoryDataSet", ENTITY_NAME, selectFields, filters, orderBy);
    }

    /**
     * 统计满足条件的历史任务数
     */
    public int countTaskHistory(QFilter[] filters) {
        // Counts by fetching the id column of every matching row and taking the size, so the cost
        // grows with the number of matches.
        return QueryServiceHelper.query(ENTITY_NAME, "id", filters).size();
    }

    /**
     * 按id查询历史任务，不存在时返回null
     */
    public DynamicObject queryTaskHistoryData(long id, String selectFields) {
        // Loads through the platform's cache by id; selectFields limits the fields that are
        // loaded.
        return BusinessDataServiceHelper.loadSingleFromCache(ENTITY_NAME, selectFields, new QFilter[] {new QFilter("id", "=", id)});
    }
}
