package kd.ssc.hstc.business.workbench;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.orm.query.QFilter;

/**
 * 任务活跃度领域Service接口
 */
public interface IWbTaskActivityLevelDomainService {

    /**
     * 根据已接收、已完成的任务查询条件过滤项，查询任务活跃度指标的数据
     *
     * @param qFilterWait 过滤条件-待处理（已接收）
     * @param qFilterDone 过滤条件-已处理（已完成）
     * @param timePoints  时间点列表
     * @return 任务活跃度数据（left：已接收、right：已完成）
     */
    Tuple<Integer[], Integer[]> queryData(QFilter qFilterWait, QFilter qFilterDone, List<Date> timePoints);
}
