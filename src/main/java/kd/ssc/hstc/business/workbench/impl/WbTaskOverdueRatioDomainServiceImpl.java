/*
 * Builds the overdue-ratio figures for a workbench view. It loads only the expirestate field of
 * the tasks matching the caller's filter and sorts each task into one of three counts. It then
 * turns each count into a percentage of their sum. The class keeps no fields, so callers share
 * only the single instance.
 */
package kd.ssc.hstc.business.workbench.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.workbench.IWbTaskOverdueRatioDomainService;
import kd.ssc.hstc.common.workbench.entity.TaskOverdueRatio;

/**
 * 描述：任务逾期率端口实现类
 **/
public class WbTaskOverdueRatioDomainServiceImpl implements IWbTaskOverdueRatioDomainService {

    /**
     * The nested holder is initialised by the JVM only when getInstance first touches it, so the
     * one instance is created lazily and exactly once.
     */
    private static class InstanceHolder {
        private static final WbTaskOverdueRatioDomainServiceImpl INSTANCE = new WbTaskOverdueRatioDomainServiceImpl();
    }

    public static WbTaskOverdueRatioDomainServiceImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 方法描述：查询数据
     *
     * @return TaskOverdueRatio
     */
    @Override
    public TaskOverdueRatio queryData(QFilter qFilterWait) {
        DynamicObject[] taskInfos = TaskService.getInstance().queryTask("expirestate", new QFilter[]{qFilterWait});

        int countOvered = 0;
        int countToOver = 0;
        int countNoOver = 0;
        for (DynamicObject taskInfo : taskInfos) {
            String expirestate = taskInfo.getString("expirestate");
            // Matching is on the exact string: "2" goes to countOvered, "3" goes to countToOver,
            // and any other value, including null or empty, goes to countNoOver, so the three
            // counts always add up to the number of rows returned.
            if ("2".equals(expirestate)) {
                countOvered++;
            } else if ("3".equals(expirestate)) {
                countToOver++;
            } else {
                countNoOver++;
            }
        }
        BigDecimal total = new BigDecimal(countOvered + countToOver + countNoOver);
        // Each share is count times 100 divided by total, rounded half-up to two places, and is
        // zero when nothing matched so no division by zero occurs; for counts 1, 1, 1 each share
        // is 33.33, so the three add to 99.99 rather than 100.
        BigDecimal percentOvered = total.intValue() == 0 ? BigDecimal.ZERO : new BigDecimal(countOvered).multiply(new BigDecimal("100")).divide(total, 2, RoundingMode.HALF_UP);
        BigDecimal percentToOver = total.intValue() == 0 ? BigDecimal.ZERO : new BigDecimal(countToOver).multiply(new BigDecimal("100")).divide(total, 2, RoundingMode.HALF_UP);
        BigDecimal percentNoOver = total.intValue() == 0 ? BigDecimal.ZERO : new BigDecimal(countNoOver).multiply(new BigDecimal("100")).divide(total, 2, RoundingMode.HALF_UP);
        TaskOverdueRatio taskOverdueRatio = new TaskOverdueRatio();
        taskOverdueRatio.setCountOvered(countOvered);
        taskOverdueRatio.setCountToOver(countToOver);
        taskOverdueRatio.setCountNoOver(countNoOver);
        taskOverdueRatio.setPercentOvered(percentOvered);
        taskOverdueRatio.setPercentToOver(percentToOver);
        taskOverdueRatio.setPercentNoOver(percentNoOver);
        return taskOverdueRatio;
    }

}
