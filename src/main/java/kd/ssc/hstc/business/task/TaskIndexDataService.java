/*
 * Reads the done tasks (task_taskhistory) behind the amount and time-efficiency card: for one
 * person, or for a shared-service center limited to the members of the given user groups unless
 * the user is an admin with all rights.
 */
package kd.ssc.hstc.business.task;

import java.util.HashSet;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.repository.TaskHistoryRepository;

public class TaskIndexDataService {

    private static final String SELECT_FIELDS = "personid,coefficient,completetime,costwaittime";

    private static class InstanceHolder {
        private static final TaskIndexDataService INSTANCE = new TaskIndexDataService();
    }

    public static TaskIndexDataService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 查询某人已完成任务的时效数据
     */
    public DataSet getTaskefficiencyDSet(QFilter qFilterDone, Long userId) {
        return TaskHistoryRepository.getInstance().getTaskHistoryDataSet(SELECT_FIELDS,
                new QFilter[] {qFilterDone, new QFilter("personid", "=", userId)}, null);
    }

    /**
     * 查询共享中心已完成任务的时效数据，非管理员只看所给分组的成员
     */
    public DataSet getTaskefficiencyDSet(QFilter qFilterDone, Long sscId, List<Long> usergroupIds,
            boolean sysAdminAndAllRight) {
        QFilter userFilter = null;
        if (!sysAdminAndAllRight) {
            List<Long> userIds = UserGroupService.getInstance().getGroupBosUsers(new HashSet<>(usergroupIds));
            userFilter = new QFilter("personid", "in", userIds);
        }
        return TaskHistoryRepository.getInstance().getTaskHistoryDataSet(SELECT_FIELDS,
                new QFilter[] {qFilterDone, new QFilter("sscid", "=", sscId), userFilter}, null);
    }
}
