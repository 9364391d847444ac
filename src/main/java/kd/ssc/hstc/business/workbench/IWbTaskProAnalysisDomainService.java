package kd.ssc.hstc.business.workbench;

import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.common.workbench.entity.TaskProAnalysis;

/**
 * 任务进展分析领域Service接口
 * 
 */
public interface IWbTaskProAnalysisDomainService extends IWbCardCommonService {

	/**
	 * 根据待处理的任务、已完成的任务查询条件过滤项，查询任务进展分析指标的数据。
	 * 
	 * @param qFilterWait
	 *            过滤条件-待处理（已接收）
	 * @param qFilterDone
	 *            过滤条件-已处理（已完成）
	 * @return 任务进展分析对象
	 */
	TaskProAnalysis queryData(QFilter qFilterWait, QFilter qFilterDone);
}
