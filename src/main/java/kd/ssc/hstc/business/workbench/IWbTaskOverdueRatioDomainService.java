package kd.ssc.hstc.business.workbench;

import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.common.workbench.entity.TaskOverdueRatio;

/**
 * 任务逾期率领域Service接口
 * 
 */
public interface IWbTaskOverdueRatioDomainService extends IWbCardCommonService {
	
	/**
	 * 根据待处理的任务查询条件过滤项，查询逾期率指标的数据。
	 * 
	 * @param qFilterWait
	 *            过滤条件-待处理（已接收）
	 * @return 逾期率对象
	 */
	TaskOverdueRatio queryData(QFilter qFilterWait);
}
