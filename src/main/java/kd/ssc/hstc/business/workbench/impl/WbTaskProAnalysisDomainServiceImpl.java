/*
 * Computes the task-processing split for a workbench view. Tasks still in a pool are read with the
 * wait filter and grouped by pool type, while finished tasks are counted from task history with
 * the done filter. Each of the three counts is then expressed as a percentage of their sum. The
 * two filters are applied to different sources, so the caller must build each one for its own
 * entity.
 */
package kd.ssc.hstc.business.workbench.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.repository.TaskHistoryRepository;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.workbench.IWbTaskProAnalysisDomainService;
import kd.ssc.hstc.common.TaskPoolTypeEnum;
import kd.ssc.hstc.common.workbench.entity.TaskProAnalysis;

/**
 * 描述：任务处理占比端口实现类
 **/
public class WbTaskProAnalysisDomainServiceImpl implements IWbTaskProAnalysisDomainService {

    private static class InstanceHolder {
        private static final WbTaskProAnalysisDomainServiceImpl INSTANCE = new WbTaskProAnalysisDomainServiceImpl();
    }

    public static WbTaskProAnalysisDomainServiceImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 方法描述：查询数据
     *
     * @return TaskProAnalysis
     */
    @Override
    public TaskProAnalysis queryData(QFilter qFilterWait, QFilter qFilterDone) {
        DynamicObjectCollection taskInfos = TaskService.getInstance()
                .queryTaskData(new QFilter[]{qFilterWait}, "pooltype", true);
        // Groups the pooltype strings and counts how often each occurs, giving one entry per
        // distinct pool type in the result.
        Map<String, Long> pooltypeMap =
                taskInfos.stream().map(taskInfo -> taskInfo.getString("pooltype"))
                        .collect(Collectors.groupingBy(poolType -> poolType, Collectors.counting()));
        // Only the to-be-distributed and processing pool types are read; tasks of any other pool
        // type are counted in the map but left out of the total, and a type with no rows defaults
        // to 0.
        long countWaitAssign = pooltypeMap.getOrDefault(TaskPoolTypeEnum.TO_BE_DIS.getValue(), 0L);
        long countWaitDeal = pooltypeMap.getOrDefault(TaskPoolTypeEnum.PROCESSING.getValue(), 0L);
        long countDone = TaskHistoryRepository.getInstance().countTaskHistory(new QFilter[]{qFilterDone});

        // The percentages use count times 100 divided by the sum, two decimals, half-up, and are
        // all zero when nothing matched; for 1 waiting, 2 in progress and 7 done the shares are
        // 10.00, 20.00 and 70.00.
        BigDecimal total = new BigDecimal(countWaitAssign + countWaitDeal + countDone);
        BigDecimal percentWaitAssign = total.intValue() == 0 ? BigDecimal.ZERO : new BigDecimal(countWaitAssign).multiply(new BigDecimal("100")).divide(total, 2, RoundingMode.HALF_UP);
        BigDecimal percentWaitDeal = total.intValue() == 0 ? BigDecimal.ZERO : new BigDecimal(countWaitDeal).multiply(new BigDecimal("100")).divide(total, 2, RoundingMode.HALF_UP);
        BigDecimal percentDone = total.intValue() == 0 ? BigDecimal.ZERO : new BigDecimal(countDone).multiply(new BigDecimal("100")).divide(total, 2, RoundingMode.HALF_UP);
        TaskProAnalysis taskProAnalysis = new TaskProAnalysis();
        taskProAnalysis.setCountWaitAssign(countWaitAssign);
        taskProAnalysis.setCountWaitDeal(countWaitDeal);
        taskProAnalysis.setCountDone(countDone);
        taskProAnalysis.setPercentWaitAssign(percentWaitAssign);
        taskProAnalysis.setPercentWaitDeal(percentWaitDeal);
        taskProAnalysis.setPercentDone(percentDone);

        return taskProAnalysis;
    }

}
