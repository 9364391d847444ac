/*
 * Bridges approval actions on shared-service tasks to operations on the originating business bill,
 * and builds display data for approval history. getOriginBillOp maps an approval operation code to
 * the source bill's operation key, using the configuration for the task bill and task type.
 * getSaveResultMap uses that key to remotely invoke the operation on the open sub page of the
 * given app. saveKDCCBillData and saveKDCCBill then rebuild the returned OperationResult.
 * transformRescan joins rescan reason names, and setPauseRecord turns pause and unpause
 * state-change rows into approval-record maps.
 */
package kd.ssc.hstc.business.service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.form.FormService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.ssc.hstc.business.repository.TaskRescanReasonRepository;
import kd.ssc.hstc.common.enums.ApproveOriginEnum;

public class TaskApproveService {
    private static final Log LOG = LogFactory.getLog(TaskApproveService.class);

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * makes that one-time construction thread-safe.
     */
    private static class InstanceHolder {
        private static final TaskApproveService INSTANCE = new TaskApproveService();
    }

    public static TaskApproveService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final String COMMON_URL = "/images/pc/emotion/default_person_82_82.png";

    /**
     * Scans the entryentitybillop rows returned for the task bill and task type. It returns the
     * srcoperation_key of the first row whose ssc_auditop equals operationType, or null when no
     * row matches or the collection is empty.
     */
    public static String getOriginBillOp(Long taskBill, Long taskType, String operationType, boolean isSave) {
        LOG.info("getOriginBillOp operationType = {} , isSave = {}", operationType, isSave);
        String operationKey = null;
        // A save request always looks up configuration code "7", ignoring the code the caller
        // passed.
        if (isSave) {
            operationType = "7";
        }
        DynamicObjectCollection billOpConfigCollection = TaskBillChildService.getInstance().query(taskBill, taskType, "entryentitybillop.ssc_auditop,entryentitybillop.srcoperation_key");
        for (DynamicObject billOpConfig : billOpConfigCollection) {
            String sscOperation = billOpConfig.getString("entryentitybillop.ssc_auditop");
            // Exact string match where the first match wins, so duplicate rows for the same code
            // resolve to the earliest one returned.
            if (sscOperation != null && sscOperation.equals(operationType)) {
                operationKey = billOpConfig.getString("entryentitybillop.srcoperation_key");
                break;
            }
        }
        return operationKey;
    }

    /**
     * 发起业务操作获取结果
     */
    @Deprecated
    public static OperationResult saveKDCCBillData(Map<String, String> map, Long taskBillId, Long taskTypeId, String operation) {
        // A null from the helper (list origin, missing page or app, or no configured operation) is
        // passed through as null, meaning no operation was run.
        Map<String, Object> resultMap = getSaveResultMap(map, taskBillId, taskTypeId, operation);
        if (resultMap == null) {
            return null;
        }
        try {
            String opResultStr = (String) resultMap.get("operationResult");
            // The remote call returns the result as a serialized string under "operationResult",
            // so it is rebuilt into an OperationResult through the ORM entity type.
            return (OperationResult) DataEntitySerializer.deSerializerFromString(opResultStr, OrmUtils.getDataEntityType(OperationResult.class));
        } catch (Exception exception) {
            LOG.error("saveKDCCBillData Error on invoking \"{}\" operation", operation, exception);
            throw new KDBizException(ResManager.loadKDString("审批调用操作报错，请检查业务单据配置。", "TaskApproveService_2", "ssc-hstc-business", new Object[0]));
        }
    }

    /**
     * 发起业务操作获取结果
     */
    public static Tuple<OperationResult, List<Object>> saveKDCCBill(Map<String, String> map, Long taskBillId, Long taskTypeId, String operation) {
        Map<String, Object> resultMap = getSaveResultMap(map, taskBillId, taskTypeId, operation);
        if (resultMap == null) {
            return null;
        }
        try {
            String opResultStr = (String) resultMap.get("operationResult");
            OperationResult opResult = (OperationResult) DataEntitySerializer.deSerializerFromString(opResultStr, OrmUtils.getDataEntityType(OperationResult.class));
            // Pairs the result with the raw "actionResult" list from the remote map through an
            // unchecked cast; the list is null if the key is absent.
            return new Tuple<OperationResult, List<Object>>(opResult, (List<Object>) resultMap.get("actionResult"));
        } catch (Exception exception) {
            LOG.error("saveKDCCBill Error on invoking \"{}\" operation", operation, exception);
            throw new KDBizException(ResManager.loadKDString("审批调用操作报错，请检查业务单据配置。", "TaskApproveService_2", "ssc-hstc-business", new Object[0]));
        }
    }

    /**
     * Guards run in order: origin, then page and app identifiers, then the configuration lookup.
     * Any missing piece returns null before a remote call is made; the operation is dispatched
     * only when all are present.
     */
    private static Map<String, Object> getSaveResultMap(Map<String, String> map, Long taskBillId, Long taskTypeId, String operation) {
        String origin = map.get("origin");
        // A missing origin is treated like a list-view approval, where no bill page is open to run
        // the operation on.
        if (origin == null || ApproveOriginEnum.LIST.getValue().equals(origin)) {
            // 列表单据审批
            return null;
        }
        String subPageId = map.get("subPageId");
        String appId = map.get("appId");
        if (StringUtils.isEmpty(subPageId) || StringUtils.isEmpty(appId)) {
            LOG.info("subPageId is null or appId is null,stop ex");
            return null;
        }
        // isSave is false here, so the caller's operation code is used as given.
        String operationKey = getOriginBillOp(taskBillId, taskTypeId, operation, false);
        if (StringUtils.isEmpty(operationKey)) {
            LOG.info("approve config is null,no ex");
            return null;
        } else {
            LOG.info("approve config is {}", operationKey);
        }
        try {
            // A single-entry variable map passes ishasright="true" to the invoked operation.
            Map<String, String> variable = new HashMap<>(1);
            variable.put("ishasright", String.valueOf(true));

            // Dispatches FormService.invokeOperationFromService in the target app with the sub
            // page id, the resolved operation key and the variables. The returned map carries
            // "operationResult" and optionally "actionResult".
            return (Map<String, Object>) DispatchServiceHelper.invokeBOSService(appId, FormService.class.getSimpleName(), "invokeOperationFromService", subPageId, operationKey, variable);
        } catch (Exception exception) {
            LOG.error("getSaveResultMap Error on invoking \"{}\" operation", operationKey, exception);
            throw new KDBizException(ResManager.loadKDString("审批调用操作报错，请检查业务单据配置。", "TaskApproveService_2", "ssc-hstc-business", new Object[0]));
        }
    }


    /**
     * Loads the rescan reasons whose id is in the list and joins their names with ';' in the order
     * returned. For example, names A, B, C give "A;B;C", and no match gives an empty string.
     */
    public String transformRescan(List<Long> withdrawalIDList) {
        QFilter idFilter = new QFilter("id", "in", withdrawalIDList);
        QFilter[] filters = {idFilter};
        DynamicObjectCollection withdrawalcols = TaskRescanReasonRepository.getInstance().getData("id,name", filters, null);
        StringBuilder withdrawalStr = new StringBuilder();
        if (withdrawalcols == null || withdrawalcols.isEmpty()) {
            return  withdrawalStr.toString();
        }
        // 获取第一个名称
        withdrawalStr.append(withdrawalcols.get(0).getString("name"));
        // 从第二个开始，用“;”分隔拼接
        for (int i = 1; i < withdrawalcols.size(); i++) {
            withdrawalStr.append(';').append(withdrawalcols.get(i).getString("name"));
        }
        return withdrawalStr.toString();
    }

    /**
     * 获取业务单的暂挂记录
     */
    public static List<Map<String, Object>> setPauseRecord(Long taskid, boolean isHist) {
        QFilter jobItem = new QFilter("jobid", "=", taskid);
        // Rows with operation "3" are labelled as pause and rows with "4" as cancel pause below;
        // all other operations are excluded by this filter.
        QFilter opItem = QFilter.of("operation = ? or operation = ?", "3", "4");
        QFilter[] filterItems = {jobItem,opItem};
        String entityName = isHist ? "task_statechangehis" : "task_statechange";
        String selectProperties = "id,jobid,newjobstate,oldjobstate,changetime,message,operation,operatorid.id,operatorid.useropenid,operatorid.name,operatorid.picturefield";
        List<Map<String, Object>> approvalRecordItems = new ArrayList<>();
        try (DataSet pauseRecordDataSet = TaskStatechangeService.getInstance().queryCollPauserecord(entityName, selectProperties, filterItems);) {
            Iterator<Row> it = pauseRecordDataSet.iterator();
            // A new formatter is created on each call; SimpleDateFormat is not thread-safe, so it
            // is not shared between calls.
            SimpleDateFormat longformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            while (it.hasNext()) {
                Row row = it.next();

                // Each state-change row becomes its own group entry with a single child, always
                // marked approved/approve.
                Map<String, Object> item = new HashMap<>();
                item.put("group", "approved");
                item.put("groupDecisionType", "approve");
                List<Map<String, Object>> childrenItems = new ArrayList<>();

                Map<String, Object> childrenItem = new HashMap<>();
                childrenItem.put("openId", row.get("operatorid.useropenid"));
                // The avatar is set only when the operator id is present; an empty avatar path
                // falls back to the default person image.
                if (row.get("operatorid.id") != null) {
                    Map<Long, String> userAvatarPath = UserServiceHelper.getUserAvatarPath(Collections.singletonList(Long.parseLong(row.get("operatorid.id").toString())), true);

                    if (kd.bos.util.StringUtils.isNotEmpty(userAvatarPath.get(row.get("operatorid.id")))) {
                        childrenItem.put("avatar", userAvatarPath.get(row.get("operatorid.id")));
                    } else {
                        childrenItem.put("avatar", COMMON_URL);
                    }
                }

                childrenItem.put("userName", row.get("operatorid.name"));
                childrenItem.put("decisionType", "approve");
                String operation = "";
                if ("3".equals(row.get("operation"))) {
                    // The "%s" placeholder is filled with an empty string, so the label starts
                    // with the colon.
                    operation = String.format(ResManager.loadKDString("%s：暂挂", "TaskApproveService_0", "ssc-hstc-business", new Object[0]), "");
                } else if ("4".equals(row.get("operation"))) {
                    operation = String.format(ResManager.loadKDString("%s：取消暂挂", "TaskApproveService_1", "ssc-hstc-business", new Object[0]), "");
                }
                childrenItem.put("resultName", operation);
                childrenItem.put("time", longformat.format(row.get("changetime")));
                childrenItem.put("message", row.get("message"));

                childrenItems.add(childrenItem);
                item.put("children", childrenItems);
                approvalRecordItems.add(item);
            }

        } catch (Exception exc) {
            LOG.error("error in queryDataSet ", exc);
        }

        return approvalRecordItems;
    }

}
