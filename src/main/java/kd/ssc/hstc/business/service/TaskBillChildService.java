/*
 * Reads the rows of the child page that a bill type configures for a task type. It takes the route
 * of TaskbillService.queryTaskbillChildData: the child page ids listed on the bill's entries, then
 * the page among them whose tasktype matches.
 */
package kd.ssc.hstc.business.service;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.business.repository.TaskbillChildRepository;
import kd.ssc.hstc.business.repository.TaskbillRepository;

public class TaskBillChildService {

    private static class InstanceHolder {
        private static final TaskBillChildService INSTANCE = new TaskBillChildService();
    }

    public static TaskBillChildService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 查询业务单据子页面的数据，选中分录字段时每个分录一行，字段按所写名称取值
     *
     * @param taskBillId 单据类型id
     * @param taskTypeId 业务类型id
     * @param selectProperties 查询字段，多个字段用逗号分开
     */
    public DynamicObjectCollection query(Long taskBillId, Long taskTypeId, String selectProperties) {
        DynamicObjectCollection taskbillDyColl = TaskbillRepository.getInstance().queryCollTaskbillData(taskBillId,
            "entryentity.childpkid childpkid");
        List<Long> childpkidList =
            taskbillDyColl.stream().map(taskbillDy -> taskbillDy.getLong("childpkid")).collect(Collectors.toList());
        return QueryServiceHelper.query(TaskbillChildRepository.ENTITY_NAME, selectProperties, new QFilter[] {
            new QFilter("id", "in", childpkidList), new QFilter("tasktype", "=", taskTypeId)});
    }
}
