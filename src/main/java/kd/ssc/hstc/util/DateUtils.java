/*
 * Date rules of the workbench cards, worked out with Calendar in the default time zone so that
 * they hold across a month's and a year's end. Weeks start on Monday.
 */
package kd.ssc.hstc.util;

import java.util.Calendar;
import java.util.Date;

import kd.ssc.hstc.common.entity.MonthInfo;
import kd.ssc.hstc.common.entity.WeekInfo;

/**
 * Static helpers only; each call makes its own Calendar, so nothing is shared between calls.
 */
public class DateUtils {

    /**
     * A double, so the division in getDayDiff keeps the fraction until it is rounded.
     */
    private static final double MILLIS_OF_DAY = 24 * 60 * 60 * 1000;

    /**
     * 获取日期所在自然周：开始为周一 00:00，结束为周日 00:00（与截断到天的日期比较）
     */
    public static WeekInfo getWeekInfo(Date date) {
        // Works on a copy at 00:00, so the date passed in is not changed.
        Calendar cal = truncate(date);
        // DAY_OF_WEEK 中周日为 1、周一为 2，换算为距周一的天数
        int daysFromMonday = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Goes back to Monday: Sunday has DAY_OF_WEEK 1, giving (1+5)%7 = 6 days back, and Monday
        // has 2, giving 0.
        cal.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
        Date startDate = cal.getTime();
        // Six days after Monday is Sunday at 00:00.
        cal.add(Calendar.DAY_OF_MONTH, 6);
        return new WeekInfo(startDate, cal.getTime());
    }

    /**
     * 本月第一天 00:00
     */
    public static Date getFirstDayOfCurrentMonth() {
        Calendar cal = truncate(new Date());
        // Keeps the time at 00:00 and sets the day to 1.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    /**
     * 本月最后一天 00:00
     */
    public static Date getLastDayOfCurrentMonth() {
        Calendar cal = truncate(new Date());
        // getActualMaximum gives 28 to 31 for the current month, leap years included.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    /**
     * 截断到当天 00:00
     */
    public static Date truncateDate(Date date) {
        // Returns a new Date; the argument is left as it was.
        return truncate(date).getTime();
    }

    /**
     * 加减天数，保留时分秒
     */
    public static Date addDay(Date date, int days) {
        // Calendar.add carries over month and year ends, for example Jan 31 plus 1 gives Feb 1.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /**
     * 上个自然月的信息，开始日期为上月第一天 00:00
     */
    public static MonthInfo getLastMonthInfo() {
        Calendar cal = truncate(getFirstDayOfCurrentMonth());
        // In January this rolls back to December of the year before.
        cal.add(Calendar.MONTH, -1);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
        return new MonthInfo(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.getTime());
    }

    /**
     * 两个日期相差的整天数（按日历日计，不计时分秒）
     */
    public static long getDayDiff(Date startDate, Date endDate) {
        // Compares midnights, so 23:00 on Monday to 01:00 on Tuesday is 1 day; end before start
        // gives a negative count.
        long millis = truncateDate(endDate).getTime() - truncateDate(startDate).getTime();
        // 四舍五入消除夏令时造成的一小时偏差
        return Math.round(millis / MILLIS_OF_DAY);
    }

    /**
     * Uses the default time zone and locale and clears every field below the day.
     */
    private static Calendar truncate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
