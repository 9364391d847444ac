/*
 * Thin wrappers that fix the application id for each app and pass the service name, method name
 * and arguments unchanged to HSTCServiceHelper. Every wrapper except the soefam one routes through
 * the hr cloud.
 */
package kd.ssc.hstc.business.servicehelper;

/**
 * 跨云调用BOS服务帮助类
 **/
public class HRServiceHelper {

    private static final String APPID_HOM = "hom";
    private static final String APPID_HLCM = "hlcm";
    private static final String APPID_HTM = "htm";
    private static final String APPID_SOEFAM = "soefam";
    private static final String APPID_HDM = "hdm";

    public static <T> T invokeHRHomService(String serviceName, String methodName, Object... paras) {
        return HSTCServiceHelper.invokeHRService(APPID_HOM, serviceName, methodName, paras);
    }

    public static <T> T invokeHRHlcmService(String serviceName, String methodName, Object... paras) {
        return HSTCServiceHelper.invokeHRService(APPID_HLCM, serviceName, methodName, paras);
    }

    public static <T> T invokeHRHtmService(String serviceName, String methodName, Object... paras) {
        return HSTCServiceHelper.invokeHRService(APPID_HTM, serviceName, methodName, paras);
    }

    public static <T> T invokeHRHdmService(String serviceName, String methodName, Object... paras) {
        return HSTCServiceHelper.invokeHRService(APPID_HDM, serviceName, methodName, paras);
    }

    /**
     * Unlike the other wrappers, this one goes through invokeSIHCService, so the call is
     * dispatched under the sihc cloud rather than hr.
     */
    public static <T> T invokeSIHCSoefamService(String serviceName, String methodName, Object... paras) {
        return HSTCServiceHelper.invokeSIHCService(APPID_SOEFAM, serviceName, methodName, paras);
    }

}
