/*
 * Supplies the default mapping from a workbench card's tab key to a start/end date pair, inherited
 * by the card service interfaces that extend it. "today" gives today 00:00 up to now,
 * "thisweek" gives the week start up to now, and "thismonth" gives the first day of the month up
 * to now.
 */
package kd.ssc.hstc.business.workbench;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.ssc.hstc.common.entity.WeekInfo;
import kd.ssc.hstc.util.DateUtils;

/**
 * 工作台卡片领域-通用Service接口
 * 
 */
public interface IWbCardCommonService {
	
	/**
	 * 获取日期面板的取值
	 * 
	 * @param currentTab
	 *            当前页签标识
	 * @return 日期面板取值
	 * 
	 */
	default Tuple<Date, Date> getDatarangeValue(String currentTab) {
		Date startDate = null;
		Date endDate = null;
		
		// 如果是当天
		if ("today".equals(currentTab)) {
			endDate = new Date();
			startDate = DateUtils.truncateDate(endDate);

			// 如果是本周
		} else if ("thisweek".equals(currentTab)) {
			endDate = new Date();
			// Only the week's start date is used; the end stays at now.
			WeekInfo weekInfo = DateUtils.getWeekInfo(endDate);
			startDate = weekInfo.getStartDate();


			// 如果是本月
		}  else if ("thismonth".equals(currentTab)) {
			startDate = DateUtils.getFirstDayOfCurrentMonth();
			endDate = new Date();
		}
		return new Tuple<>(startDate, endDate);
	}
}
