/* Stand-in for the platform class kd.bos.servicehelper.parameter.SystemParamServiceHelper: app parameters a caller recorded. */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {
    private static final Map<String, Map<String, Object>> PARAMS = new HashMap<>();

    private static String key(String appId, long orgId) {
        return appId + "|" + orgId;
    }

    public static void setAppParameter(String appId, long orgId, String paramKey, Object value) {
        PARAMS.computeIfAbsent(key(appId, orgId), k -> new HashMap<>()).put(paramKey, value);
    }

    public static void clear() {
        PARAMS.clear();
    }

    // the value recorded for the param's app and org, null when none
    public static Object loadAppParameterFromCache(AppParam param, String paramKey) {
        Map<String, Object> params = PARAMS.get(key(param.getAppId(), param.getOrgId()));
        return params == null ? null : params.get(paramKey);
    }

    // org id as text to that org's recorded parameters; orgs with none are left out
    public static Map<String, Map<String, Object>> loadBatchAppParameterByOrgFromCache(AppParam param,
            List<Long> orgIds) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        for (Long orgId : orgIds) {
            Map<String, Object> params = PARAMS.get(key(param.getAppId(), orgId));
            if (params != null) {
                result.put(String.valueOf(orgId), new HashMap<>(params));
            }
        }
        return result;
    }
}
