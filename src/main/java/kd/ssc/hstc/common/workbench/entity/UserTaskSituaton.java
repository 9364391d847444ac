/*
 * Per-person figures for two periods, the current and the last: received amount, done amount and
 * completion rate, all as BigDecimal. The person is fixed at construction and the six figures are
 * set by the caller, so nothing here derives one figure from another.
 */
package kd.ssc.hstc.common.workbench.entity;

import java.math.BigDecimal;

/**
 * 用户任务情况（本期与上期的接收数、完成数、完成率，按任务系数加权）
 */
public class UserTaskSituaton {

    /**
     * Set once at construction and never changed.
     */
    private final Long personId;

    /**
     * Each figure starts at BigDecimal.ZERO, so a period with no tasks reads zero, not null.
     */
    private BigDecimal currReceiveNum = BigDecimal.ZERO;
    private BigDecimal lastReceiveNum = BigDecimal.ZERO;
    private BigDecimal currDoneNum = BigDecimal.ZERO;
    private BigDecimal lastDoneNum = BigDecimal.ZERO;
    /**
     * Completion rate of the current period; it is only stored here and is not worked out from the
     * other figures.
     */
    private BigDecimal currEfficiency = BigDecimal.ZERO;
    private BigDecimal lastEfficiency = BigDecimal.ZERO;

    /**
     * The figures stay zero until the setters are called.
     */
    public UserTaskSituaton(Long personId) {
        this.personId = personId;
    }

    public Long getPersonId() {
        return personId;
    }

    public BigDecimal getCurrReceiveNum() {
        return currReceiveNum;
    }

    public void setCurrReceiveNum(BigDecimal currReceiveNum) {
        this.currReceiveNum = currReceiveNum;
    }

    public BigDecimal getLastReceiveNum() {
        return lastReceiveNum;
    }

    public void setLastReceiveNum(BigDecimal lastReceiveNum) {
        this.lastReceiveNum = lastReceiveNum;
    }

    public BigDecimal getCurrDoneNum() {
        return currDoneNum;
    }

    public void setCurrDoneNum(BigDecimal currDoneNum) {
        this.currDoneNum = currDoneNum;
    }

    public BigDecimal getLastDoneNum() {
        return lastDoneNum;
    }

    public void setLastDoneNum(BigDecimal lastDoneNum) {
        this.lastDoneNum = lastDoneNum;
    }

    public BigDecimal getCurrEfficiency() {
        return currEfficiency;
    }

    public void setCurrEfficiency(BigDecimal currEfficiency) {
        this.currEfficiency = currEfficiency;
    }

    public BigDecimal getLastEfficiency() {
        return lastEfficiency;
    }

    public void setLastEfficiency(BigDecimal lastEfficiency) {
        this.lastEfficiency = lastEfficiency;
    }
}
