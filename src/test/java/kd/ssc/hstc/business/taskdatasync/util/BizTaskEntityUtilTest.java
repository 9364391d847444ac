/*
 * Checks two things in BizTaskEntityUtil. The first is how it sorts entities by the table alias of
 * their registered type. The second is its walk from a list form's BillList JSON to the query
 * entity behind it. Types are registered with only an alias, and the two task entities are
 * registered before each test.
 */
package kd.ssc.hstc.business.taskdatasync.util;

import static kd.ssc.hstc.business.taskdatasync.util.BizTaskEntityUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormMetadataCache;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;
import kd.ssc.hstc.StandIn;

class BizTaskEntityUtilTest {

    @BeforeEach
    void setUp() {
        StandIn.reset();
        StandIn.login(1L);
        entity("task_task", "t_ssc_task");
        entity("task_taskhistory", "t_ssc_taskhistory");
    }

    static void entity(String number, String table) {
        MainEntityType t = new MainEntityType();
        t.setAlias(table);
        EntityMetadataCache.putDataEntityType(number, t);
    }

    /**
     * BillList is stored as a JSON string whose entityId names the query form.
     */
    static void listMeta(String listId, String billListJson) {
        FormMetadataCache.putListMeta(listId, Collections.<String, Object>singletonMap("BillList", billListJson));
    }

    @Test
    void j23OrmMappingList() {
        entity("xx_bill", "t_xx_bill");
        entity("xx_taskview", "t_ssc_taskhistory");
        assertTrue(isWhiteMainQuery("xx_bill"));
        assertFalse(isBlankMainQuery("xx_bill"));
        // null, empty, unregistered names and any entity whose alias is one of the task tables,
        // such as xx_taskview, count as blank and never as white.
        for (String n : new String[]{null, "", "task_task", "task_taskhistory", "xx_taskview", "xx_unknown"}) {
            assertTrue(isBlankMainQuery(n), n);
            assertFalse(isWhiteMainQuery(n), n);
        }
    }

    @Test
    void j24MainQueryEntityOfList() {
        // The lookup goes from the list meta to the BillList entityId xx_query, then to form id
        // q1, then to q1's entity metadata, and finally to the QueryEntity's name xx_bill.
        listMeta("xx_list", "{\"entityId\":\"xx_query\"}");
        MetadataDao.putId("xx_query", MetaCategory.Form, "q1");
        MetadataDao.putMeta("q1", MetaCategory.Entity, new EntityMetadata(new QueryEntity("xx_bill")));
        assertEquals("xx_bill", getQueryEntity("xx_list").getEntityName());
        assertEquals("xx_bill", getMainEntityFormId("xx_list"));
    }

    @Test
    void nullAtEachMissingStep() {
        // Each step adds one more link. Until q1's entity metadata exists, both lookups return
        // null rather than throwing.
        assertNull(getMainEntityFormId("xx_list"));
        FormMetadataCache.putListMeta("xx_list", Collections.<String, Object>singletonMap("Other", "{}"));
        assertNull(getQueryEntity("xx_list"));
        listMeta("xx_list", "{}");
        assertNull(getQueryEntity("xx_list"));
        listMeta("xx_list", "{\"entityId\":\"xx_query\"}");
        assertNull(getQueryEntity("xx_list"));
        MetadataDao.putId("xx_query", MetaCategory.Form, "q1");
        assertNull(getQueryEntity("xx_list"));
        assertNull(getMainEntityFormId("xx_list"));
    }
}
