/*
 * Names where an approval was started.
 */
package kd.ssc.hstc.common.enums;

/**
 * 审批来源
 */
public enum ApproveOriginEnum {

    /**
     * 列表审批
     */
    LIST("list");

    /**
     * String code of the origin, as getValue returns it.
     */
    private final String value;

    ApproveOriginEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
