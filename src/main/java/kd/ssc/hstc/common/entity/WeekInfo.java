/*
 * Immutable pair of dates bounding one calendar week.
 */
package kd.ssc.hstc.common.entity;

import java.util.Date;

/**
 * 自然周信息（周一 00:00 至周日 00:00）
 */
public class WeekInfo {

    /**
     * Monday at 00:00.
     */
    private final Date startDate;

    /**
     * Sunday at 00:00, not the end of that day.
     */
    private final Date endDate;

    public WeekInfo(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
