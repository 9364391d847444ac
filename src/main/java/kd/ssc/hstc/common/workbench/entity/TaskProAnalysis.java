/*
 * Result of the task-progress card: counts of tasks to assign, in progress and done, and the share
 * of each in percent, filled by the card through the setters.
 */
package kd.ssc.hstc.common.workbench.entity;

import java.math.BigDecimal;

/**
 * 任务进展分析
 */
public class TaskProAnalysis {

    /**
     * 待分配、处理中、已完成数量
     */
    private long countWaitAssign;
    /**
     * Count of tasks in progress.
     */
    private long countWaitDeal;
    /**
     * Count of done tasks.
     */
    private long countDone;

    /**
     * 待分配、处理中、已完成占比（%）
     */
    private BigDecimal percentWaitAssign = BigDecimal.ZERO;
    /**
     * Starts at BigDecimal.ZERO like the other shares, so an empty result reads 0.
     */
    private BigDecimal percentWaitDeal = BigDecimal.ZERO;
    /**
     * Share of done tasks, in percent.
     */
    private BigDecimal percentDone = BigDecimal.ZERO;

    public long getCountWaitAssign() {
        return countWaitAssign;
    }

    public void setCountWaitAssign(long countWaitAssign) {
        this.countWaitAssign = countWaitAssign;
    }

    public long getCountWaitDeal() {
        return countWaitDeal;
    }

    public void setCountWaitDeal(long countWaitDeal) {
        this.countWaitDeal = countWaitDeal;
    }

    public long getCountDone() {
        return countDone;
    }

    public void setCountDone(long countDone) {
        this.countDone = countDone;
    }

    public BigDecimal getPercentWaitAssign() {
        return percentWaitAssign;
    }

    public void setPercentWaitAssign(BigDecimal percentWaitAssign) {
        this.percentWaitAssign = percentWaitAssign;
    }

    public BigDecimal getPercentWaitDeal() {
        return percentWaitDeal;
    }

    public void setPercentWaitDeal(BigDecimal percentWaitDeal) {
        this.percentWaitDeal = percentWaitDeal;
    }

    public BigDecimal getPercentDone() {
        return percentDone;
    }

    public void setPercentDone(BigDecimal percentDone) {
        this.percentDone = percentDone;
    }
}
