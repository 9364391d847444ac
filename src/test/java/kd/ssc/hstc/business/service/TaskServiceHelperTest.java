/*
 * Tests that insertStateChangeRecord adds a task_statechange row for the task. The row carries the
 * logged-in user as operator, the passed old state and operation, the task's current state as new
 * state, and the task's message, task type, bill type and bill id. It also gets a change time,
 * plus one entry row per attachment id when ids are passed.
 */
package kd.ssc.hstc.business.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ssc.hstc.StandIn;

class TaskServiceHelperTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        StandIn.login(42L);
    }

    /**
     * Loads the state change for the job with that operation number. Asserting exactly one row
     * also shows no duplicate number was written.
     */
    static DynamicObject record(long jobId, int num) {
        DynamicObject[] r = BusinessDataServiceHelper.load("task_statechange", "id",
            new QFilter[] {new QFilter("jobid", "=", jobId), new QFilter("operationnum", "=", num)});
        assertEquals(1, r.length);
        return r[0];
    }

    @Test
    void j10InsertStateChangeRecord() {
        DynamicObject task = StandIn.save("task_task", "state", "5", "apprevalMessage", "agreed", "tasktypeid", 7L,
            "billtype", StandIn.save("task_billtype", "name", "Expense"), "billid", 777L);
        long id = task.getLong("id");
        // This task already has numbers 1 and 2, and another task has number 1. The first new
        // record is then looked up by number 3.
        StandIn.save("task_statechange", "jobid", id, "operationnum", 1);
        StandIn.save("task_statechange", "jobid", id, "operationnum", 2);
        StandIn.save("task_statechange", "jobid", id + 1, "operationnum", 1);
        TaskServiceHelper.insertStateChangeRecord(task, "2", "3", new HashSet<>(Arrays.asList(11L, 12L)));
        DynamicObject r = record(id, 3);
        // The operator 42 comes from login, new state 5 from the task, and old state 2 from the
        // argument.
        assertEquals(Arrays.asList("42", "3", "5", "2", "agreed", "7", task.getString("billtype.id"), "777"),
            Arrays.asList(r.getString("operatorid"), r.getString("operation"), r.getString("newjobstate"),
                r.getString("oldjobstate"), r.getString("message"), r.getString("tasktype"), r.getString("billtype"),
                r.getString("billid")));
        assertNotNull(r.getDate("changetime"));
        Set<Long> att = r.getDynamicObjectCollection("entry").stream().map(e -> e.getLong("attid"))
            .collect(Collectors.toSet());
        assertEquals(new HashSet<>(Arrays.asList(11L, 12L)), att);

        // The overload without attachment ids stores no message and no entry rows, even though the
        // task has one.
        TaskServiceHelper.insertStateChangeRecord(task, "5", "4");
        DynamicObject r2 = record(id, 4);
        assertEquals("4", r2.getString("operation"));
        assertNull(r2.get("message"));
        assertTrue(r2.getDynamicObjectCollection("entry").isEmpty());
    }
}
