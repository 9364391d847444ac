/*
 * Singleton card service that hands task-source ranking by bill type straight to TaskService,
 * passing the done filter and the leader flag unchanged.
 */
package kd.ssc.hstc.business.workbench.impl;

import java.math.BigDecimal;

import kd.bos.dataentity.Tuple;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.workbench.IWbCostTimeTopDomainService;

/**
 * 任务来源排行领域Service实现类
 */
public class WbCostTimeTopDomainServiceImpl implements IWbCostTimeTopDomainService {

    /**
     * The holder class defers creating the single instance until the first getInstance call, and
     * class initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final WbCostTimeTopDomainServiceImpl INSTANCE = new WbCostTimeTopDomainServiceImpl();
    }


    public static WbCostTimeTopDomainServiceImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 根据过滤条件、领导主页标识，查询任务来源（单据类型）排行数据
     *
     * @param qFilterDone    过滤条件（已处理）
     * @param showLeaderHomePage 领导主页标识
     * @return 排行数据（KEY：单据类型名）
     */
    @Override
    public Tuple<String, BigDecimal>[] queryData(QFilter qFilterDone, boolean showLeaderHomePage) {
        // No post-processing is done here, so the array's order and content are exactly what
        // TaskService returns.
        return TaskService.getInstance().queryCostTimeByBillType(qFilterDone, showLeaderHomePage);
    }
}
