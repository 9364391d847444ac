/*
 * Tests child-page and classification lookups. queryTaskbillChildData picks, among the pages
 * linked from a bill's entry rows, the one with the given task type. The task overload takes the
 * bill and task type from the task, or, for a quality-sample task, from its source history task.
 * getAllSubIds gathers a classification id and all its descendants through parent links.
 */
package kd.ssc.hstc.business.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ssc.hstc.StandIn;

// J12 TaskbillService and J11 TaskBillClassifyService
class TaskbillServiceTest {
    long bill, pageA, pageB;

    @BeforeEach
    void setUp() {
        StandIn.reset();
        StandIn.login(1L);
        // An unlinked page of type 10 is saved first, so a result must come from the bill's links
        // and not from any page of that type.
        StandIn.save("task_taskbillchild", "tasktype", 10L);
        pageA = StandIn.save("task_taskbillchild", "tasktype", 10L).getLong("id");
        pageB = StandIn.save("task_taskbillchild", "tasktype", 20L).getLong("id");
        DynamicObject b = StandIn.save("task_taskbill");
        bill = b.getLong("id");
        b.getDynamicObjectCollection("entryentity").addNew().set("childpkid", pageA);
        b.getDynamicObjectCollection("entryentity").addNew().set("childpkid", pageB);
    }

    static long id(DynamicObject o) {
        return o.getLong("id");
    }

    @Test
    void j12QueryTaskBillChildData() {
        TaskbillService s = TaskbillService.getInstance();
        assertEquals(pageA, id(s.queryTaskbillChildData(bill, 10L, "id,tasktype")));
        assertEquals(pageB, id(s.queryTaskbillChildData(bill, 20L, "id")));
        // No linked page has type 30.
        assertNull(s.queryTaskbillChildData(bill, 30L, "id"));
        // An id that matches no bill gives null.
        assertNull(s.queryTaskbillChildData(bill + 1, 10L, "id"));
        DynamicObject task = StandIn.save("task_task", "billtype", bill, "tasktypeid", 20L);
        assertEquals(pageB, id(s.queryTaskBillChildData(task, "id")));
    }

    @Test
    void qualityTaskGoesThroughSourceHistory() {
        TaskbillService s = TaskbillService.getInstance();
        long hist = StandIn.save("task_taskhistory", "billtype", bill, "tasktypeid", 10L).getLong("id");
        // A non-zero qualitysamplelibrary makes the lookup use the source history task's type 10
        // instead of the task's own 20.
        DynamicObject quality = StandIn.save("task_task", "qualitysamplelibrary", 5L, "sourcetaskid", hist,
            "billtype", bill, "tasktypeid", 20L);
        assertEquals(pageA, id(s.queryTaskBillChildData(quality, "id")));
        quality.set("sourcetaskid", hist + 99);
        // When no history task has the source id, the result is null, with no fallback to the
        // task's own type.
        assertNull(s.queryTaskBillChildData(quality, "id"));
        quality.set("qualitysamplelibrary", 0L);
        // With the library set to 0, the task's own type 20 is used.
        assertEquals(pageB, id(s.queryTaskBillChildData(quality, "id")));
    }

    @Test
    void j11GetAllSubIds() {
        // Pairs of id and parent. Node 1's parent 0 and node 6's parent 9 match no saved node.
        long[][] nodes = {{1, 0}, {2, 1}, {3, 1}, {4, 3}, {5, 4}, {6, 9}};
        for (long[] n : nodes) {
            StandIn.save("task_billclassify", "id", n[0], "parent", n[1]);
        }
        TaskBillClassifyService s = TaskBillClassifyService.getInstance();
        // The start id is included and all depths below it: 1 reaches 2 and 3, 3 reaches 4, and 4
        // reaches 5. Node 6 is not reached.
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L, 3L, 4L, 5L)), s.getAllSubIds(1L));
        assertEquals(new HashSet<>(Arrays.asList(3L, 4L, 5L)), s.getAllSubIds(3L));
        // A leaf yields only itself.
        assertEquals(new HashSet<>(Arrays.asList(2L)), s.getAllSubIds(2L));
    }
}
