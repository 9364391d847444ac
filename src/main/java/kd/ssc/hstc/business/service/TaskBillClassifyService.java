/*
 * Collects a bill-classification node and all of its descendants from task_billclassify. It runs a
 * breadth-first search that queries one level of children per round, exposed through a lazily
 * created singleton.
 */
package kd.ssc.hstc.business.service;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaskBillClassifyService {
    private static final Log LOG = LogFactory.getLog(TaskBillClassifyService.class);

    private static class InstanceHolder {
        private static final TaskBillClassifyService INSTANCE = new TaskBillClassifyService();
    }

    public static TaskBillClassifyService getInstance() {
        return TaskBillClassifyService.InstanceHolder.INSTANCE;
    }

    /**
     * The result starts with id itself. Each round queries the rows whose parent is in the current
     * frontier, replaces the frontier with their ids and adds those ids to the result; it stops
     * when a level has no children. For example, 1 → {2,3} → {4} → {} yields {1,2,3,4}.
     */
    public Set<Long> getAllSubIds(long id) {
        Set<Long> allSubIds = new HashSet<>();
        allSubIds.add(id);

        Set<Long> parentIds = new HashSet<>();
        parentIds.add(id);

        while (!parentIds.isEmpty()) {
            DynamicObjectCollection taskBillClassifyDyColl = QueryServiceHelper.query("task_billclassify", "id,parent", new QFilter[]{new QFilter("parent", "in", parentIds)});
            // The frontier is cleared before it is refilled, so each query covers only newly found
            // nodes, giving one query per tree level.
            parentIds.clear();

            if (!taskBillClassifyDyColl.isEmpty()) {
                parentIds.addAll(
                        taskBillClassifyDyColl
                                .stream()
                                .map(taskBillClassifyDy -> taskBillClassifyDy.getLong("id"))
                                .collect(Collectors.toSet())
                );
                allSubIds.addAll(parentIds);
            }
        }
        return allSubIds;
    }
}
