/*
 * Reads the state-change records of tasks, live (task_statechange) or archived
 * (task_statechangehis).
 */
package kd.ssc.hstc.business.service;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaskStatechangeService {

    private static class InstanceHolder {
        private static final TaskStatechangeService INSTANCE = new TaskStatechangeService();
    }

    public static TaskStatechangeService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 查询暂挂记录，按变更时间先后排列
     *
     * @param entityName task_statechange 或 task_statechangehis
     */
    public DataSet queryCollPauserecord(String entityName, String selectProperties, QFilter[] filters) {
        return QueryServiceHelper.queryDataSet("TaskStatechangeService.queryCollPauserecord", entityName,
                selectProperties, filters, "changetime asc");
    }
}
