/*
 * Dispatches calls to services of other applications by one of two routes. One is the platform's
 * business-service dispatcher, keyed by cloud and app number. The other is an ISV-qualified
 * factory prefix. The cloud wrappers fix the cloud id, and the app-id variants first look up the
 * app's number and cloud number. The three share-service entry points resolve a form number to its
 * owning app and take the ISV route when the app's stored type equals APP_TYPE_EXT, otherwise the
 * dispatcher route. On failure they retry once against the app's master app through the dispatcher
 * route.
 */
package kd.ssc.hstc.business.servicehelper;

import com.google.common.collect.Maps;

import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.ISVInfo;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.ssc.hstc.business.repository.BosDevportalBizAppRepository;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 跨云调用BOS服务帮助类
 **/
public class HSTCServiceHelper {

    private static final Log LOG = LogFactory.getLog(HSTCServiceHelper.class);

    private static final String CLOUD_HR = "hr";
    private static final String CLOUD_ODC = "odc";
    private static final String CLOUD_HRMP = "hrmp";
    private static final String CLOUD_SWC = "swc";
    private static final String CLOUD_SSC = "ssc";
    private static final String CLOUD_SIHC = "sihc";

    /**
     * Every share-service call targets this service name; only the method name and arguments
     * differ.
     */
    private static final String ISHARESERVICE = "IShareService";
    private static final String GET_BUTTON_VIEW_BY_ACTIVITY_ID = "getButtonViewByActivityId";
    /**
     * Compared with the type column read from the app record; any other value, including null when
     * no record is found, selects the dispatcher route.
     */
    private static final String APP_TYPE_EXT = "2";

    public static <T> T invokeHRService(String appId, String serviceName, String methodName, Object... paras) {
        return invokeBizService(CLOUD_HR, appId, serviceName, methodName, paras);
    }

    public static <T> T invokeSIHCService(String appId, String serviceName, String methodName, Object... paras) {
        return invokeBizService(CLOUD_SIHC, appId, serviceName, methodName, paras);
    }

    public static <T> T invokeODCService(String appId, String serviceName, String methodName, Object... paras) {
        return invokeBizService(CLOUD_ODC, appId, serviceName, methodName, paras);
    }

    public static <T> T invokeHRMPService(String appId, String serviceName, String methodName, Object... paras) {
        return invokeBizService(CLOUD_HRMP, appId, serviceName, methodName, paras);
    }

    public static <T> T invokeSWCService(String appId, String serviceName, String methodName, Object... paras) {
        return invokeBizService(CLOUD_SWC, appId, serviceName, methodName, paras);
    }

    public static <T> T invokeSSCService(String appId, String serviceName, String methodName, Object... paras) {
        return invokeBizService(CLOUD_SSC, appId, serviceName, methodName, paras);
    }

    /**
     * The result is cast unchecked to T. If it does not match the caller's expected type, the
     * ClassCastException appears at the caller's assignment, not here.
     */
    public static <T> T invokeBizService(String cloudId, String appId, String serviceName, String methodName,
        Object... paras) {
        return (T)DispatchServiceHelper.invokeBizService(cloudId, appId, serviceName, methodName, paras);
    }

    public static <T> T invokeService(String cloudNumber, String appNumber, String serviceName, String methodName,
        Object... paras) {

        LOG.info("invokeService, cloudId:{},appNumber:{},serviceName:{},methodName:{}", cloudNumber, appNumber,
            serviceName, methodName);
        // Without ISV info no factory prefix can be built, so the call fails with a KDBizException
        // naming the service and method.
        ISVInfo isvInfo = ISVServiceHelper.getISVInfo();
        if (isvInfo == null) {
            throw new KDBizException(String.format(Locale.ROOT,
                ResManager.loadKDString("%1$s. %2$s获取ISV供应商标识为空。", "HSTCServiceHelper_0",
                    "hrmp-hbp-business", new Object[0]),
                serviceName, methodName));
        }
        // The prefix is the ISV id, cloud number and app number joined by dots; for example ISV id
        // "isv1", cloud "hr" and app "hom" give "isv1.hr.hom".
        String factoryQualifiedPrefix = String.join(".", isvInfo.getId(), cloudNumber, appNumber);
        return (T)DispatchServiceHelper.invokeService(factoryQualifiedPrefix, appNumber, serviceName, methodName,
            paras);
    }

    /**
     * appId must resolve to app info; a null result would throw NullPointerException at getNumber.
     */
    public static <T> T invokeServiceWithAppId(String appId, String serviceName, String methodName, Object... paras) {
        AppInfo appInfoMaster = AppMetadataCache.getAppInfo(appId);
        // The number and cloud number are lowercased first, so an app numbered "HOM" in cloud "HR"
        // is reached as "hom" under "hr".
        String appNumber = appInfoMaster.getNumber().toLowerCase();
        String cloudNumber = appInfoMaster.getCloudNum().toLowerCase();
        LOG.info("invokeServiceWithAppId, appId:{},appNumber:{},cloudNumber:{}", appId, appNumber, cloudNumber);

        return invokeService(cloudNumber, appNumber, serviceName, methodName, paras);
    }

    /**
     * 调用业务对象执行共享业务
     */
    public static <T> T invokeBizShareService(Long activityId, String activityNumber) {
        // activityNumber is treated as a form number, and that form's runtime metadata supplies
        // the owning business app id.
        String formId = MetadataDao.getIdByNumber(activityNumber, MetaCategory.Form);
        FormMetadata formMeta = (FormMetadata)MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
        String appId = formMeta.getBizappId();

        // Only id, type and masterid are read; a missing record leaves both appType and masterId
        // null, which rules out the retry below.
        DynamicObject appInfoDy = BosDevportalBizAppRepository.getInstance().queryAppInfo(appId, "id,type,masterid");
        String appType = appInfoDy == null ? null : appInfoDy.getString("type");
        String masterId = appInfoDy == null ? null : appInfoDy.getString("masterid");
        // The map holding activityId and activityNumber is passed as the single argument to
        // getButtonViewByActivityId.
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(2);
        paramMap.put("activityId", activityId);
        paramMap.put("activityNumber", activityNumber);
        try {
            LOG.info("invokeBizShareService, appType:{}", appType);
            if (APP_TYPE_EXT.equals(appType)) {
                return invokeServiceWithAppId(appId, ISHARESERVICE, GET_BUTTON_VIEW_BY_ACTIVITY_ID, paramMap);
            } else {
                return invokeBizServiceWithAppId(appId, ISHARESERVICE, GET_BUTTON_VIEW_BY_ACTIVITY_ID, paramMap);
            }
        } catch (Exception exception) {
            // The retry runs only for an extension-type app whose masterid is non-empty and
            // differs from appId. It always uses the dispatcher route with the master id, and if
            // it also fails, that exception propagates in place of the first.
            LOG.info("invokeBizShareService,  masterId:{}", masterId);
            // 扩展应用调用异常时，使用原应用重试一次
            if (APP_TYPE_EXT.equals(appType) && ObjectUtils.isNotEmpty(masterId) && !appId.equals(masterId)) {
                return invokeBizServiceWithAppId(masterId, ISHARESERVICE, GET_BUTTON_VIEW_BY_ACTIVITY_ID, paramMap);
            }
            // Any other failure, including every failure on non-extension apps, is rethrown
            // unchanged.
            throw exception;
        }
    }

    /**
     * 调用业务对象执行共享业务
     */
    public static <T> T invokeBizOperation(String pageNumber, String pageId, String opkey,
        OperateOption operateOption) {
        // Same routing and single retry as invokeBizShareService, but the remote method is
        // invokeOperation and pageId, opkey and operateOption go as three separate arguments.
        String formId = MetadataDao.getIdByNumber(pageNumber, MetaCategory.Form);
        FormMetadata formMeta = (FormMetadata)MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
        String appId = formMeta.getBizappId();
        DynamicObject appInfoDy = BosDevportalBizAppRepository.getInstance().queryAppInfo(appId, "id,type,masterid");
        String appType = appInfoDy == null ? null : appInfoDy.getString("type");
        String masterId = appInfoDy == null ? null : appInfoDy.getString("masterid");
        try {
            LOG.info("invokeBizOperation, appType：{}", appType);
            if (APP_TYPE_EXT.equals(appType)) {
                return invokeServiceWithAppId(appId, ISHARESERVICE, "invokeOperation", pageId, opkey, operateOption);
            } else {
                return invokeBizServiceWithAppId(appId, ISHARESERVICE, "invokeOperation", pageId, opkey, operateOption);
            }
        } catch (Exception exception) {
            LOG.info("invokeBizOperation, masterId:{}", masterId);
            // 扩展应用调用异常时，使用原应用重试一次
            if (APP_TYPE_EXT.equals(appType) && ObjectUtils.isNotEmpty(masterId) && !appId.equals(masterId)) {
                return invokeBizServiceWithAppId(masterId, ISHARESERVICE, "invokeOperation", pageId, opkey,
                    operateOption);
            }
            throw exception;
        }
    }

    /**
     * 调用业务对象执行共享业务
     */
    public static <T> T invokeBizOperation(String pageNumber, String methodName, Object... paras) {
        // General form of the same routing. The caller chooses the IShareService method and its
        // arguments, which are forwarded unchanged to both the first call and the retry.
        String formId = MetadataDao.getIdByNumber(pageNumber, MetaCategory.Form);
        FormMetadata formMeta = (FormMetadata)MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
        String appId = formMeta.getBizappId();
        DynamicObject appInfoDy = BosDevportalBizAppRepository.getInstance().queryAppInfo(appId, "id,type,masterid");
        String appType = appInfoDy == null ? null : appInfoDy.getString("type");
        String masterId = appInfoDy == null ? null : appInfoDy.getString("masterid");
        try {
            LOG.info("invokeBizOperation, appType：{}", appType);
            if (APP_TYPE_EXT.equals(appType)) {
                return invokeServiceWithAppId(appId, ISHARESERVICE, methodName, paras);
            } else {
                return invokeBizServiceWithAppId(appId, ISHARESERVICE, methodName, paras);
            }
        } catch (Exception exception) {
            LOG.info("invokeBizOperation, masterId:{}", masterId);
            // 扩展应用调用异常时，使用原应用重试一次
            if (APP_TYPE_EXT.equals(appType) && ObjectUtils.isNotEmpty(masterId) && !appId.equals(masterId)) {
                return invokeBizServiceWithAppId(masterId, ISHARESERVICE, methodName, paras);
            }
            throw exception;
        }
    }

    /**
     * Resolves appId to a lowercased number and cloud number like invokeServiceWithAppId, but
     * dispatches through invokeBizService without an ISV prefix, so it needs no ISV info.
     */
    public static <T> T invokeBizServiceWithAppId(String appId, String serviceName, String methodName,
        Object... paras) {
        AppInfo appInfoMaster = AppMetadataCache.getAppInfo(appId);
        String appNumber = appInfoMaster.getNumber().toLowerCase();
        String cloudNumber = appInfoMaster.getCloudNum().toLowerCase();
        LOG.info("invokeBizServiceWithAppId, appId:{},appNumber:{},cloudNumber:{}", appId, appNumber, cloudNumber);

        return (T)DispatchServiceHelper.invokeBizService(cloudNumber, appNumber, serviceName, methodName, paras);
    }
}
