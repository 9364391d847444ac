/*
 * Decides whether a user is licensed for a business object or for the HR shared-service license
 * group, through the platform license helper, using one shared instance. checkLicenseByBizObj
 * finds the app that owns the object's form and passes it to the app-and-object check, which uses
 * the current request user when none is given. checkLicenseByGroup picks a group id from the
 * product version string. It then packs the outcome, with localized denial texts, into an
 * HstcLicenseCheckResult.
 */
package kd.ssc.hstc.business.service;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class HstcLicenseService {

	private static final Log LOG = LogFactory.getLog(HstcLicenseService.class);

	/**
	 * Holder idiom: the JVM initializes this nested class once, on the first getInstance call, so
	 * every caller gets the same lazily created instance.
	 */
	private static class InstanceHolder {
		private static final HstcLicenseService INSTANCE = new HstcLicenseService();
	}

	public static HstcLicenseService getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * 按业务对象检查当前用户的许可
	 *
	 * @param bizObjID 业务对象标识
	 * @return 是否有许可
	 */
	public boolean checkLicenseByBizObj(String bizObjID) {
		// 通过业务对象标识找到表单标识
		String formId = MetadataDao.getIdByNumber(bizObjID, MetaCategory.Form);
		// 通过表单标识读取运行时表单元数据，取得所属应用
		FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
		// The app id comes from the form's runtime metadata, so the license check is scoped to the
		// app that owns the form behind the business object.
		return checkLicenseByAppAndBizObj(formMeta.getBizappId(), bizObjID);
	}

	public boolean checkLicenseByAppAndBizObj(String bizAppID, String bizObjID) {
		// getOrCreate supplies a request context when none exists yet, so this overload always
		// resolves to some current user id.
		return checkLicenseByAppAndBizObj(bizAppID, bizObjID, RequestContext.getOrCreate().getCurrUserId());
	}

	public boolean checkLicenseByAppAndBizObj(String bizAppID, String bizObjID, Long userID) {
		try {
			LicenseCheckResult licenseCheckResult = LicenseServiceHelper.checkByAppAndBizObj(bizAppID, bizObjID,
					userID);
			// A null result from the helper counts as licensed. Any exception is logged and falls
			// through to false, so failures deny rather than grant.
			if (licenseCheckResult == null) {
				return true;
			}
			return licenseCheckResult.getHasLicense();
		} catch (Exception e) {
			LOG.error(e);
		}
		return false;
	}

	/**
	 * 按许可分组检查用户许可
	 * 产品版本8.0及以后，checkUserInGroup传入groupId='2272045356948894720'的值
	 * 8.0以前，checkUserInGroup传入groupId='517'的值
	 */
	public HstcLicenseCheckResult checkLicenseByGroup(Long userId) {
		long groupId = 0;
		String cancelMessage = "";
		String title = "";
		String detail = "";
		boolean hasLicense = false;
		String version = LicenseServiceHelper.getProductVersion();

		// The versions are compared as numbers, the major part first: "8.1" and "10.0" use the
		// newer group, "7.5" uses 517.
		if (compareVersion(version, "8.0") >= 0) {
			// 8.0及其以后用以下分组ID
			groupId = 2272045356948894720L;
		} else {
			// 8.0以前用以下分组ID
			groupId = 517L;
		}
		LicenseCheckResult checkResult = LicenseServiceHelper.checkUserInGroup(userId, groupId);
		// A missing result denies the license with only a diagnostic message and no title or
		// detail. The message includes the group id so the log shows which group was queried.
		if (checkResult == null) {
			cancelMessage = String.format("License Exception: userId = %s, checkResult = %s, groupId = %s", userId,
					checkResult, groupId);
			LOG.info(cancelMessage);
			return new HstcLicenseCheckResult(false, cancelMessage);
		}
		hasLicense = checkResult.getHasLicense();
		if (!hasLicense) {
			// The denial texts follow the same version split as the group id, so the prompt names
			// the group that was actually checked.
			if (compareVersion(version, "8.0") >= 0) {
				// 8.0及其以后用以下提示语
				cancelMessage = ResManager.loadKDString("没有HR共享服务分组许可，请联系管理员。", "HstcLicenseService_0", "ssc-hstc-business");
				title = ResManager.loadKDString("没有“HR共享服务分组”中“HR共享服务中心”模块许可，请联系管理员。", "HstcLicenseService_1", "ssc-hstc-business");
				detail = ResManager.loadKDString("租户未购买“HR共享服务分组”许可。", "HstcLicenseService_2", "ssc-hstc-business");
			} else {
				// 8.0以前用以下提示语
				cancelMessage = ResManager.loadKDString("没有HR核心人力分组许可，请联系管理员。", "HstcLicenseService_3", "ssc-hstc-business");
				title = ResManager.loadKDString("没有“核心人力应用分组”中“HR共享服务中心”模块许可，请联系管理员。", "HstcLicenseService_4", "ssc-hstc-business");
				detail = ResManager.loadKDString("租户未购买“核心人力应用分组”许可。", "HstcLicenseService_5", "ssc-hstc-business");
			}
			return new HstcLicenseCheckResult(false, cancelMessage, title, detail);
		}
		return new HstcLicenseCheckResult(true);
	}

	/**
	 * 按数字逐段比较版本号，主版本在先
	 */
	private static int compareVersion(String v1, String v2) {
		String[] a = v1.split("\\.");
		String[] b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return Integer.compare(x, y);
			}
		}
		return 0;
	}

	/**
	 * Immutable outcome of a group check. Fields not set by the shorter constructors stay null, so
	 * a licensed result carries no messages and a null-result denial carries no title or detail.
	 */
	public static class HstcLicenseCheckResult {
		private boolean hasLicense;
		private String cancelMessage;
		private String title;
		private String detail;

		public HstcLicenseCheckResult(boolean hasLicense) {
			super();
			this.hasLicense = hasLicense;
		}

		public HstcLicenseCheckResult(boolean hasLicense, String cancelMessage) {
			super();
			this.hasLicense = hasLicense;
			this.cancelMessage = cancelMessage;
		}

		public HstcLicenseCheckResult(boolean hasLicense, String cancelMessage, String title, String detail) {
			super();
			this.hasLicense = hasLicense;
			this.cancelMessage = cancelMessage;
			this.title = title;
			this.detail = detail;
		}

		public boolean isHasLicense() {
			return hasLicense;
		}

		public String getCancelMessage() {
			return cancelMessage;
		}

		public String getTitle() {
			return title;
		}

		public String getDetail() {
			return detail;
		}

	}
}
