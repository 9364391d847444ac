package kd.ssc.hstc.business.workbench;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.common.workbench.entity.UserTaskSituaton;

/**
 * 用户任务情况明细领域Service接口
 * 
 */
public interface IWbTaskSituationDomainService extends IWbCardCommonService {
	
	/**
	 * 获取日期面板的取值
	 * 
	 * @param currentTab
	 *            当前页签标识
	 * @return 日期面板取值
	 * 
	 */
	Tuple<Date, Date> getChainDatarangeValue(String currentTab, Date currStartDate, Date currEndDate);
	
	/**
	 * 根据待处理、已处理和已转派的任务查询条件过滤项，获取用户任务情况明细数据。
	 * 
	 * @param qFilterWait
	 *            过滤条件-待处理（已接收）
	 * @param qFilterDone
	 *            过滤条件-已处理（已完成）
	 * @param currStartDate
	 *            本期开始时间
	 * @param lastStartDate
	 *            上期开始时间
	 * @param lastEndDate
	 *            上期结束时间
	 * @return 用户任务情况明细对象
	 */
	Map<Long, UserTaskSituaton> queryData(QFilter qFilterWait, QFilter qFilterDone, Date currStartDate, Date lastStartDate, Date lastEndDate);
}
