/*
 * Reads tasks for the workbench cards: open tasks (task_task), and rankings over done tasks
 * (task_taskhistory) per person or per bill type. Every task weighs its coefficient, 0 read as 1,
 * and an empty or zero costwaittime reads as 0.02, as the cards do. The leader flags change
 * nothing here, because the done filter the caller builds already holds the scope.
 */
package kd.ssc.hstc.business.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.business.repository.TaskHistoryRepository;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * Single shared service; every method builds its own filters and results, so calls share no state.
 */
public class TaskService {

    /**
     * Weight of one done task: a coefficient of 0 counts as 1, so such a task still adds to the
     * amount and keeps the average's divisor from being zero.
     */
    private static final String WEIGHT = "(case when coefficient = 0 then 1 else coefficient end) as coefficient";
    /**
     * A null or zero wait time counts as 0.02, so a task with no recorded wait still adds a small
     * share to the wait-time sum.
     */
    private static final String WAIT_TIME =
            "(case when costwaittime is null or costwaittime = 0 then 0.02 else costwaittime end) as costwaittime";

    private static class InstanceHolder {
        private static final TaskService INSTANCE = new TaskService();
    }

    public static TaskService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 查询待处理任务
     */
    public DynamicObject[] queryTask(String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.load("task_task", selectFields, filters);
    }

    /**
     * 查询任务数据（平铺行）
     *
     * @param isWaiting true 查待处理任务 task_task，false 查已完成任务 task_taskhistory
     */
    public DynamicObjectCollection queryTaskData(QFilter[] filters, String selectFields, boolean isWaiting) {
        return QueryServiceHelper.query(isWaiting ? "task_task" : "task_taskhistory", selectFields, filters);
    }

    /**
     * 按人员排行已完成的加权任务量
     *
     * @param isAsc true 升序，false 降序
     * @param userIds 限定的人员，为空时不限定
     */
    public List<Tuple<DynamicObject, BigDecimal>> queryRankTaskAmount(QFilter[] filters, boolean isAsc, List<Long> userIds) {
        // Person id to weighted amount; insertion order follows the grouped rows, but toUserRank
        // sorts again.
        Map<Long, BigDecimal> amounts = new LinkedHashMap<>();
        // sums[0] is the weighted task count per person; the wait-time sum is ignored here.
        sumDoneTasks(userFilters(filters, userIds), "personid", row -> row.getLong("personid"))
                .forEach((personId, sums) -> amounts.put(personId, sums[0]));
        return toUserRank(amounts, isAsc);
    }

    /**
     * 按人员排行已完成任务的平均等待时长（等待时长合计 / 加权任务量）
     *
     * @param isAsc true 升序，false 降序
     * @param userIds 限定的人员，为空时不限定
     */
    public List<Tuple<DynamicObject, BigDecimal>> queryRankTaskEfficiency(QFilter[] filters, boolean isAsc,
            boolean showForLeader, List<Long> userIds) {
        // Person id to average wait, that is, wait sum divided by weighted amount per person.
        Map<Long, BigDecimal> waitTimes = new LinkedHashMap<>();
        sumDoneTasks(userFilters(filters, userIds), "personid", row -> row.getLong("personid"))
                .forEach((personId, sums) -> waitTimes.put(personId, average(sums)));
        return toUserRank(waitTimes, isAsc);
    }

    /**
     * 按单据类型名统计已完成任务的平均等待时长，大的在前
     */
    public Tuple<String, BigDecimal>[] queryCostTimeByBillType(QFilter qFilterDone, boolean showLeaderHomePage) {
        List<Tuple<String, BigDecimal>> costTimes = new ArrayList<>();
        // Groups by the bill type's name under the alias billtypename, so bill types that share a
        // name are merged.
        sumDoneTasks(new QFilter[] {qFilterDone}, "billtype.name billtypename", row -> row.getString("billtypename"))
                .forEach((billTypeName, sums) -> costTimes.add(Tuple.create(billTypeName, average(sums))));
        // Sorts by average wait, largest first.
        costTimes.sort(Comparator.comparing((Tuple<String, BigDecimal> tuple) -> tuple.item2).reversed());
        // Tuple[0] gives an array of the raw type, returned as the generic array type.
        return costTimes.toArray(new Tuple[0]);
    }

    /**
     * 按分组字段汇总已完成任务：[0] 加权任务量，[1] 等待时长合计
     */
    private <K> Map<K, BigDecimal[]> sumDoneTasks(QFilter[] filters, String groupField, Function<Row, K> keyReader) {
        // Takes the text after the last space as the column alias: "billtype.name billtypename"
        // gives "billtypename", and "personid" has no space, so lastIndexOf is -1 and the whole
        // string is kept.
        String alias = groupField.substring(groupField.lastIndexOf(' ') + 1);
        Map<K, BigDecimal[]> sums = new LinkedHashMap<>();
        // try-with-resources closes the DataSet. select swaps coefficient and costwaittime for
        // their defaulted forms before groupBy, then the coefficients are summed as taskamount and
        // costwaittime keeps its name.
        try (DataSet doneTaskDs = TaskHistoryRepository.getInstance()
                .getTaskHistoryDataSet(groupField + ",coefficient,costwaittime", filters, null)
                .select(new String[] {alias, WEIGHT, WAIT_TIME})
                .groupBy(new String[] {alias}).sum("coefficient", "taskamount").sum("costwaittime").finish()) {
            // One row per distinct key value.
            for (Row row : doneTaskDs) {
                sums.put(keyReader.apply(row),
                        new BigDecimal[] {row.getBigDecimal("taskamount"), row.getBigDecimal("costwaittime")});
            }
        }
        return sums;
    }

    private BigDecimal average(BigDecimal[] sums) {
        // Rounds to two decimals, half up: a wait sum of 0.05 over an amount of 2 gives 0.025,
        // which rounds to 0.03.
        return sums[1].divide(sums[0], 2, RoundingMode.HALF_UP);
    }

    private QFilter[] userFilters(QFilter[] filters, List<Long> userIds) {
        // A null or empty list adds no person limit.
        if (ObjectUtils.isEmpty(userIds)) {
            return filters;
        }
        // Copies into an array one slot longer, so the caller's array stays as it was; with 2
        // filters the person filter goes to index 2.
        QFilter[] result = Arrays.copyOf(filters, filters.length + 1);
        result[filters.length] = new QFilter("personid", "in", userIds);
        return result;
    }

    /**
     * 人员（bos_user）与排行值，按排行值排序
     */
    private List<Tuple<DynamicObject, BigDecimal>> toUserRank(Map<Long, BigDecimal> values, boolean isAsc) {
        // Only persons with a bos_user record appear, so the list can be shorter than the map.
        DynamicObject[] users = BusinessDataServiceHelper.load("bos_user", "id,number,name,picturefield",
                new QFilter[] {new QFilter("id", "in", values.keySet())});
        List<Tuple<DynamicObject, BigDecimal>> rankList = new ArrayList<>(users.length);
        for (DynamicObject user : users) {
            rankList.add(Tuple.create(user, values.get(user.getLong("id"))));
        }
        // List.sort is stable, so equal values keep the order in which the users were loaded.
        Comparator<Tuple<DynamicObject, BigDecimal>> comparator = Comparator.comparing(tuple -> tuple.item2);
        rankList.sort(isAsc ? comparator : comparator.reversed());
        return rankList;
    }
}
