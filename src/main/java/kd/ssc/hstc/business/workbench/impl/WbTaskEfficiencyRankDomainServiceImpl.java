/*
 * Singleton that produces the processing-efficiency ranking. It picks the amount query or the
 * efficiency query in TaskService by rankType, optionally reverses the result, and fills the
 * caller-supplied map from rank value to the set of ranked user objects. That map is an output
 * parameter, filled as a side effect.
 */
package kd.ssc.hstc.business.workbench.impl;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.workbench.IWbTaskEfficiencyRankDomainService;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 处理效率排行领域Service实现类
 */
public class WbTaskEfficiencyRankDomainServiceImpl implements IWbTaskEfficiencyRankDomainService {

    private static class InstanceHolder {
        private static final WbTaskEfficiencyRankDomainServiceImpl INSTANCE = new WbTaskEfficiencyRankDomainServiceImpl();
    }

    public static WbTaskEfficiencyRankDomainServiceImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 根据过滤条件、是否排序标志、领导主页标识、待办用户ID集合、用户-任务集合，查询处理效率排行数据
     *
     * @param rankType            排行类型
     * @param qFilterDone 过滤条件（已完成）
     * @param ifOrderDesc         是否倒序
     * @param ifShowForLeader     领导主页标识
     * @param userIdList          待办任务用户ID集合
     * @param taskRankUserDySetMap 用户-任务集合
     * @return 处理效率排行数据
     */
    @Override
    public List<Tuple<DynamicObject, BigDecimal>> queryData(String rankType, QFilter qFilterDone, boolean ifOrderDesc,
            boolean ifShowForLeader, List<Long> userIdList, Map<BigDecimal, Set<DynamicObject>> taskRankUserDySetMap) {

        // 获取处理效率排行
        List<Tuple<DynamicObject, BigDecimal>> taskRankList;
        // Only the exact key "amountrank" selects the amount ranking. Any other value, including
        // null, gets the efficiency ranking, and only that branch passes ifShowForLeader.
        if("amountrank".equals(rankType)){
            taskRankList = TaskService.getInstance().queryRankTaskAmount(new QFilter[]{qFilterDone}, true, userIdList);
            
        }else{
            taskRankList =
                    TaskService.getInstance().queryRankTaskEfficiency(new QFilter[]{qFilterDone}, false, ifShowForLeader, userIdList);
            
        }
        // A null or empty result is returned as is, and the map is left untouched.
        if (ObjectUtils.isEmpty(taskRankList)) {
            return taskRankList;
        }

        if (ifOrderDesc) {
            // Reverses the list from TaskService in place, so the returned list is the same object
            // in the new order.
            Collections.reverse(taskRankList);
        }

        // 排行值-用户 映射集合
        for (Tuple<DynamicObject, BigDecimal> tuple : taskRankList) {
            // Users with equal rank values share one set. BigDecimal keys compare by scale as
            // well, so 1.0 and 1.00 form separate entries.
            Set<DynamicObject> userDySet = taskRankUserDySetMap.getOrDefault(tuple.item2, new HashSet<>(10));
            userDySet.add(tuple.item1);
            taskRankUserDySetMap.put(tuple.item2, userDySet);
        }

        return taskRankList;
    }
}
