/*
 * Example: does the host's part and no more. It sets the current user, records a few tasks in the platform
 * stand-in (stubs/), then calls two workbench cards as a page would and prints what they return.
 */
package kd.ssc.hstc.example;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.hstc.business.workbench.impl.WbTaskOverdueRatioDomainServiceImpl;
import kd.ssc.hstc.business.workbench.impl.WbTaskProAnalysisDomainServiceImpl;
import kd.ssc.hstc.common.TaskPoolTypeEnum;
import kd.ssc.hstc.common.workbench.entity.TaskOverdueRatio;
import kd.ssc.hstc.common.workbench.entity.TaskProAnalysis;

/**
 * Seeds tasks for one user and prints the overdue-ratio and task-progress cards for that user.
 */
public class WorkbenchExample {

    public static void main(String[] args) {
        // The example's current user; every record saved below except the one for 2002 carries
        // this person id.
        long userId = 1001L;
        // Set before any query, so code that reads the current user from the request context sees
        // 1001.
        RequestContext.getOrCreate().setCurrUserId(userId);

        // 当前用户的待处理任务：逾期状态、任务池类型
        save("task_task", userId, "2", TaskPoolTypeEnum.PROCESSING.getValue());
        // Three open tasks for the current user: two with pooltype PROCESSING ("2") and one with
        // TO_BE_DIS ("1"), each with a different expirestate.
        save("task_task", userId, "3", TaskPoolTypeEnum.PROCESSING.getValue());
        save("task_task", userId, "1", TaskPoolTypeEnum.TO_BE_DIS.getValue());
        // Belongs to another person, so the personid filters below do not match it.
        save("task_task", 2002L, "2", TaskPoolTypeEnum.PROCESSING.getValue());
        // 当前用户已完成的任务
        save("task_taskhistory", userId, "1", null);
        // Done records go to task_taskhistory with no pooltype, which is why null is passed.
        save("task_taskhistory", userId, "1", null);

        QFilter waitFilter = new QFilter("personid", "=", userId);
        // Same condition as waitFilter, passed as the done-task filter of the progress card.
        QFilter doneFilter = new QFilter("personid", "=", userId);
        TaskOverdueRatio overdue = WbTaskOverdueRatioDomainServiceImpl.getInstance().queryData(waitFilter);
        // %s%% prints the BigDecimal percentage followed by a literal percent sign.
        System.out.printf("Overdue ratio: overdue %d (%s%%), due soon %d (%s%%), on time %d (%s%%)%n",
                overdue.getCountOvered(), overdue.getPercentOvered(), overdue.getCountToOver(),
                overdue.getPercentToOver(), overdue.getCountNoOver(), overdue.getPercentNoOver());

        TaskProAnalysis progress = WbTaskProAnalysisDomainServiceImpl.getInstance().queryData(waitFilter, doneFilter);
        System.out.printf("Task progress: to assign %d (%s%%), in progress %d (%s%%), done %d (%s%%)%n",
                progress.getCountWaitAssign(), progress.getPercentWaitAssign(), progress.getCountWaitDeal(),
                progress.getPercentWaitDeal(), progress.getCountDone(), progress.getPercentDone());
    }

    /**
     * Builds one record of the given entity with the three fields and saves it as a one-element
     * array.
     */
    private static void save(String entity, long personId, String expireState, String poolType) {
        DynamicObject task = BusinessDataServiceHelper.newDynamicObject(entity);
        task.set("personid", personId);
        task.set("expirestate", expireState);
        task.set("pooltype", poolType);
        SaveServiceHelper.save(new DynamicObject[]{task});
    }
}
