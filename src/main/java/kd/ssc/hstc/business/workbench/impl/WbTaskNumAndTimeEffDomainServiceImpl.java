/*
 * Computes per-week or per-month completed task amounts and average wait time for the task amount
 * and efficiency card. Both query methods fetch the efficiency dataset either for the leader scope
 * (sscId, user groups, admin flag) or for the single userId. They then normalize the coefficient
 * and wait time, group by completion time, and map the ascending groups onto the caller's period
 * list. getDatarangeValue is overridden so every tab yields the whole current month.
 */
package kd.ssc.hstc.business.workbench.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.Tuple;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.task.TaskIndexDataService;
import kd.ssc.hstc.business.workbench.IWbTaskNumAndTimeEffDomainService;
import kd.ssc.hstc.common.entity.MonthInfo;
import kd.ssc.hstc.common.entity.WeekInfo;
import kd.ssc.hstc.util.DateUtils;

/**
 * 任务量及处理时效领域Service实现类
 */
public class WbTaskNumAndTimeEffDomainServiceImpl implements IWbTaskNumAndTimeEffDomainService {

	private static class InstanceHolder {
		private static final WbTaskNumAndTimeEffDomainServiceImpl INSTANCE = new WbTaskNumAndTimeEffDomainServiceImpl();
	}

	public static WbTaskNumAndTimeEffDomainServiceImpl getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * currentTab is ignored; the range is always the first through last day of the current month.
	 */
	@Override
	public Tuple<Date, Date> getDatarangeValue(String currentTab) {
		Date firstDayOfCurrentMonth = DateUtils.getFirstDayOfCurrentMonth();
		Date lastDayOfCurrentMonth = DateUtils.getLastDayOfCurrentMonth();
		return new Tuple<>(firstDayOfCurrentMonth, lastDayOfCurrentMonth);
	}

	@Override
	public Tuple<Integer[], BigDecimal[]> queryDataWithWeek(List<WeekInfo> weekInfos, QFilter qFilterDone, Long sscId, Long userId,
			boolean showLeaderHomePage, List<Long> usergroupIdList, boolean sysAdminAndAllRight) {

		// All arrays are sized to the week list and pre-filled, so weeks without rows report 0 and
		// boxed += never unboxes null.
		int size = weekInfos.size();
		Integer[] taskamountArr = new Integer[size];
		Arrays.fill(taskamountArr, 0);
		BigDecimal[] taskefficiencyAvg = new BigDecimal[size];
		Arrays.fill(taskefficiencyAvg, BigDecimal.ZERO);
		BigDecimal[] costwaittimeArr = new BigDecimal[size];
		Arrays.fill(costwaittimeArr, BigDecimal.ZERO);

		// Leader mode scopes by sscId, usergroupIdList and the admin flag; otherwise only userId
		// is used.
		DataSet taskefficiencyDs = showLeaderHomePage
				? TaskIndexDataService.getInstance().getTaskefficiencyDSet(qFilterDone, sscId, usergroupIdList, sysAdminAndAllRight)
				: TaskIndexDataService.getInstance().getTaskefficiencyDSet(qFilterDone, userId);
		if (taskefficiencyDs != null) {
			// A coefficient of 0 becomes 1, and a null or zero wait time becomes 0.02, so every
			// task adds some wait. Rows are grouped by exact completetime and ordered ascending so
			// the week cursor can move forward only; weekInfos must be ascending too.
			taskefficiencyDs = taskefficiencyDs
					.select(new String[] { "(case when coefficient = 0 then 1 else coefficient end) as coefficient",
							"completetime",
							"(case when costwaittime is null or costwaittime = 0 then 0.02 else costwaittime end) as costwaittime" })
					.groupBy(new String[] { "completetime" }).count("taskcount")
					.sum("coefficient", "taskamount").sum("costwaittime").finish()
					.orderBy(new String[] { "completetime asc" });
			try {
				int index = 0;
				WeekInfo weekInfo = weekInfos.get(index);
				Date weekEndDate = weekInfo.getEndDate();
				for (Row row : taskefficiencyDs) {
					// The time of day is dropped before comparing, so a row stays in the current
					// week while its date is not after weekEndDate.
					Date date = DateUtils.truncateDate(row.getDate("completetime"));
					while (weekEndDate.compareTo(date) < 0) {
						index = index + 1;
						if (index < size) {
							weekInfo = weekInfos.get(index);
							weekEndDate = weekInfo.getEndDate();
						} else {
							break;
						}
					}
					// Accumulates the weighted amount (the summed coefficient), not the raw row
					// count.
					taskamountArr[index] = taskamountArr[index] + row.getInteger("taskamount");
					costwaittimeArr[index] = costwaittimeArr[index].add(row.getBigDecimal("costwaittime"));
				}

			} finally {
				taskefficiencyDs.close();
			}
			// Average wait is total wait divided by weighted amount at 2 places HALF_UP; for
			// example, 7.00 over an amount of 3 gives 2.33. A week with zero amount or zero total
			// wait keeps ZERO.
			for (int index = 0; index < size; index++) {
				if (taskamountArr[index] != 0 && !costwaittimeArr[index].equals(BigDecimal.ZERO)) {
					taskefficiencyAvg[index] = costwaittimeArr[index]
							.divide(new BigDecimal(taskamountArr[index]), 2, RoundingMode.HALF_UP);
				}
			}
		}
		return Tuple.create(taskamountArr, taskefficiencyAvg);
	}
	
	@Override
	public Tuple<Integer[], BigDecimal[]> queryDataWithMonth(List<MonthInfo> monthInfos, QFilter qFilterDone, Long sscId, Long userId,
			boolean showLeaderHomePage, List<Long> usergroupIdList, boolean sysAdminAndAllRight) {

		// The month variant needs no separate wait array because the per-month average is computed
		// inside the dataset.
		int size = monthInfos.size();
		Integer[] taskamountArr = new Integer[size];
		Arrays.fill(taskamountArr, 0);
		BigDecimal[] taskefficiencyAvg = new BigDecimal[size];
		Arrays.fill(taskefficiencyAvg, BigDecimal.ZERO);

		DataSet taskefficiencyDs = showLeaderHomePage
				? TaskIndexDataService.getInstance().getTaskefficiencyDSet(qFilterDone, sscId, usergroupIdList, sysAdminAndAllRight)
				: TaskIndexDataService.getInstance().getTaskefficiencyDSet(qFilterDone, userId);
		if (taskefficiencyDs != null) {
			// completetime is replaced by year*100+month, so each month becomes one group and
			// decodes back with /100 and %100.
			taskefficiencyDs = taskefficiencyDs
					.select(new String[] { "personid",
							"(case when coefficient = 0 then 1 else coefficient end) as coefficient",
							"(cast(year(completetime) as integer)*100+cast(month(completetime) as integer)) as "
							+ "completetime","(case when costwaittime is null or costwaittime = 0 then 0.02 else costwaittime end) as costwaittime" })
					.groupBy(new String[] { "completetime" }).count("taskcount")
					.sum("coefficient", "taskamount").sum("costwaittime").finish()
					.orderBy(new String[] { "completetime asc" });
			
			// taskefficiency is the month's total wait divided by its weighted amount. A month
			// with taskcount 0 gets 0.
			taskefficiencyDs = taskefficiencyDs.select(new String[] {"taskcount","taskamount","costwaittime","completetime","cast(case when taskcount=0 then 0 else costwaittime/taskamount end as decimal) as taskefficiency"});
			
			try {
				int index = 0;
				for (Row row : taskefficiencyDs) {
					// completetime 为 年*100+月
					int year = row.getInteger("completetime")/100;
					int month = row.getInteger("completetime")%100;
					// The shared index moves past each period that does not match, so months
					// without completions stay 0. Both rows and monthInfos are expected in
					// ascending order.
					for(int monthInfoIndex=index; monthInfoIndex< monthInfos.size(); monthInfoIndex++) {
						MonthInfo monthInfo = monthInfos.get(index);
						int monthInfoYear = monthInfo.getYear();
						int seqMonth = monthInfo.getMonthSeqOfYear();
						if(year==monthInfoYear&&month==seqMonth) {
							// A plain assignment is enough because grouping already gives one row
							// per month.
							taskamountArr[index] = row.getInteger("taskamount");
							taskefficiencyAvg[index] = row.getBigDecimal("taskefficiency").setScale(2, RoundingMode.HALF_UP);
							index++;
							break;
						}
						index++;
					}
				}

			} finally {
				taskefficiencyDs.close();
			}
		}
		
		// left holds the weighted amounts and right the average wait per period, in monthInfos
		// order.
		return Tuple.create(taskamountArr, taskefficiencyAvg);
	}
}
