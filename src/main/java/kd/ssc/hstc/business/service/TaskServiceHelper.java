/*
 * Records one state change of a task as a new task_statechange object, stamping the current user,
 * the time, the caller's old state and the new state read from the task. Each record's sequence
 * number is one more than the count of records already stored for the same job id. Optional
 * attachment ids become entry rows before the single save.
 */
package kd.ssc.hstc.business.service;

import java.util.Date;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;

public class TaskServiceHelper {


    /**
     * Same as the four-argument form with no attachment ids, so the saved record has no entry
     * rows.
     */
    public static void insertStateChangeRecord(DynamicObject task, String oldState, String operation) {
        insertStateChangeRecord(task, oldState, operation, null);
    }

    /**
     * The task must already hold its new state in "state", because that value is written as
     * newjobstate while oldState comes only from the caller.
     */
    public static void insertStateChangeRecord(DynamicObject task, String oldState, String operation, Set<Long> attIds) {
        DynamicObject tscDyo = BusinessDataServiceHelper.newDynamicObject("task_statechange");
        tscDyo.set("operatorid", RequestContext.get().getCurrUserId());
        tscDyo.set("operation", operation);
        tscDyo.set("newjobstate", task.getString("state"));
        tscDyo.set("oldjobstate", oldState);
        tscDyo.set("changetime", new Date());
        // 审批意见
        if ("3".equals(operation)) {
            // Only when operation is "3" is the task's apprevalMessage copied into message; any
            // other operation leaves it unset.
            tscDyo.set("message", task.getString("apprevalMessage"));
        }
        tscDyo.set("jobid",task.get("id"));
        tscDyo.set("tasktype", task.getLong("tasktypeid.id"));
        tscDyo.set("billtype", task.getLong("billtype.id"));

        // 操作序号为该任务已有记录数加一
        int operationNum = getOperationSize(task.getLong("id"));
        // Numbering starts at 1. With no stored records the count is 0, so the first record gets
        // 1; with 2 stored records the next one gets 3.
        operationNum++;
        tscDyo.set("operationnum", operationNum);

        tscDyo.set("billid", task.get("billid"));
        // A null or empty attIds leaves the entry collection empty; otherwise each id adds one
        // entry row.
        if (CollectionUtils.isNotEmpty(attIds)) {
            DynamicObjectCollection entries = tscDyo.getDynamicObjectCollection("entry");
            for (Long  attId : attIds) {
                DynamicObject entryDyo = entries.addNew();
                entryDyo.set("attid", attId );

            }

        }
        SaveServiceHelper.save(new DynamicObject[] {tscDyo});
    }

    private static int getOperationSize(long id) {
        QFilter filter = new QFilter("jobid", "=", id);
        DynamicObjectCollection col = QueryServiceHelper.query("task_statechange", "id", filter.toArray());
        return col.size();
    }


}
