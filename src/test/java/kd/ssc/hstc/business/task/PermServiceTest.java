/*
 * Checks PermService's expansion of roles to orgs, its admin-role rule under team-leader mode, its
 * app-parameter readers and the SSC orgs a user can reach, plus ShareAuthService.getHRShare. Orgs
 * are saved as parent/child trees with a fisscc flag, and roles as perm_userrole rows. Team-leader
 * mode is turned on per org through the usegrouptl parameter under SSC.
 */
package kd.ssc.hstc.business.task;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.cache.SuperUserCache;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.ssc.hstc.StandIn;

class PermServiceTest {
    static final String SSC = "83bfebc8000020ac", HSTC = "40A+670S4LST", ITEM = "47150e89000000ac";
    final PermService svc = PermService.getInstance();

    @BeforeEach
    void setUp() {
        StandIn.reset();
        StandIn.login(1L);
    }

    static DynamicObject org(DynamicObject parent, String fisscc) {
        return StandIn.save("bos_org", "parent", parent, "fisscc", fisscc);
    }

    /**
     * Turning usegrouptl on for an org is what makes isAdminRole require a covering role for it.
     */
    static void tl(DynamicObject... orgs) {
        for (DynamicObject o : orgs) {
            SystemParamServiceHelper.setAppParameter(SSC, o.getLong("id"), "usegrouptl", true);
        }
    }

    static HashSet<Long> ids(DynamicObject... orgs) {
        HashSet<Long> s = new HashSet<>();
        for (DynamicObject o : orgs) {
            s.add(o.getLong("id"));
        }
        return s;
    }

    @Test
    void j17AdminRole() {
        DynamicObject top = org(null, "1"), sub = org(top, "1"), subsub = org(sub, "1"), other = org(null, "1");
        org(other, "1");
        // User 1 holds r1 on top with sub-orgs and r2 on other without them. User 2's r1 on other
        // must not show up in user 1's results.
        StandIn.save("perm_userrole", "user", 1L, "role", "r1", "org", top, "includesuborg", true);
        StandIn.save("perm_userrole", "user", 1L, "role", "r2", "org", other, "includesuborg", false);
        StandIn.save("perm_userrole", "user", 2L, "role", "r1", "org", other, "includesuborg", false);
        tl(sub, other);
        // includesuborg reaches two levels down, giving top, sub and subsub. Adding r2 adds other
        // but not its child, since that row has includesuborg false.
        assertEquals(ids(top, sub, subsub), PermService.getOrgByUserAndRole(1L, "r1"));
        assertEquals(ids(top, sub, subsub, other), PermService.getOrgByUserAndRole(1L, "r1", "r2"));
        assertTrue(PermService.getOrgByUserAndRole(1L, "r3").isEmpty());
        // other is in team-leader mode and not covered by r1, while sub is both. The pair passes
        // although other alone fails, so one covered org in the list is enough here.
        assertTrue(PermService.isAdminRole(Arrays.asList(other.getLong("id"), sub.getLong("id")), 1L, "r1"));
        assertFalse(PermService.isAdminRole(Arrays.asList(other.getLong("id")), 1L, "r1"));
        assertTrue(svc.isAdminRole(sub.getString("id"), 1L, "r1"));
        assertFalse(svc.isAdminRole(other.getString("id"), 1L, "r1"));
    }

    @Test
    void adminRoleWithoutTeamLeadersOrAsSuperUser() {
        DynamicObject o = org(null, "1");
        String id = o.getString("id");
        // Without team-leader mode the org passes with no role at all; once tl(o) turns the mode
        // on, the same call fails.
        assertTrue(PermService.isAdminRole(Collections.singletonList(o.getLong("id")), 1L, "r1"));
        assertTrue(svc.isAdminRole(id, 1L, "r1"));
        tl(o);
        assertFalse(svc.isAdminRole(id, 1L, "r1"));
        SuperUserCache.setSuperUser(1L, true);
        assertTrue(PermService.isAdminRole(Collections.singletonList(o.getLong("id")), 1L, "r1"));
        assertTrue(svc.isAdminRole(id, 1L, "r1"));
        // Even for a super user, an empty or null org list, a null org id or a call with no role
        // names gives false. The casts pick the Collection and String overloads for null.
        assertFalse(PermService.isAdminRole(Collections.<Long>emptyList(), 1L, "r1"));
        assertFalse(PermService.isAdminRole((Collection<Long>) null, 1L, "r1"));
        assertFalse(PermService.isAdminRole(Collections.singletonList(o.getLong("id")), 1L));
        assertFalse(svc.isAdminRole((String) null, 1L, "r1"));
        assertFalse(svc.isAdminRole(id, 1L));
    }

    @Test
    void j18AppParams() {
        SystemParamServiceHelper.setAppParameter(SSC, 100L, "k", true);
        SystemParamServiceHelper.setAppParameter(HSTC, 200L, "k", "0");
        SystemParamServiceHelper.setAppParameter(HSTC, 300L, "k", "");
        SystemParamServiceHelper.setAppParameter(HSTC, 400L, "other", 1);
        // getBooleanParam reads SSC only: 100 gives the stored true, while 200 and 300 have
        // nothing under SSC and return the passed default. getBooleanParamHstc reads HSTC only, so
        // 200 gives false from "0" and 100 falls back to the default.
        assertTrue(PermService.getBooleanParam("k", 100L, false));
        assertTrue(PermService.getBooleanParam("k", 200L, true));
        assertFalse(PermService.getBooleanParam("k", 300L, false));
        assertFalse(svc.getBooleanParamHstc("k", 200L, true));
        assertTrue(svc.getBooleanParamHstc("k", 100L, true));
        assertFalse(svc.getBooleanParamHstc("k", 100L, false));

        Map<Long, Object> exp = new HashMap<>();
        exp.put(100L, "d");
        exp.put(200L, "0");
        exp.put(300L, "d");
        exp.put(400L, "d");
        exp.put(500L, "d");
        // 400 holds only the key other and 500 holds nothing, so both get the default "d", and
        // 300's stored value is replaced by "d" too. 200 keeps its stored string "0". Under SSC
        // only 100 has a value.
        assertEquals(exp, svc.queryBatchAppParamHstc("k", Arrays.asList(100L, 200L, 300L, 400L, 500L), "d"));
        exp.put(100L, true);
        exp.put(200L, "d");
        assertEquals(exp, svc.queryBatchAppParam(SSC, "k", Arrays.asList(100L, 200L, 300L, 400L, 500L), "d"));
        assertTrue(svc.queryBatchAppParam(SSC, "k", Collections.<Long>emptyList(), "d").isEmpty());
        assertTrue(svc.queryBatchAppParamHstc("k", null, "d").isEmpty());
    }

    @Test
    void j19PermSSC() {
        DynamicObject plain = org(null, "0"), a = org(plain, "1"), b = org(null, "1");
        // plain has fisscc "0" and its child a has fisscc "1". The grant on plain yields only a,
        // and the grant on b is for entity x, so b stays out until a grant covers all orgs.
        assertTrue(PermService.getAllPermSSC(1L, "hstc", "e").isEmpty());
        PermissionServiceHelper.grant(1L, "hstc", "e", ITEM, plain.getLong("id"));
        PermissionServiceHelper.grant(1L, "hstc", "x", ITEM, b.getLong("id"));
        assertEquals(Collections.singletonList(a.getLong("id")), PermService.getAllPermSSC(1L, "hstc", "e"));
        assertEquals(ids(a), new HashSet<>(ShareAuthService.getInstance().getHRShare("e", "hstc")));
        PermissionServiceHelper.grantAllOrgs(1L, "hstc", "e", ITEM);
        assertEquals(ids(a, b), new HashSet<>(PermService.getAllPermSSC(1L, "hstc", "e")));
        // A super user gets every fisscc "1" org, even for an app named other.
        SuperUserCache.setSuperUser(2L, true);
        assertEquals(ids(a, b), new HashSet<>(PermService.getAllPermSSC(2L, "other", "e")));
    }
}
