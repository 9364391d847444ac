/*
 * Builds the task activity histograms over consecutive time buckets bounded by timePoints:
 * weighted received counts and weighted completed counts. Waiting tasks and completed history both
 * feed the received array by createtime, and completed history feeds the completed array by
 * completetime. Each pass walks a dataset sorted ascending on its time column while a bucket
 * cursor only moves forward, so the sort order is required for correct counts. Every dataset is
 * closed in a finally block once its pass ends.
 */
package kd.ssc.hstc.business.workbench.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.Tuple;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.repository.TaskHistoryRepository;
import kd.ssc.hstc.business.repository.TaskRepository;
import kd.ssc.hstc.business.workbench.IWbTaskActivityLevelDomainService;

/**
 * 任务活跃度领域Service实现类
 */
public class WbTaskActivityLevelDomainServiceImpl implements IWbTaskActivityLevelDomainService {

    private static class InstanceHolder {
        private static final WbTaskActivityLevelDomainServiceImpl INSTANCE = new WbTaskActivityLevelDomainServiceImpl();
    }


    public static WbTaskActivityLevelDomainServiceImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 根据已接收、已完成的任务查询条件过滤项，查询任务活跃度指标的数据
     *
     * @param qFilterWait 过滤条件-待处理（已接收）
     * @param qFilterDone 过滤条件-已处理（已完成）
     * @param timePoints  时间点列表
     * @return 任务活跃度数据（left：已接收、right：已完成）
     */
    @Override
    public Tuple<Integer[], Integer[]> queryData(QFilter qFilterWait, QFilter qFilterDone, List<Date> timePoints) {
        // n points give n-1 buckets, and bucket i collects rows up to and including
        // timePoints[i+1]. With 8:00, 9:00 and 10:00, a row at 9:00 lands in bucket 0, 9:30 in
        // bucket 1, and 10:30 ends the pass. Rows earlier than timePoints[0] also fall into bucket
        // 0, because the lower bound is never checked.
        int size = timePoints.size() - 1;
        Integer[] countHourNew = new Integer[size];
        Integer[] countHourDone = new Integer[size];

        // Zero-filling is needed because the arrays are boxed Integer; += on a null element would
        // throw on unboxing.
        Arrays.fill(countHourNew, 0);
        Arrays.fill(countHourDone, 0);

        // A coefficient of 0 is replaced by 1, so each task weighs at least one. The createtime
        // ordering matches the forward-only cursor.
        DataSet waitingTaskDs = TaskRepository.getInstance()
                .getTaskDataSet("id,coefficient,createtime", new QFilter[]{qFilterWait}, "createtime asc")
                .select(new String[]{"id", "(case when coefficient = 0 then 1 else coefficient end) as coefficient", "createtime"});

        DataSet doneTaskDsCreate = TaskHistoryRepository.getInstance()
                .getTaskHistoryDataSet("id,coefficient,createtime,completetime", new QFilter[]{qFilterDone}, "createtime asc")
                .select(new String[]{"id", "(case when coefficient = 0 then 1 else coefficient end) as coefficient", "createtime", "completetime"});

        // The copy re-sorted by completetime is taken before setCountHourNewArray iterates and
        // closes the create-ordered dataset.
        DataSet doneTaskDsComplete = null;
        if (doneTaskDsCreate != null) {
            doneTaskDsComplete = doneTaskDsCreate.copy().orderBy(new String[]{"completetime asc"});
        }

        try {
            setCountHourNewArray(countHourNew, timePoints, waitingTaskDs, doneTaskDsCreate);
        } catch (RuntimeException e) {
            // A pass that throws leaves the done datasets open, so they are closed here.
            if (doneTaskDsComplete != null) {
                doneTaskDsCreate.close();
                doneTaskDsComplete.close();
            }
            throw e;
        }

        // 根据完成时间累计各时间段的处理数量countHourDone
        if (doneTaskDsComplete != null) {
            try {
                int index = 0;
                Date endTime = timePoints.get(index + 1);
                for (Row row : doneTaskDsComplete) {
                    Date completetime = row.getDate("completetime");
                    // Skips every bucket whose end lies before this completion time; reaching size
                    // means the row is past the last point.
                    while (completetime.compareTo(endTime) > 0) {
                        index += 1;
                        if (index >= size) {
                            // 超出循环范围，跳出
                            break;
                        }
                        endTime = timePoints.get(index + 1);
                    }
                    // Rows are in ascending order, so once one is past the last point all later
                    // rows are too, and the pass stops.
                    if (index >= size) {
                        break;
                    }
                    countHourDone[index] += row.getInteger("coefficient");
                }
            } finally {
                doneTaskDsComplete.close();
            }
        }
        // left holds the received counts and right the completed counts, both of length
        // timePoints.size() - 1.
        return Tuple.create(countHourNew, countHourDone);
    }

    /**
     * 从等待中和已完成的任务中校验并加权设置countHourNewArray
     *
     * @param countHourNew  各时间段接收任务量数组
     * @param timePoints     时间点列表
     * @param waitingTaskDs  等待的队列
     * @param doneTaskDsCreate   已完成的队列
     */
    private void setCountHourNewArray(Integer[] countHourNew, List<Date> timePoints,
                                      DataSet waitingTaskDs, DataSet doneTaskDsCreate) {

        // Uses the same bucketing and cursor as queryData, so timePoints needs at least two
        // entries whenever a dataset is present.
        int size = timePoints.size() - 1;

        // Waiting tasks count only toward received, at their createtime.
        if (waitingTaskDs != null) {
            // 待处理任务按接收时间累计
            try {
                int index = 0;
                Date endTime = timePoints.get(index + 1);
                for (Row row : waitingTaskDs) {
                    Date createtime = row.getDate("createtime");
                    while (createtime.compareTo(endTime) > 0) {
                        index += 1;
                        if (index >= size) {
                            // 超出循环范围，跳出
                            break;
                        }
                        endTime = timePoints.get(index + 1);
                    }
                    if (index >= size) {
                        break;
                    }
                    countHourNew[index] += row.getInteger("coefficient");
                }
            } finally {
                waitingTaskDs.close();
            }
        }

        // Completed tasks were also received at their createtime, so received in each bucket is
        // the waiting weight plus the completed weight created there.
        if (doneTaskDsCreate != null) {
            // 已完成任务按接收时间累计到countHourNew
            try {
                int index = 0;
                Date endTime = timePoints.get(index + 1);
                for (Row row : doneTaskDsCreate) {
                    Date createtime = row.getDate("createtime");
                    while (createtime.compareTo(endTime) > 0) {
                        index += 1;
                        if (index >= size) {
                            // 超出循环范围，跳出
                            break;
                        }
                        endTime = timePoints.get(index + 1);
                    }
                    if (index >= size) {
                        break;
                    }
                    countHourNew[index] += row.getInteger("coefficient");
                }
            } finally {
                doneTaskDsCreate.close();
            }
        }
    }
}
