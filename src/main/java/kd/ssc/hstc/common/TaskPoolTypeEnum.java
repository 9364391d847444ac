package kd.ssc.hstc.common;

/**
 * 任务池类型（task_task 的 pooltype）
 */
public enum TaskPoolTypeEnum {

    // pooltype 取值为本项目约定的简单代码："1" 待分配、"2" 处理中
    TO_BE_DIS("1"),

    PROCESSING("2");

    private final String value;

    TaskPoolTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
