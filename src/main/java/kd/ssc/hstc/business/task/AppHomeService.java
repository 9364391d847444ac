/*
 * Answers home-page and team-leader questions for shared-service orgs: whether group team leaders
 * are enabled per org, whether a user may see the leader home page, whether a user leads any
 * group, and whether group isolation applies per org. Parameter reads go through PermService. On
 * every call, ifQueryAppParamFromHstc picks which application's parameters to read, based on
 * whether the hstc_appparameter form exists in metadata. The class is a lazily created singleton,
 * though several methods are static and need no instance.
 */
package kd.ssc.hstc.business.task;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.ssc.hstc.util.ObjectUtils;

public class AppHomeService {

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialisation makes that creation happen once across threads.
     */
    private static class InstanceHolder {
        private static final AppHomeService INSTANCE = new AppHomeService();
    }

    public static AppHomeService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final Log LOG = LogFactory.getLog(AppHomeService.class);


    /**
     * 用户作为分组领导所在的共享组织
     */
    public Set<Long> getHRShareOrgsLeader(long userId) {
        Set<Long> allShareOrgSet = new HashSet<>();
        for (String sscId : UserGroupService.getManageSsc(userId)) {
            allShareOrgSet.add(Long.valueOf(sscId));
        }
        return allShareOrgSet;
    }

    /**
     * @Description: 是否开启了分组TL
     * @param ：@param orgId
     * @return:
     */
    public static boolean isOpenTeamleader(String orgId){
        // orgId must be a numeric string, since Long.parseLong throws NumberFormatException
        // otherwise; both branches default to false when the parameter is absent.
        if (AppHomeService.ifQueryAppParamFromHstc()) {
            return PermService.getInstance().getBooleanParamHstc("usegrouptl",Long.parseLong(orgId),false);
        }else{
            return PermService.getBooleanParam("usegrouptl",Long.parseLong(orgId),false);
        }
    }

    /**
     * 判断当前用户是否有权限看到最新的主页
     * true:是有权限看到的，同时可以看阶段分组配置
     */
    public boolean ifShowLeaderHomePage(long userId){
        // 系统管理员有权限
        boolean isSuperUser = PermissionServiceHelper.isSuperUser(userId);
        if (isSuperUser){
            return true;
        }
        // Non-super users pass when the share-org set for hstc_apphomeadmin in hstc is non-empty.
        Set<Long> shareOrgIds = ShareAuthService.getInstance().getHRShare("hstc_apphomeadmin", "hstc");
        if (shareOrgIds.size() > 0){
            return true;
        }
        return false;
    }

    /**
     * @Description ：@param orgIds
     * @Description ：@param userId
     * @Description 判断用户在组织下是否有TL权限
     * @return ：boolean
     */
    public static boolean isTeamleader(Collection<Long> orgIds,Long userId){
        QFilter qFilter = new QFilter("createorg","in",orgIds);
        qFilter.and("entryentity.userfield","=",userId);
        qFilter.and("entryentity.teamleader","=",Boolean.TRUE);
        // Only the existence of a matching group matters, so just id and name are loaded.
        DynamicObject[] usergrouprows = BusinessDataServiceHelper.load(
                "task_usergroup", "id,name",
                new QFilter[] {qFilter});
        if (null != usergrouprows &&(usergrouprows.length != 0)){
            return true;
        }
        return false;
    }

    /**
     * 校验共享组织下分组隔离是否开启
     * true：关闭隔离功能（取消隔离）
     * false： 不允许通过分组隔离（有隔离）
     * @param userId
     * @param orgIds
     * @return
     */
    public Map<Long,Boolean> checkUserGroupIsolation(Long userId,
                                              List<Long> orgIds) {
        // One permission check covers every org: when it passes, every org maps to TRUE (no
        // isolation) whatever its parameter says.
        boolean checkPermission = PermissionServiceHelper.checkPermission(userId, "40A+670S4LST", "hstc_apphomeadmin", "58YWIHE162IC");
        Map<Long, Object> paramValues;
        if (ifQueryAppParamFromHstc()){
            paramValues = PermService.getInstance().queryBatchAppParamHstc("usegrouptl", orgIds, false);
        }else {
            paramValues = PermService.getInstance().queryBatchAppParam("83bfebc8000020ac", "usegrouptl", orgIds, false);
        }
        // Without that permission, an org whose usegrouptl is set maps to FALSE; e.g. orgs [1, 2]
        // with values {1: true, 2: false} give {1: FALSE, 2: TRUE}. Orgs missing from paramValues
        // are absent from the result.
        Map<Long, Boolean> result = new HashMap<>(paramValues.size());
        for (Map.Entry<Long, Object> entry : paramValues.entrySet()) {
            if (!checkPermission &&
                    ObjectUtils.getBooleanValOfObject(entry.getValue())) {
                result.put(entry.getKey(), Boolean.FALSE);
            } else {
                result.put(entry.getKey(), Boolean.TRUE);
            }
        }
        return result;

    }

    private static boolean ifQueryAppParamFromHstc(){
        // A non-empty form id sends parameter reads to the hstc application id instead of the
        // other app id; the id is logged on every call.
        String formId = MetadataDao.getIdByNumber("hstc_appparameter", MetaCategory.Form);
        LOG.info("formId:{}", formId);
        if (ObjectUtils.isNotEmpty(formId)){
            return true;
        }
        return false;
    }

    public Boolean checkUserGroupIsolation(Long userId, Long orgId){
        Map<Long, Boolean> result = this.checkUserGroupIsolation(userId, Lists.newArrayList(orgId));
        // Returns null when the batch lookup yields no entry for orgId, e.g. when the platform
        // returns no parameter map.
        return result.get(orgId);
    }

}
