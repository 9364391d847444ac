/*
 * Finds the child-page record that matches a task's bill type and business type. A
 * quality-inspection task is recognised by a non-zero qualitysamplelibrary.id. For such a task
 * both ids come from the history record of its source task; for any other task they come from the
 * task itself. Both routes end in the two-id method. That method reads the child page ids listed
 * on the bill's entries, then asks the child repository for the record among them whose tasktype
 * matches.
 */
package kd.ssc.hstc.business.service;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.repository.TaskHistoryRepository;
import kd.ssc.hstc.business.repository.TaskbillChildRepository;
import kd.ssc.hstc.business.repository.TaskbillRepository;

public class TaskbillService {

    /**
     * Holder idiom: INSTANCE is created only when getInstance first touches this class. The JVM's
     * class initialisation makes that creation happen exactly once, even when calls arrive at the
     * same time.
     */
    private static class InstanceHolder {
        private static final TaskbillService INSTANCE = new TaskbillService();
    }

    public static TaskbillService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final Log LOG = LogFactory.getLog(TaskbillService.class);

    /**
     * 查询业务单据子页面数据。
     *
     * @param taskDy 任务单动态对象
     * @param selectProperties 查询字段，多个字段用逗号分开
     * @return 业务单据子页面记录动态对象
     */
    public DynamicObject queryTaskBillChildData(DynamicObject taskDy, String selectProperties) {
        // 兼容质检任务
        boolean isQuality =
            taskDy.containsProperty("qualitysamplelibrary.id") && taskDy.getLong("qualitysamplelibrary.id") != 0;
        // containsProperty is checked first, so a task whose data lacks the library field takes
        // the ordinary path.
        if (isQuality) {
            // 如果是质检工作任务，读取来源任务id对应历史任务数据
            DynamicObject hisTaskDy =
                TaskHistoryRepository.getInstance().queryTaskHistoryData(taskDy.getLong("sourcetaskid"), "billtype.id, tasktypeid.id");
            // A missing history record is logged with the source task id and yields null, so
            // callers must handle a null result.
            if (hisTaskDy == null) {
                LOG.error(String.format(ResManager.loadKDString("找不到历史任务“%1$s”，无法查询相关业务单据子页面信息。",
                        "TaskbillService_0", "ssc-hstc-business", new Object[0]), taskDy.getLong("sourcetaskid")));
                return null;
            }
            // 业务类型id
            long taskTypeId = hisTaskDy.getLong("tasktypeid.id");
            // 单据类型id
            long billTypeId = hisTaskDy.getLong("billtype.id");
            // Only billtype.id and tasktypeid.id are loaded from the history record, which is all
            // this lookup needs.
            return queryTaskbillChildData(billTypeId, taskTypeId, selectProperties);
        }

        // 业务类型id
        long taskTypeId = taskDy.getLong("tasktypeid.id");
        // 单据类型id
        long billTypeId = taskDy.getLong("billtype.id");
        // Non-quality tasks, and tasks whose library id is 0, use their own bill type and business
        // type ids.
        return queryTaskbillChildData(billTypeId, taskTypeId, selectProperties);
    }

    /**
     * 查询业务单据子页面数据。
     *
     * @param taskBillId 单据类型id
     * @param taskTypeId 业务类型id
     * @param selectProperties 查询字段，多个字段用逗号分开
     * @return 业务单据子页面记录动态对象
     */
    public DynamicObject queryTaskbillChildData(long taskBillId, long taskTypeId, String selectProperties) {
        // 查询业务单据下所有的子页面
        DynamicObjectCollection taskbillDyColl = TaskbillRepository.getInstance().queryCollTaskbillData(taskBillId,
            "entryentity.childpkid childpkid");
        // 子页面页面id集合
        List<Long> childpkidList =
            taskbillDyColl.stream().map(taskbillDy -> taskbillDy.getLong("childpkid")).collect(Collectors.toList());
        // 根据业务类型查相关子页面
        return TaskbillChildRepository.getInstance().queryTaskbillChildData(selectProperties, new QFilter[] {
            new QFilter("id", "in", childpkidList), new QFilter("tasktype", "=", taskTypeId)});
    }

}
