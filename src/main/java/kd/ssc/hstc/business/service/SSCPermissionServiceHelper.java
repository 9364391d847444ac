/*
 * Static helpers that check the current user's function and data permissions for forms and
 * business entities, and report denials either as an exception or as a dialog or notification on
 * the view. Function-right cancellation is read from the view's show parameter. Data rights are
 * read first from the parent page's show parameter and then re-evaluated against the platform's
 * data rules for the bill being shown. Permission-item checks resolve the user, app and item, let
 * super users through where the caller asks, and build localized "no permission" tips from entity
 * and item names.
 */
package kd.ssc.hstc.business.service;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.cache.SuperUserCache;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;
import kd.bos.utils.DbTypeConverter;
import kd.ssc.hstc.common.enums.SSCErrorInfoEnum;

public class SSCPermissionServiceHelper {
	private static Log logger = LogFactory.getLog(SSCPermissionServiceHelper.class);

	public static boolean isSuperUser() {
		// 当前用户超级管理员，所有权限都有
		long currUserId = RequestContext.get().getCurrUserId();
		// Super-user status is looked up for the user of the current request only, not for any
		// user id passed elsewhere.
		return SuperUserCache.isSuperUser(currUserId);
	}

	/**
	 * 判断是否有该权限点的权限
	 *
	 * @param userId        用户id
	 * @param appId         应用id
	 * @param entityName    业务实体名称
	 * @param permItemNum   权限点编码
	 * @return 是否有权限
	 */
	public static boolean hasPermByPermItemNum(long userId, String appId, String entityName, String permItemNum) {
		// The permission item is looked up by its number through the cache. Only its id is loaded,
		// because the actual check is done by id.
		QFilter[] permItemFilters = { new QFilter("number", "=", permItemNum) };
		DynamicObject permItemDy = BusinessDataServiceHelper.loadSingleFromCache("perm_permitem", "id", permItemFilters);
		if (permItemDy == null) {
			throw new KDBizException(ResManager.loadKDString("“%1$s”权限项不存在。",
                    "SSCPermissionServiceHelper_1", "ssc-hstc-business", new Object[]{permItemNum}));
		}
		String permItemId = permItemDy.getString("id");
		return hasPerm(userId, appId, entityName, permItemId);
	}

	/**
	 * 判断用户是否有业务实体中的某个权限点的权限
	 *
	 * @param userId        用户id
	 * @param appId         应用id
	 * @param entityName    业务实体名称
	 * @param permItemId    权限点id
	 * @return 是否有权限
	 */
	public static boolean hasPerm(long userId, String appId, String entityName, String permItemId) {
		return PermissionServiceHelper.hasSpecificPerm(userId, appId, entityName, permItemId);
	}

	/**
	 * 取消功能权限和数据权限
	 * @param iFormView
	 * @param isWithEntityName
	 * @return
	 */
	public static boolean checkCancelDataAndFunctionRight(IFormView iFormView, boolean isWithEntityName) {
		// Short-circuit: when the function right is already canceled, the data check and its
		// dialog are skipped, so the user sees one prompt at most. Both checks show dialogs
		// instead of throwing.
		return checkCancelFunctionRight(iFormView, isWithEntityName, false) || checkCancelDataRight(iFormView, false);
	}

	/**
	 * 检查功能权限
	 * @param isWithEntityName true带实体名称的提示内容，false不带实体名称的提示内容
	 */
	public static boolean checkCancelFunctionRight(IFormView iFormView, boolean isWithEntityName, boolean throwException) {
		if (iFormView != null) {
			FormShowParameter formShowParameter = iFormView.getFormShowParameter();
			// A non-zero cancel-right value on the show parameter means function rights were
			// revoked for this form.
			if (formShowParameter != null && formShowParameter.getCancelRight() != 0) {
				FormConfig config = formShowParameter.getFormConfig();
				// The caption is quoted into the message only when asked; otherwise the form name
				// placeholder is filled with an empty string.
				String formName = isWithEntityName ? "\"" + config.getCaption().toString() + "\"" : "";
				// When throwing, the dialog is never shown and the method does not return.
				if(throwException){
					throw new KDBizException(SSCErrorInfoEnum.COMMON_FUNCTION_RIGHT_CHANGED.getErrInfo(new Object[] { formName }));
				}
				iFormView.showConfirm(SSCErrorInfoEnum.COMMON_FUNCTION_RIGHT_CHANGED.getErrInfo(new Object[] { formName }),
						MessageBoxOptions.OK, ConfirmTypes.Default, new ConfirmCallBackListener(SSCErrorInfoEnum.COMMON_FUNCTION_RIGHT_CHANGED.getErrCode()));
				return true;
			}
		}
		return false;
	}

	/**
	 * 检测数据权限
	 */
	public static boolean checkCancelDataRight(IFormView iFormView, Boolean throwException) {
		if (iFormView == null) {
			return false;
		}

		// Cancellation of data rights set on the parent page carries over to this view.
		FormShowParameter parentViewParameter = SessionManager.getCurrent().getFormShowParameter(
				iFormView.getFormShowParameter().getParentPageId());
		boolean isCancelDataRight = (parentViewParameter != null) && parentViewParameter.isCancelDataRight();
		if (!isCancelDataRight) {
			// The data rules are only evaluated when the parent has not already canceled data
			// rights.
			boolean hasDataPerm = checkHasDataPerm(iFormView.getFormShowParameter());
			if (!hasDataPerm) {
				isCancelDataRight = true;
			}
		}
		if (isCancelDataRight) {
			// Setting the flag on this view's own show parameter lets pages opened from it read it
			// as their parent and treat data rights as canceled without re-checking.
			iFormView.getFormShowParameter().setCancelDataRight(true);
			if(throwException){
				throw new KDBizException(SSCErrorInfoEnum.COMMON_DATA_RIGHT_CHANGED.getErrInfo());
			}
			iFormView.showConfirm(SSCErrorInfoEnum.COMMON_DATA_RIGHT_CHANGED.getErrInfo(), MessageBoxOptions.OK,
					ConfirmTypes.Default, new ConfirmCallBackListener(SSCErrorInfoEnum.COMMON_DATA_RIGHT_CHANGED.getErrCode()));
		}
		return isCancelDataRight;

	}

	private static boolean checkHasDataPerm(FormShowParameter showParameter) {
		String entityTypeId = getEntityTypeId(showParameter);
		String permItem = showParameter.getPermissionItemId();
		String appId = showParameter.getCheckRightAppId();
		long userId = RequestContext.get().getCurrUserId();
		String bizAppId;
		// Without an explicit check-right app, the app comes from the form config's app number. If
		// that is blank, the app is found by the form number.
		if (StringUtils.isBlank(appId)) {
			FormConfig fc = FormMetadataCache.getFormConfig(entityTypeId);
			if (StringUtils.isBlank(fc.getBizAppNumber())) {
				bizAppId = BizAppServiceHelp.getAppIdByFormNum(entityTypeId);
			} else {
				bizAppId = BizAppServiceHelp.getAppIdByAppNumber(fc.getBizAppNumber());
			}
		} else {
			bizAppId = AppMetadataCache.getAppInfo(appId).getId();
		}
		Object pkId = null;
		// Only bills carry a primary key to test. Lists and other forms leave pkId null, so the
		// checks below are skipped and the method returns true.
		if (showParameter instanceof BillShowParameter) {
			BillShowParameter billParam = (BillShowParameter) showParameter;
			String entityId = billParam.getFormConfig().getEntityTypeId();
			MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
			int dbType = entityType.getPrimaryKey().getDbType();
			// The pk is converted to the database type of the entity's primary key. A pk that does
			// not name an existing record is cleared, so a new or deleted bill is not denied.
			pkId = DbTypeConverter.safeConvert(dbType, billParam.getPkId());
			if (pkId != null) {
				boolean exists = QueryServiceHelper.exists(entityTypeId, pkId);
				if (!exists) {
					pkId = null;
				}
			}
		}
		boolean hasPerm = true;
		if (pkId != null) {
			QFilter[] qfilters = { new QFilter("id", "=", pkId) };
			PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
			hasPerm = permissionService.matchDataRule(userId, bizAppId, entityTypeId, permItem, qfilters);
			if (!hasPerm) {
				return hasPerm;
			}
			// The extra operation-rule check runs only when the system property
			// "specialDataRuleDisable.on" is set to true. It defaults to false.
			boolean specialDataRuleDisable = Boolean.parseBoolean(System.getProperty("specialDataRuleDisable.on",
					"false"));
			if (specialDataRuleDisable) {
				hasPerm = matchSpecialDataRule(permItem, entityTypeId, bizAppId, pkId, permissionService);
				if (!hasPerm) {
					return hasPerm;
				}
			}
		}
		return hasPerm;
	}

	/**
	 * For lists, the entity comes from the bill form they list, or from the list's own form id
	 * when none is set. Bills and mobile forms use their form config's entity; any other form uses
	 * its form id.
	 */
	private static String getEntityTypeId(FormShowParameter showParameter) {
		String entityTypeId = null;
		if (showParameter instanceof ListShowParameter) {
			String formId = ((ListShowParameter) showParameter).getBillFormId();
			if (StringUtils.isBlank(formId)) {
				entityTypeId = showParameter.getFormId();
			} else {
				entityTypeId = FormMetadataCache.getFormConfig(formId).getEntityTypeId();
			}
		} else if ((showParameter instanceof BillShowParameter)
				|| ((showParameter instanceof MobileFormShowParameter))) {
			entityTypeId = showParameter.getFormConfig().getEntityTypeId();
		} else {
			entityTypeId = showParameter.getFormId();
		}
		return entityTypeId;
	}

	/* 校验特殊数据规则 */
	private static boolean matchSpecialDataRule(String permItem, String entityTypeId, String bizAppId, Object pkId,
			PermissionService permissionService) {
		// 校验特殊数据规则
		StringBuilder sbNotMatchTips = new StringBuilder();
		String operationKey = "view";// 默认按查看操作校验，特定权限项按修改操作校验
		// Every permission item is checked against the view operation except this one item, which
		// is checked against modify.
		if ("4715a0df000000ac".equals(permItem)) {
			operationKey = "modify";
		}
		QFilter specialDataPermFilter = permissionService.getOperationRuleFilter(bizAppId, entityTypeId, operationKey,
				sbNotMatchTips);
		// A null filter means no operation rule applies, so the record passes. Otherwise the
		// record passes only if it matches both the rule filter and its own id.
		if (specialDataPermFilter != null) {
			// 生成特殊数据规则过虑条件
			List<QFilter> allFilterList = new ArrayList<>();
			allFilterList.add(specialDataPermFilter);
			allFilterList.add(new QFilter("id", "=", pkId));
			return QueryServiceHelper.exists(entityTypeId, allFilterList.toArray(new QFilter[0]));
		}
		return true;
	}

	/**
	 * 生成无权限提示语
	 *
	 * @param modelName 模型名称
	 * @param opName    操作名称
	 * @return 无权限提示语
	 */
	public static String getNoPermTips(String modelName, String opName) {
		// Either name being empty falls back to the generic message; otherwise both names are
		// placed into the {0} and {1} slots.
		if (StringUtils.isEmpty(modelName) || StringUtils.isEmpty(opName))
			return ResManager.loadKDString("无操作权限，请联系管理员。", "SWCPermissionServiceHelper_2", "swc-hsbp-business");
		else {
			return MessageFormat.format(ResManager.loadKDString("无“{0}”的“{1}”权限，请联系管理员。",
                    "SWCPermissionServiceHelper_4", "swc-hsbp-business"), modelName, opName);
		}
	}

	/**
	 * 使用权限 checkRole，例如service中
	 *
	 * @param itemKey     key,例如create
	 * @param permItemMap itemkey 与权限点id的对应关系
	 * @return 是否有权限
	 */
	public static boolean checkRole(Map<String, String> permItemMap, String itemKey, IFormView view, String appId,
			String billName) {
		// Keys absent from the map are not checked and always pass.
		if (permItemMap.containsKey(itemKey)) {

			long userId = RequestContext.get().getCurrUserId();
			// 当前用户超级管理员，所有权限都有
			boolean superUser = SSCPermissionServiceHelper.isSuperUser();
			// The item check runs even for super users; a super user still passes whatever it
			// returns. A denial shows an error notification built from the entity caption and the
			// permission item's name.
			boolean hasPerm = SSCPermissionServiceHelper.hasPerm(userId, appId, billName,
					permItemMap.get(itemKey));
			if (!superUser && !hasPerm) {
				view.showErrorNotification(notPerError(billName, permItemMap.get(itemKey)));
				return false;
			} else {
				logger.info("checkRole.hasPermByPermItemNum");
			}
		}
		return true;
	}

	public static String notPerError(String billName, String perId) {
		// The caption comes from the entity's display name in the current locale, and the item
		// name from the cached permission item.
		String otherCaption = EntityMetadataCache.getDataEntityType(billName).getDisplayName().getLocaleValue();
		String permissionName = PermItemHelper.getPermItemNameById(perId);
		return getNoPermTips(otherCaption, permissionName);
	}

	/**
	 * 超级管理员直接有权限，否则校验当前用户的权限，无权限时提示
	 */
	public static boolean checkPer(IFormView view, String billName, String perId) {
		// Super users return true before any permission-service call or notification.
		long userId = RequestContext.get().getCurrUserId();
		// 当前用户超级管理员，所有权限都有
		boolean superUser = SSCPermissionServiceHelper.isSuperUser();
		if (superUser) {
			return true;
		}
		return checkPer(view, userId, billName, perId);
	}

	public static boolean checkPer(IFormView view, long userId, String billName, String perId) {
		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		// The app is chosen from the check-right app id, then the view's app id, and finally
		// "hstc" when both are empty.
		String bizAppId = view.getFormShowParameter().getCheckRightAppId();
		if (StringUtils.isEmpty(bizAppId))
			bizAppId = view.getFormShowParameter().getAppId();
		if (StringUtils.isEmpty(bizAppId))
			bizAppId = "hstc";
		boolean hasPer = permissionService.checkPermission(userId, bizAppId, billName, perId);
		logger.info("SSCPermissionServiceHelper.checkPer， bizAppId={},entityName={},perId={},hasPer={}", bizAppId,
				billName, perId, hasPer);
		// A denial both notifies the view and returns false, so callers only need to stop their
		// own flow.
		if (!hasPer) {
			view.showErrorNotification(notPerError(billName, perId));
			return false;
		} else {
			return true;
		}
	}
}
