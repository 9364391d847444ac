/*
 * Decides whether a report's main query entity should get ORM mapping for task data sync, and
 * resolves the main query entity behind a list form. isWhiteMainQuery is the plain negation of
 * isBlankMainQuery. isBlankMainQuery treats an entity as excluded when its number is empty, when
 * it is listed in BLANK_MAINQUERY, when it shares a table alias with a listed entity, or when a
 * metadata lookup fails. getMainEntityFormId delegates to getQueryEntity, which goes from list
 * metadata to BillList, then to the form id, then to entity metadata, and returns null at the
 * first step that yields nothing.
 */
package kd.ssc.hstc.business.taskdatasync.util;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;

/**
 * 任务ORM映射逻辑
 */
public class BizTaskEntityUtil {


    /**
     * Shared by isBlankMainQuery for its debug trace of the resolved table and route key and for
     * logging lookup failures.
     */
    private static final Log LOGGER = LogFactory.getLog(BizTaskEntityUtil.class);

    // 不需要进行ORM映射的任务表和任务历史表
    private static final Set<String> BLANK_MAINQUERY = Sets.newHashSet("task_task","task_taskhistory");


    /**
     *  ORM映射白名单，检查报表上mainQuery的entityName是否需要进行ORM映射
     * @param targetEntityNumber mainQuery的entityName
     * @return true 表示不属于黑名单，需要映射；false 表示配置在黑名单，无需映射
     */
    public static boolean isWhiteMainQuery(String targetEntityNumber) {

        // Every case that isBlankMainQuery excludes, including a failed metadata lookup, comes
        // back here as false, so callers skip mapping.
        return !isBlankMainQuery(targetEntityNumber);
    }

    /**
     * ORM映射黑名单，检查报表上mainQuery的entityName是否需要进行ORM映射
     * @param targetEntityNumber mainQuery的entityName
     * @return true 表示配置在黑名单，无需映射；false 表示不属于黑名单，需要映射
     */
    public static boolean isBlankMainQuery(String targetEntityNumber) {
        if(StringUtils.isEmpty(targetEntityNumber)){

            // A null or empty number is excluded outright rather than passed to the metadata
            // cache.
            return true;
        }
        // A direct hit on the listed numbers returns before any metadata is loaded.
        if(BLANK_MAINQUERY.contains(targetEntityNumber)){

            return true;
        }

        try {
            // Any failure from this lookup or the ones below is caught at the end and makes the
            // method return true.
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(targetEntityNumber);

            //表名
            String tableName = dataEntityType.getAlias();
            //获取数据库标识
            String dbRouteKey = dataEntityType.getDBRouteKey();
            if(LOGGER.isDebugEnabled()){
                LOGGER.debug("ssctasksyncdata isBlankMainQuery. targetEntityNumber:{}, tableName:{}, dbRouteKey:{}",
                        targetEntityNumber, tableName, dbRouteKey);
            }

            // 与黑名单实体使用同一张表的也属于黑名单
            for (String blankMainQueryEntityNumber : BLANK_MAINQUERY) {
                // Each listed entity's metadata is loaded on every call, and the comparison is on
                // alias. So an entity whose alias equals the alias of task_task is excluded even
                // though its number differs.
                MainEntityType blankMainQueryEntity = EntityMetadataCache
                        .getDataEntityType(blankMainQueryEntityNumber);
                if(StringUtils.equals(tableName, blankMainQueryEntity.getAlias())){

                    return true;
                }
            }

        } catch (Exception e) {
            // An unresolvable entity is logged with its stack trace and counted as excluded
            // instead of propagating the exception.
            LOGGER.error(e.getMessage(), e);
            return true;
        }
        // Reached only when the number is non-empty, not listed, resolved without error, and its
        // table differs from every listed entity's table.
        return false;
    }


    /**
     * 根据主实体id获取这个实体的主实体的表单id
     * @param entityName EntityMeta或者DyanmicMeta的name
     * @return FormId
     */
    public static String getMainEntityFormId(String entityName){
        QueryEntity queryEntity = getQueryEntity(entityName);
        // No resolvable query entity means no form id; callers must handle null.
        if (queryEntity == null) {
            return null;
        }
        return  queryEntity.getEntityName();
    }

    /**
     * 获取主实体查询的实体
     * @param entityName 实体id
     * @return QueryEntity
     */
    public static QueryEntity getQueryEntity(String entityName){
        // 获取列表，获取MainQuery的id
        String queryEntityName = null;
        // List metadata keys its controls by simple class name; the BillList entry holds the
        // control as a JSON string.
        Map<String, Object> meta = FormMetadataCache.getListMeta(entityName);
        if((meta != null) && meta.containsKey(BillList.class.getSimpleName())) {
            String strBillList = (String)meta.get(BillList.class.getSimpleName());
            // The parsed BillList's entity id is the number of the list's main query entity, which
            // may be empty.
            BillList list = (BillList)ControlTypes.fromJsonString(strBillList);
            queryEntityName = list.getEntityId();
        }
        if(StringUtils.isEmpty(queryEntityName)){
            return null;
        }

        // 获取主实体MainQuery的表单id
        String queryFormId = MetadataDao.getIdByNumber(queryEntityName,  MetaCategory.Form);
        if(StringUtils.isEmpty(queryFormId)){
            return null;
        }
        // 获取MainQuery的Entity
        EntityMetadata entityMeta = (EntityMetadata)MetadataDao.readMeta(queryFormId, MetaCategory.Entity);
        if(entityMeta == null){
            return null;
        }
        // The cast throws ClassCastException if the root entity of the read metadata is not a
        // QueryEntity.
        return (QueryEntity)entityMeta.getRootEntity();
    }
}
