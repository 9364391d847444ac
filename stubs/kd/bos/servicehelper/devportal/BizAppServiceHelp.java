/* Stand-in for the platform class kd.bos.servicehelper.devportal.BizAppServiceHelp: app ids from recorded metadata. */
package kd.bos.servicehelper.devportal;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;

public class BizAppServiceHelp {
    // the app of the form's runtime metadata (MetadataDao), null when not recorded
    public static String getAppIdByFormNum(String formNum) {
        String formId = MetadataDao.getIdByNumber(formNum, MetaCategory.Form);
        Object meta = formId == null ? null : MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
        return meta instanceof FormMetadata ? ((FormMetadata) meta).getBizappId() : null;
    }

    // the id of the app info recorded in AppMetadataCache, null when not recorded
    public static String getAppIdByAppNumber(String appNumber) {
        AppInfo info = AppMetadataCache.getAppInfo(appNumber);
        return info == null ? null : info.getId();
    }
}
