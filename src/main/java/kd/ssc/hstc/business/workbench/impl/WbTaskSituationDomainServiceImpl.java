/*
 * Builds per-person task figures for the current period and the period before it: received weight,
 * done weight and a completion efficiency for each period. getChainDatarangeValue derives the
 * earlier period from the selected tab. queryData then fills one map keyed by person id, first
 * from pending tasks and then from task history, before deriving efficiency. Every task counts
 * with its coefficient as a weight, and a coefficient of 0 is read as 1. The map is created per
 * call and passed through the private helpers.
 */
package kd.ssc.hstc.business.workbench.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.Tuple;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.repository.TaskHistoryRepository;
import kd.ssc.hstc.business.repository.TaskRepository;
import kd.ssc.hstc.business.workbench.IWbTaskSituationDomainService;
import kd.ssc.hstc.common.entity.MonthInfo;
import kd.ssc.hstc.common.entity.WeekInfo;
import kd.ssc.hstc.common.workbench.entity.UserTaskSituaton;
import kd.ssc.hstc.util.DateUtils;

/**
 * 描述：个人任务情况端口实现类
 **/
public class WbTaskSituationDomainServiceImpl implements IWbTaskSituationDomainService {
    private static class InstanceHolder {
        private static final WbTaskSituationDomainServiceImpl INSTANCE = new WbTaskSituationDomainServiceImpl();
    }

    public static WbTaskSituationDomainServiceImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public Tuple<Date, Date> getChainDatarangeValue(String currentTab, Date currStartDate, Date currEndDate) {
        Date lastStartDate, lastEndDate;
        lastEndDate = DateUtils.truncateDate(currStartDate);
        if ("today".equals(currentTab)) {// 今日
            // The start here is currStartDate minus one day without truncation, so any time of day
            // in currStartDate carries over.
            lastStartDate = DateUtils.addDay(currStartDate, -1);
        } else if ("thisweek".equals(currentTab)) {// 本周
            // Stepping back one day from the current start lands inside the previous week, and
            // that week's truncated start becomes the earlier start.
            WeekInfo lastWeekInfo = DateUtils.getWeekInfo(DateUtils.addDay(currStartDate, -1));
            lastStartDate = DateUtils.truncateDate(lastWeekInfo.getStartDate());
        } else if ("thismonth".equals(currentTab)) {// 本月
            // This branch ignores currStartDate and uses the month before the present one as
            // DateUtils reports it.
            MonthInfo monthInfo = DateUtils.getLastMonthInfo();
            lastStartDate = DateUtils.truncateDate(monthInfo.getStartDate());
        } else {// 自定义
            // If getDayDiff reports 6 between the two dates, diffDay is 7 and the earlier period
            // starts seven days before currStartDate.
            int diffDay = (int) DateUtils.getDayDiff(currStartDate, currEndDate) + 1;
            lastStartDate = DateUtils.addDay(currStartDate, diffDay * -1);
        }
        return new Tuple<>(lastStartDate, lastEndDate);
    }

    @Override
    public Map<Long, UserTaskSituaton> queryData(QFilter qFilterWait, QFilter qFilterDone,
                                                 Date currStartDate, Date lastStartDate, Date lastEndDate) {
        Map<Long, UserTaskSituaton> userTaskSituatonMap = new HashMap<>();
        // Efficiency is set only after both passes, because it needs the finished received and
        // done totals from both sources; a person found in only one source still gets an entry.
        queryTaskData(userTaskSituatonMap, qFilterWait, currStartDate, lastStartDate, lastEndDate);
        queryTaskHistoryData(userTaskSituatonMap, qFilterDone, currStartDate, lastStartDate, lastEndDate);
        userTaskSituatonMap.values().forEach(this::setEfficiency);
        return userTaskSituatonMap;
    }

    private void queryTaskHistoryData(Map<Long, UserTaskSituaton> userTaskSituatonMap,
                                      QFilter qFilterDone, Date currStartDate, Date lastStartDate, Date lastEndDate) {
        // The dataset is closed by try-with-resources, and the select rewrites a zero coefficient
        // to 1 so that every finished task weighs at least one.
        try (DataSet doneTaskDs = TaskHistoryRepository.getInstance()
                .getTaskHistoryDataSet("id,coefficient,receivetime,completetime,personid", new QFilter[]{qFilterDone}, null)
                .select("id", "(case when coefficient = 0 then 1 else coefficient end) as coefficient",
                        "receivetime", "completetime", "personid")) {
            for (Row row : doneTaskDs) {
                Long personId = row.getLong("personid");
                UserTaskSituaton userTaskSituaton = userTaskSituatonMap.get(personId);
                if (userTaskSituaton == null) {
                    userTaskSituaton = new UserTaskSituaton(personId);
                }
                Date receivetime = row.getDate("receivetime");
                Date completetime = row.getDate("completetime");
                BigDecimal coefficient = row.getBigDecimal("coefficient");
                // 设置接收数
                setReceiveNum(userTaskSituaton, receivetime, coefficient, currStartDate, lastStartDate, lastEndDate);
                // 设置完成数
                setDoneNum(userTaskSituaton, completetime, coefficient, currStartDate, lastStartDate, lastEndDate);
                userTaskSituatonMap.put(personId, userTaskSituaton);
            }
        }
    }

    private void queryTaskData(Map<Long, UserTaskSituaton> userTaskSituatonMap, QFilter qFilterWait, Date currStartDate, Date lastStartDate, Date lastEndDate) {
        // Pending tasks add only received weight; the ascending receivetime order does not change
        // the sums.
        try (DataSet waitingTaskDs = TaskRepository.getInstance().
                getTaskDataSet("id,coefficient,receivetime,personid", new QFilter[]{qFilterWait}, "receivetime asc")
                .select("id", "(case when coefficient = 0 then 1 else coefficient end) as coefficient", "receivetime", "personid")) {
            for (Row row : waitingTaskDs) {
                Long personId = row.getLong("personid");
                UserTaskSituaton userTaskSituaton = userTaskSituatonMap.get(personId);
                if (userTaskSituaton == null) {
                    userTaskSituaton = new UserTaskSituaton(personId);
                }
                Date receivetime = row.getDate("receivetime");
                BigDecimal coefficient = row.getBigDecimal("coefficient");
                // 设置接收数
                setReceiveNum(userTaskSituaton, receivetime, coefficient, currStartDate, lastStartDate, lastEndDate);
                userTaskSituatonMap.put(personId, userTaskSituaton);
            }
        }
    }

    private void setEfficiency(UserTaskSituaton userTaskSituaton) {
        // Efficiency is done weight divided by received weight, to two decimals, half-up; for
        // example, done 3 and received 4 gives 0.75. It is 0 when either side is 0, and it can
        // exceed 1.
        if (userTaskSituaton.getCurrReceiveNum().compareTo(BigDecimal.ZERO) == 0 ||
                userTaskSituaton.getCurrDoneNum().compareTo(BigDecimal.ZERO) == 0) {
            userTaskSituaton.setCurrEfficiency(BigDecimal.ZERO);
        } else {
            userTaskSituaton.setCurrEfficiency(userTaskSituaton.getCurrDoneNum()
                    .divide(userTaskSituaton.getCurrReceiveNum(), 2, RoundingMode.HALF_UP));
        }
        if (userTaskSituaton.getLastReceiveNum().compareTo(BigDecimal.ZERO) == 0 ||
                userTaskSituaton.getLastDoneNum().compareTo(BigDecimal.ZERO) == 0) {
            userTaskSituaton.setLastEfficiency(BigDecimal.ZERO);
        } else {
            userTaskSituaton.setLastEfficiency(userTaskSituaton.getLastDoneNum()
                    .divide(userTaskSituaton.getLastReceiveNum(), 2, RoundingMode.HALF_UP));
        }
    }


    private void setReceiveNum(UserTaskSituaton userTaskSituaton, Date receivetime, BigDecimal coefficient
            , Date currStartDate, Date lastStartDate, Date lastEndDate) {
        if (receivetime != null) {
            // A receive time at or after currStartDate counts for the current period, and a time
            // in [lastStartDate, lastEndDate) counts for the earlier period; older times and null
            // are ignored.
            if (receivetime.compareTo(currStartDate) >= 0) {
                userTaskSituaton.setCurrReceiveNum(userTaskSituaton.getCurrReceiveNum().add(coefficient));
            } else if (receivetime.compareTo(lastStartDate) >= 0 && receivetime.compareTo(lastEndDate) < 0) {
                userTaskSituaton.setLastReceiveNum(userTaskSituaton.getLastReceiveNum().add(coefficient));
            }
        }
    }

    private void setDoneNum(UserTaskSituaton userTaskSituaton, Date completetime, BigDecimal coefficient,
                            Date currStartDate, Date lastStartDate, Date lastEndDate) {
        if (completetime != null) {
            // Completions are split as receive times are: at or after currStartDate is current,
            // [lastStartDate, lastEndDate) is the earlier period, and older times are ignored.
            if (completetime.compareTo(currStartDate) >= 0) {
                userTaskSituaton.setCurrDoneNum(userTaskSituaton.getCurrDoneNum().add(coefficient));
            } else if (completetime.compareTo(lastStartDate) >= 0 && completetime.compareTo(lastEndDate) < 0) {
                userTaskSituaton.setLastDoneNum(userTaskSituaton.getLastDoneNum().add(coefficient));
            }
        }
    }
}
