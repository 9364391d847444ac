package kd.ssc.hstc.business.workbench;

import java.math.BigDecimal;

import kd.bos.dataentity.Tuple;
import kd.bos.orm.query.QFilter;

/**
 * 任务来源排行领域Service接口
 */
public interface IWbCostTimeTopDomainService extends IWbCardCommonService {

    /**
     * 根据过滤条件、领导主页标识，查询任务来源（单据类型）排行数据
     *
     * @param qFilterDone    过滤条件（已处理）
     * @param showLeaderHomePage 领导主页标识
     * @return 排行数据（KEY：单据类型名）
     */
    Tuple<String, BigDecimal>[] queryData(QFilter qFilterDone, boolean showLeaderHomePage);
}
