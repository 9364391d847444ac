/*
 * Checks how AppHomeService decides team-leader mode, leader home-page access and group isolation
 * for user 1. The inputs are app parameters, permission grants and user groups saved through
 * StandIn. Orgs are saved with a fisscc flag, and groups hold entry rows that pair a user with a
 * teamleader flag. Once the hstc_appparameter form id is registered with MetadataDao, parameter
 * lookups read values stored under HSTC and no longer those under SSC, so the same call can answer
 * differently before and after that step.
 */
package kd.ssc.hstc.business.task;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.permission.cache.SuperUserCache;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.ssc.hstc.StandIn;

class AppHomeServiceTest {
    /**
     * SSC and HSTC are passed as the app argument of setAppParameter and grant; the tests switch
     * between them to show which app each lookup reads.
     */
    static final String SSC = "83bfebc8000020ac", HSTC = "40A+670S4LST";
    final AppHomeService svc = AppHomeService.getInstance();

    @BeforeEach
    void setUp() {
        StandIn.reset();
        StandIn.login(1L);
    }

    static long org(String fisscc) {
        return StandIn.save("bos_org", "fisscc", fisscc).getLong("id");
    }

    /**
     * userLeader is read as (user, teamleader flag) pairs, so it needs an even length; an odd
     * count reads past the end at i + 1. Every group is saved enabled under org.
     */
    static void group(long org, Object... userLeader) {
        DynamicObject g = StandIn.save("task_usergroup", "createorg", org, "enable", true);
        for (int i = 0; i < userLeader.length; i += 2) {
            DynamicObject row = g.getDynamicObjectCollection("entryentity").addNew();
            row.set("userfield", userLeader[i]);
            row.set("teamleader", userLeader[i + 1]);
        }
    }

    @Test
    void j15TeamLeaders() {
        // With no usegrouptl value the answer is false. Setting it under SSC for org 100 makes it
        // true, and once hstc_appparameter has a form id only the value under HSTC counts.
        assertFalse(AppHomeService.isOpenTeamleader("100"));
        SystemParamServiceHelper.setAppParameter(SSC, 100L, "usegrouptl", true);
        assertTrue(AppHomeService.isOpenTeamleader("100"));
        MetadataDao.putId("hstc_appparameter", MetaCategory.Form, "fid");
        assertFalse(AppHomeService.isOpenTeamleader("100"));
        SystemParamServiceHelper.setAppParameter(HSTC, 100L, "usegrouptl", true);
        assertTrue(AppHomeService.isOpenTeamleader("100"));

        long ssc = org("1");
        assertFalse(svc.ifShowLeaderHomePage(1L));
        PermissionServiceHelper.grant(1L, "hstc", "hstc_apphomeadmin", "47150e89000000ac", ssc);
        assertTrue(svc.ifShowLeaderHomePage(1L));

        long o1 = org("1"), o2 = org("1");
        group(o1, 1L, true, 2L, false);
        group(o2, 1L, false, 2L, true);
        // user 1 leads in o1 but is only a plain member in o2, so getHRShareOrgsLeader returns
        // just o1. The first ssc org has no group, and user 3 leads none.
        assertTrue(AppHomeService.isTeamleader(Arrays.asList(o1), 1L));
        assertFalse(AppHomeService.isTeamleader(Arrays.asList(o2), 1L));
        assertEquals(Collections.singleton(o1), svc.getHRShareOrgsLeader(1L));
        assertTrue(svc.getHRShareOrgsLeader(3L).isEmpty());
    }

    @Test
    void leaderHomePageRules() {
        long ssc = org("1"), plain = org("0");
        SuperUserCache.setSuperUser(1L, true);
        assertTrue(svc.ifShowLeaderHomePage(1L));
        SuperUserCache.setSuperUser(1L, false);
        // Each of these three grants misses one part: the org's fisscc is "0", the app is HSTC
        // rather than "hstc", or the entity is hstc_other. None of them shows the page, while a
        // grant on all orgs does.
        PermissionServiceHelper.grant(1L, "hstc", "hstc_apphomeadmin", "47150e89000000ac", plain);
        PermissionServiceHelper.grant(1L, HSTC, "hstc_apphomeadmin", "47150e89000000ac", ssc);
        PermissionServiceHelper.grant(1L, "hstc", "hstc_other", "47150e89000000ac", ssc);
        assertFalse(svc.ifShowLeaderHomePage(1L));
        PermissionServiceHelper.grantAllOrgs(1L, "hstc", "hstc_apphomeadmin", "47150e89000000ac");
        assertTrue(svc.ifShowLeaderHomePage(1L));
    }

    @Test
    void j16GroupIsolation() {
        // Isolation is the reverse of team-leader mode. Org 100 (true) gives false, while 200
        // (false) and 300 (no value) give true. The string "1" at 400 also counts as on and gives
        // false.
        SystemParamServiceHelper.setAppParameter(SSC, 100L, "usegrouptl", true);
        SystemParamServiceHelper.setAppParameter(SSC, 200L, "usegrouptl", false);
        SystemParamServiceHelper.setAppParameter(SSC, 400L, "usegrouptl", "1");
        Map<Long, Boolean> exp = new HashMap<>();
        exp.put(100L, false);
        exp.put(200L, true);
        exp.put(300L, true);
        exp.put(400L, false);
        assertEquals(exp, svc.checkUserGroupIsolation(1L, Arrays.asList(100L, 200L, 300L, 400L)));
        assertEquals(Boolean.FALSE, svc.checkUserGroupIsolation(1L, 100L));
        assertEquals(Boolean.TRUE, svc.checkUserGroupIsolation(1L, 300L));
        assertTrue(svc.checkUserGroupIsolation(1L, Collections.<Long>emptyList()).isEmpty());

        MetadataDao.putId("hstc_appparameter", MetaCategory.Form, "fid");
        assertEquals(Boolean.TRUE, svc.checkUserGroupIsolation(1L, 100L));
        SystemParamServiceHelper.setAppParameter(HSTC, 300L, "usegrouptl", true);
        assertEquals(Boolean.FALSE, svc.checkUserGroupIsolation(1L, 300L));

        // A grant on hstc_apphomeadmin under HSTC, on org 999 rather than 300, turns user 1's
        // answer for 300 back to TRUE, while user 2 keeps FALSE.
        PermissionServiceHelper.grant(1L, HSTC, "hstc_apphomeadmin", "58YWIHE162IC", 999L);
        assertEquals(Boolean.TRUE, svc.checkUserGroupIsolation(1L, 300L));
        assertEquals(Boolean.FALSE, svc.checkUserGroupIsolation(2L, 300L));
    }
}
