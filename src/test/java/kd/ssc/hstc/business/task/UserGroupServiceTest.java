/*
 * Checks UserGroupService lookups over task_usergroup records: which groups and SSC orgs a user
 * leads, which groups a user belongs to, the users listed in groups, and the groups a leader
 * reaches down a parent tree. Flat groups carry (user, teamleader) entry rows and isgroup "0".
 * Level groups carry a parent and a groupteamleader list. getUsergroupIds skips disabled groups,
 * while the leader lookups and the org overload of getGroupBosUsers still count them.
 */
package kd.ssc.hstc.business.task;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.common.collect.Sets;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ssc.hstc.StandIn;

class UserGroupServiceTest {
    final UserGroupService svc = UserGroupService.getInstance();

    @BeforeEach
    void setUp() {
        StandIn.reset();
        StandIn.login(1L);
    }

    /**
     * userLeader is read as (user, teamleader flag) pairs, so it needs an even length; the saved
     * group's id is returned.
     */
    static long group(long org, boolean enable, Object... userLeader) {
        DynamicObject g = StandIn.save("task_usergroup", "createorg", org, "enable", enable, "isgroup", "0");
        for (int i = 0; i < userLeader.length; i += 2) {
            DynamicObject row = g.getDynamicObjectCollection("entryentity").addNew();
            row.set("userfield", userLeader[i]);
            row.set("teamleader", userLeader[i + 1]);
        }
        return g.getLong("id");
    }

    /**
     * Leaders go into the groupteamleader collection as fbasedataid values. A group with isgroup
     * "0" is left out by getLevelGroupIdsForLeader, even under a led parent.
     */
    static DynamicObject level(long org, DynamicObject parent, String isgroup, Long... leaders) {
        DynamicObject g = StandIn.save("task_usergroup", "createorg", org, "parent", parent, "isgroup", isgroup);
        for (Long l : leaders) {
            g.getDynamicObjectCollection("groupteamleader").addNew().set("fbasedataid", l);
        }
        return g;
    }

    static long id(DynamicObject o) {
        return o.getLong("id");
    }

    @Test
    void j20ManageGroups() {
        long g1 = group(100L, true, 2L, false, 1L, true);
        group(100L, true, 1L, false);
        group(200L, true, 1L, false, 2L, true);
        long g4 = group(300L, false, 1L, true);
        // Only g1 at org 100 has user 1 as leader; ids are passed as strings. getManageSsc gives
        // 300 for user 1 although g4 is disabled, and gives user 2 only 200, since user 2's leader
        // flag at 100 is false.
        assertEquals(Collections.singleton(g1), UserGroupService.getManageGroup("100", "1"));
        assertTrue(UserGroupService.getManageGroup("200", "1").isEmpty());
        assertTrue(UserGroupService.isGroupLeader("1", "100"));
        assertFalse(UserGroupService.isGroupLeader("1", "200"));
        assertTrue(UserGroupService.isGroupLeader("2", "200"));
        assertEquals(Sets.newHashSet("100", "300"), UserGroupService.getManageSsc(1L));
        assertEquals(Collections.singleton("200"), UserGroupService.getManageSsc(2L));
        assertTrue(UserGroupService.getManageSsc(3L).isEmpty());
        assertEquals(Collections.singleton(g4), UserGroupService.getManageGroup("300", "1"));
    }

    @Test
    void j21Membership() {
        long g1 = group(100L, true, 1L, false, 2L, true);
        long g2 = group(100L, true, 1L, true);
        long off = group(100L, false, 1L, false, 3L, false);
        group(200L, true, 1L, false, 4L, false);
        // The disabled group off is skipped, so user 3 (only in off) and org 300 (no groups) give
        // null, not an empty list.
        assertEquals(Sets.newHashSet(g1, g2), Sets.newHashSet(UserGroupService.getUsergroupIds(100L, 1L)));
        assertEquals(Collections.singletonList(g1), UserGroupService.getUsergroupIds(100L, 2L));
        assertNull(UserGroupService.getUsergroupIds(100L, 3L));
        assertNull(UserGroupService.getUsergroupIds(300L, 1L));
        // The result has one entry per entry row, leader or not, so user 1 appears once for g1 and
        // once for g2. The org overload also counts off, which adds a third 1 and user 3.
        List<Long> users = svc.getGroupBosUsers(Sets.newHashSet(g1, g2));
        Collections.sort(users);
        assertEquals(Arrays.asList(1L, 1L, 2L), users);
        users = svc.getGroupBosUsers(100L);
        Collections.sort(users);
        assertEquals(Arrays.asList(1L, 1L, 1L, 2L, 3L), users);
        assertTrue(svc.getGroupBosUsers(Sets.newHashSet(-1L)).isEmpty());
        assertTrue(svc.getGroupBosUsers(999L).isEmpty());
        // A disabled group is still found by id, with both of its entry rows.
        DynamicObject[] found = svc.queryUserGroupById(Sets.newHashSet(off));
        assertEquals(1, found.length);
        assertEquals(off, found[0].getLong("id"));
        assertEquals(2, found[0].getDynamicObjectCollection("entryentity").size());
        assertEquals(0, svc.queryUserGroupById(Sets.newHashSet(-1L)).length);
    }

    @Test
    void j22LevelGroups() {
        DynamicObject root = level(100L, null, "1", 9L), led = level(100L, root, "1", 1L, 5L);
        DynamicObject child = level(100L, led, "1"), grand = level(100L, child, "1", 1L);
        level(100L, root, "1");
        level(100L, led, "0");
        DynamicObject other = level(200L, null, "1", 1L);
        // User 1 leads led and grand; led's subtree gives led, child and grand once each, and the
        // isgroup "0" child is left out. User 9 at root reaches all five isgroup "1" groups at org
        // 100, and user 5 reaches the three from led down.
        List<Long> got = svc.getLevelGroupIdsForLeader(100L, 1L);
        assertEquals(Sets.newHashSet(id(led), id(child), id(grand)), Sets.newHashSet(got));
        assertEquals(3, got.size());
        assertEquals(Collections.singletonList(id(other)), svc.getLevelGroupIdsForLeader(200L, 1L));
        assertEquals(5, svc.getLevelGroupIdsForLeader(100L, 9L).size());
        assertEquals(3, svc.getLevelGroupIdsForLeader(100L, 5L).size());
        assertTrue(svc.getLevelGroupIdsForLeader(100L, 7L).isEmpty());
        assertTrue(svc.getLevelGroupIdsForLeader(300L, 1L).isEmpty());
    }
}
