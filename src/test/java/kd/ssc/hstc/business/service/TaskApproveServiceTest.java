/*
 * Tests the task approval helpers against one task bill whose entry rows point at page configs.
 * Each page config has rows mapping an audit code to a source operation key. getOriginBillOp
 * resolves bill, task type and code to that key. saveKDCCBill and saveKDCCBillData resolve the
 * same key and pass it to invokeOperationFromService on the FormService registered for the params'
 * appId. They parse its JSON operationResult and turn a thrown error or unreadable JSON into
 * KDBizException. The tests also cover joining rescan reason names and building the pause and
 * resume record list from state changes.
 */
package kd.ssc.hstc.business.service;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ssc.hstc.StandIn;

class TaskApproveServiceTest {
    /**
     * Every wrapped save failure carries this message.
     */
    static final String ERR = "审批调用操作报错，请检查业务单据配置。";
    long bill;

    /**
     * Fake FormService: records the last page id, operation key and variables, and counts calls.
     * It throws fail when fail is set; otherwise it returns result as the operationResult JSON,
     * plus one action result a1.
     */
    public static class FormSvc {
        String pageId, opKey, result = "{\"success\":true,\"message\":\"done\"}";
        Map<?, ?> vars;
        int calls;
        RuntimeException fail;

        public Map<String, Object> invokeOperationFromService(String pageId, String opKey, Map<?, ?> vars) {
            calls++;
            this.pageId = pageId;
            this.opKey = opKey;
            this.vars = vars;
            if (fail != null) {
                throw fail;
            }
            Map<String, Object> m = new HashMap<>();
            m.put("operationResult", result);
            m.put("actionResult", Arrays.<Object>asList("a1"));
            return m;
        }
    }

    @BeforeEach
    void setUp() {
        StandIn.reset();
        StandIn.login(1L);
        // This page is linked ahead of page 10. A lookup that took the first linked page would
        // therefore answer otheraudit for task type 10.
        DynamicObject other = page(99L, "1", "otheraudit");
        // Code 1 has two rows, audit and then audit2, and lookups return the first one.
        DynamicObject p = page(10L, "1", "audit", "2", "reject", "1", "audit2", "7", "save");
        DynamicObject b = StandIn.save("task_taskbill");
        bill = b.getLong("id");
        b.getDynamicObjectCollection("entryentity").addNew().set("childpkid", other.getLong("id"));
        b.getDynamicObjectCollection("entryentity").addNew().set("childpkid", p.getLong("id"));
        // Task type 20's page is saved but not linked from the bill, so lookups for type 20 give
        // null.
        page(20L, "1", "notlisted");
    }

    static DynamicObject page(long taskType, String... codeKeys) {
        DynamicObject p = StandIn.save("task_taskbillchild", "tasktype", taskType);
        for (int i = 0; i < codeKeys.length; i += 2) {
            DynamicObject r = p.getDynamicObjectCollection("entryentitybillop").addNew();
            r.set("ssc_auditop", codeKeys[i]);
            r.set("srcoperation_key", codeKeys[i + 1]);
        }
        return p;
    }

    static Map<String, String> params(String origin, String subPageId, String appId) {
        Map<String, String> m = new HashMap<>();
        m.put("origin", origin);
        m.put("subPageId", subPageId);
        m.put("appId", appId);
        return m;
    }

    @Test
    void j6GetOriginBillOp() {
        assertEquals("audit", TaskApproveService.getOriginBillOp(bill, 10L, "1", false));
        // With the boolean set, code 1 resolves to save, the key on the row coded 7.
        assertEquals("save", TaskApproveService.getOriginBillOp(bill, 10L, "1", true));
        assertEquals("otheraudit", TaskApproveService.getOriginBillOp(bill, 99L, "1", false));
        // Code 5 has no row on page 10.
        assertNull(TaskApproveService.getOriginBillOp(bill, 10L, "5", false));
        assertNull(TaskApproveService.getOriginBillOp(bill, 20L, "1", false));
        // An id that matches no bill also gives null.
        assertNull(TaskApproveService.getOriginBillOp(bill + 1, 10L, "1", false));
    }

    @Test
    void j7SaveKDCCBill() {
        FormSvc svc = new FormSvc();
        // The service is registered under bizapp, the appId the params carry.
        DispatchServiceHelper.registerBOSService("bizapp", "FormService", svc);
        Tuple<OperationResult, List<Object>> t =
            TaskApproveService.saveKDCCBill(params("bill", "page1", "bizapp"), bill, 10L, "2");
        assertTrue(t.item1.isSuccess());
        assertEquals("done", t.item1.getMessage());
        assertEquals(Arrays.asList("a1"), t.item2);
        assertEquals("page1", svc.pageId);
        assertEquals("reject", svc.opKey);
        assertEquals(Collections.singletonMap("ishasright", "true"), svc.vars);
        // A false success flag gives a failed OperationResult carrying the message.
        // saveKDCCBillData returns only that result.
        svc.result = "{\"success\":false,\"message\":\"no\"}";
        OperationResult r = TaskApproveService.saveKDCCBillData(params("bill", "page2", "bizapp"), bill, 10L, "1");
        assertFalse(r.isSuccess());
        assertEquals("no", r.getMessage());
        assertEquals("audit", svc.opKey);
        assertEquals(2, svc.calls);
    }

    @Test
    void saveWithoutOpenPageOrConfigGivesNullWithoutCall() {
        FormSvc svc = new FormSvc();
        DispatchServiceHelper.registerBOSService("bizapp", "FormService", svc);
        // The cases are origin list, null origin, no subPageId and an empty appId. Each gives null
        // from both methods.
        List<Map<String, String>> cases = Arrays.asList(params("list", "p", "bizapp"), params(null, "p", "bizapp"),
            params("bill", null, "bizapp"), params("bill", "p", ""));
        for (Map<String, String> m : cases) {
            assertNull(TaskApproveService.saveKDCCBill(m, bill, 10L, "1"));
            assertNull(TaskApproveService.saveKDCCBillData(m, bill, 10L, "1"));
        }
        // A missing operation config, code 5 or the unlinked type 20, also gives null, and the
        // service is never called.
        assertNull(TaskApproveService.saveKDCCBill(params("bill", "p", "bizapp"), bill, 10L, "5"));
        assertNull(TaskApproveService.saveKDCCBillData(params("bill", "p", "bizapp"), bill, 20L, "1"));
        assertEquals(0, svc.calls);
    }

    @Test
    void saveFailuresBecomeKDBizException() {
        FormSvc svc = new FormSvc();
        // The remote exception type is not passed through; both methods throw KDBizException with
        // ERR.
        svc.fail = new IllegalStateException("remote down");
        DispatchServiceHelper.registerBOSService("bizapp", "FormService", svc);
        Map<String, String> m = params("bill", "p", "bizapp");
        assertEquals(ERR, assertThrows(KDBizException.class,
            () -> TaskApproveService.saveKDCCBill(m, bill, 10L, "1")).getMessage());
        assertEquals(ERR, assertThrows(KDBizException.class,
            () -> TaskApproveService.saveKDCCBillData(m, bill, 10L, "1")).getMessage());
        svc.fail = null;
        // Unparseable operationResult JSON is wrapped the same way.
        svc.result = "[broken";
        assertEquals(ERR, assertThrows(KDBizException.class,
            () -> TaskApproveService.saveKDCCBillData(m, bill, 10L, "1")).getMessage());
    }

    @Test
    void j8TransformRescan() {
        long a = StandIn.save("task_rescanreason", "name", "Blurred").getLong("id");
        // This reason is not asked for, so it must not appear in the result.
        StandIn.save("task_rescanreason", "name", "Other");
        long c = StandIn.save("task_rescanreason", "name", "Missing page").getLong("id");
        TaskApproveService s = TaskApproveService.getInstance();
        // The names are joined with ; in the order of the ids given.
        assertEquals("Blurred;Missing page", s.transformRescan(Arrays.asList(a, c)));
        assertEquals("Missing page", s.transformRescan(Collections.singletonList(c)));
        // An id with no reason gives an empty string, not null.
        assertEquals("", s.transformRescan(Collections.singletonList(-1L)));
    }

    @Test
    void j9SetPauseRecord() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Li has a picture. Wu has none, so Wu gets the default avatar path.
        DynamicObject u1 = StandIn.save("bos_user", "name", "Li", "useropenid", "o1", "picturefield", "/me.png");
        DynamicObject u2 = StandIn.save("bos_user", "name", "Wu", "useropenid", "o2");
        Date t1 = f.parse("2024-03-01 09:00:00"), t2 = f.parse("2024-03-02 10:30:00");
        // Job 100 gets operations 4, 3 and 1 in live changes, job 101 gets one pause, and job 100
        // gets one pause in history.
        change("task_statechange", 100L, "4", t2, "go on", u2);
        change("task_statechange", 100L, "3", t1, "wait", u1);
        change("task_statechange", 100L, "1", t1, "x", u1);
        change("task_statechange", 101L, "3", t1, "x", u1);
        change("task_statechangehis", 100L, "3", t2, "old", u2);
        // For job 100, operations 3 (pause) and 4 (resume) are kept, while operation 1 and job 101
        // are left out. The pause is listed first because its change time is earlier, even though
        // it was saved after the resume.
        List<Map<String, Object>> live = TaskApproveService.setPauseRecord(100L, false);
        assertEquals(2, live.size());
        assertEquals("approved", live.get(0).get("group"));
        assertEquals("approve", live.get(0).get("groupDecisionType"));
        assertChild(live.get(0), "：暂挂", "Li", "o1", "/me.png", "2024-03-01 09:00:00", "wait");
        assertChild(live.get(1), "：取消暂挂", "Wu", "o2", "/images/pc/emotion/default_person_82_82.png",
            "2024-03-02 10:30:00", "go on");
        // With history true, only task_statechangehis is read, giving Wu's single older pause.
        List<Map<String, Object>> hist = TaskApproveService.setPauseRecord(100L, true);
        assertEquals(1, hist.size());
        assertChild(hist.get(0), "：暂挂", "Wu", "o2", "/images/pc/emotion/default_person_82_82.png",
            "2024-03-02 10:30:00", "old");
    }

    static void change(String entity, long job, String op, Date time, String msg, DynamicObject user) {
        // operatorid holds the user record, from which the name, open id and picture are read.
        StandIn.save(entity, "jobid", job, "operation", op, "changetime", time, "message", msg, "operatorid", user);
    }

    @SuppressWarnings("unchecked")
    static void assertChild(Map<String, Object> item, String result, String name, String openId, String avatar,
        String time, String msg) {
        // Each item must hold exactly one child node.
        List<Map<String, Object>> children = (List<Map<String, Object>>) item.get("children");
        assertEquals(1, children.size());
        Map<String, Object> c = children.get(0);
        // The child fields are compared as one list, ending with decision type approve.
        assertEquals(Arrays.asList(result, name, openId, avatar, time, msg, "approve"),
            Arrays.asList(c.get("resultName"), c.get("userName"), c.get("openId"), c.get("avatar"), c.get("time"),
                c.get("message"), c.get("decisionType")));
    }
}
