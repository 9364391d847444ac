/*
 * Error texts of the shared-service center shown when a page's rights were cancelled. getErrInfo
 * gives the localized text filled with the args, and getErrCode the code that the confirm dialog
 * uses as its callback id.
 */
package kd.ssc.hstc.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum SSCErrorInfoEnum {

    /**
     * 功能权限已取消，%1$s 为带引号的表单名（可为空）
     */
    COMMON_FUNCTION_RIGHT_CHANGED("common_function_right_changed", "%1$s功能权限已变更，请重新打开页面。", "SSCErrorInfoEnum_0"),

    /**
     * 数据权限已取消
     */
    COMMON_DATA_RIGHT_CHANGED("common_data_right_changed", "数据权限已变更，请重新打开页面。", "SSCErrorInfoEnum_1");

    private final String errCode;
    private final String errInfo;
    private final String resKey;

    SSCErrorInfoEnum(String errCode, String errInfo, String resKey) {
        this.errCode = errCode;
        this.errInfo = errInfo;
        this.resKey = resKey;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrInfo(Object... args) {
        return ResManager.loadKDString(errInfo, resKey, "ssc-hstc-business", args);
    }
}
