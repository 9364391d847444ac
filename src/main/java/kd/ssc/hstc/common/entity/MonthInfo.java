/*
 * Immutable value for one calendar month: its year, its 1-based month number and the date the
 * month starts.
 */
package kd.ssc.hstc.common.entity;

import java.util.Date;

/**
 * 自然月信息
 */
public class MonthInfo {

    /**
     * Four-digit year as Calendar gives it.
     */
    private final int year;

    /**
     * 月份，1-12
     */
    private final int monthSeqOfYear;

    /**
     * 当月第一天 00:00
     */
    private final Date startDate;

    /**
     * Nothing checks that the three values agree; DateUtils.getLastMonthInfo builds all three from
     * one Calendar.
     */
    public MonthInfo(int year, int monthSeqOfYear, Date startDate) {
        this.year = year;
        this.monthSeqOfYear = monthSeqOfYear;
        this.startDate = startDate;
    }

    public int getYear() {
        return year;
    }

    public int getMonthSeqOfYear() {
        return monthSeqOfYear;
    }

    public Date getStartDate() {
        return startDate;
    }
}
