/*
 * Result of the overdue-ratio card: counts of overdue, due-soon and on-time tasks and the share of
 * each in percent. Nothing here computes the values; the card fills them through the setters, and
 * the example reads them back with the getters.
 */
package kd.ssc.hstc.common.workbench.entity;

import java.math.BigDecimal;

/**
 * 任务逾期率
 */
public class TaskOverdueRatio {

    /**
     * 已逾期、即将逾期、未逾期数量
     */
    private int countOvered;
    /**
     * Count of tasks that are due soon.
     */
    private int countToOver;
    /**
     * Count of tasks not overdue.
     */
    private int countNoOver;

    /**
     * 已逾期、即将逾期、未逾期占比（%）
     */
    private BigDecimal percentOvered = BigDecimal.ZERO;
    /**
     * Percentages start at BigDecimal.ZERO, so a result with no tasks prints 0, not null.
     */
    private BigDecimal percentToOver = BigDecimal.ZERO;
    /**
     * Share of the on-time tasks, in percent.
     */
    private BigDecimal percentNoOver = BigDecimal.ZERO;

    public int getCountOvered() {
        return countOvered;
    }

    public void setCountOvered(int countOvered) {
        this.countOvered = countOvered;
    }

    public int getCountToOver() {
        return countToOver;
    }

    public void setCountToOver(int countToOver) {
        this.countToOver = countToOver;
    }

    public int getCountNoOver() {
        return countNoOver;
    }

    public void setCountNoOver(int countNoOver) {
        this.countNoOver = countNoOver;
    }

    public BigDecimal getPercentOvered() {
        return percentOvered;
    }

    public void setPercentOvered(BigDecimal percentOvered) {
        this.percentOvered = percentOvered;
    }

    public BigDecimal getPercentToOver() {
        return percentToOver;
    }

    public void setPercentToOver(BigDecimal percentToOver) {
        this.percentToOver = percentToOver;
    }

    public BigDecimal getPercentNoOver() {
        return percentNoOver;
    }

    public void setPercentNoOver(BigDecimal percentNoOver) {
        this.percentNoOver = percentNoOver;
    }
}
