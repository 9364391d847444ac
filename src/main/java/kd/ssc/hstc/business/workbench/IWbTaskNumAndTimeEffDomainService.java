package kd.ssc.hstc.business.workbench;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.common.entity.MonthInfo;
import kd.ssc.hstc.common.entity.WeekInfo;

/**
 * 任务量及处理时效领域Service接口
 */
public interface IWbTaskNumAndTimeEffDomainService extends IWbCardCommonService {

   

    /**
     * 根据过滤条件、共享中心ID、用户、领导主页标识，管理员、待办用户ID集合，查询平均处理时效（已完成）
     *
     * @param qFilterDone 过滤条件（按自然周）
     * @param sscId               用户有权限的共享中心ID （领导主页标识为true时启用）
     * @param userId              当前任务处理人
     * @param showLeaderHomePage  领导主页标识
     * @param sysAdminAndAllRight 管理员、有全部权限标识
     * @param userGroupIdList     待办任务用户ID集合
     * @return 平均处理时效（已完成）数据
     */
    Tuple<Integer[], BigDecimal[]> queryDataWithWeek(List<WeekInfo> weekInfos, QFilter qFilterDone, Long sscId, Long userId,
            boolean showLeaderHomePage, List<Long> userGroupIdList, boolean sysAdminAndAllRight);
    
    /**
     * 根据过滤条件、共享中心ID、用户、领导主页标识，管理员、待办用户ID集合，查询平均处理时效（已完成）
     *
     * @param qFilterDone 过滤条件（按自然月）
     * @param sscId               用户有权限的共享中心ID （领导主页标识为true时启用）
     * @param userId              当前任务处理人
     * @param showLeaderHomePage  领导主页标识
     * @param sysAdminAndAllRight 管理员、有全部权限标识
     * @param userGroupIdList     待办任务用户ID集合
     * @return 平均处理时效（已完成）数据
     */
    Tuple<Integer[], BigDecimal[]> queryDataWithMonth(List<MonthInfo> monthInfos, QFilter qFilterDone, Long sscId, Long userId,
            boolean showLeaderHomePage, List<Long> userGroupIdList, boolean sysAdminAndAllRight);
    
    
}
