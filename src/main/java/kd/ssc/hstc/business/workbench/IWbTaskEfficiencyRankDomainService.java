package kd.ssc.hstc.business.workbench;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 处理效率排行领域Service接口
 */
public interface IWbTaskEfficiencyRankDomainService extends IWbCardCommonService{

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
    List<Tuple<DynamicObject, BigDecimal>> queryData(String rankType, QFilter qFilterDone, boolean ifOrderDesc, boolean ifShowForLeader,
           List<Long> userIdList, Map<BigDecimal, Set<DynamicObject>> taskRankUserDySetMap);
}
