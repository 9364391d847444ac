/*
 * Tests cross-cloud service routing in HSTCServiceHelper and HRServiceHelper against fakes
 * registered in DispatchServiceHelper. Each fake answers with its tag, so the returned string
 * shows which registration ran. Each app gets a form, form metadata, app info and a devportal
 * record with type and master id. Form-based share-service calls go to the ISV registration of the
 * form's app. When that fails for ext, whose type is 2 and whose master is another app, the call
 * is repeated once on the master's biz service.
 */
package kd.ssc.hstc.business.servicehelper;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.ISVInfo;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.ssc.hstc.StandIn;

class HSTCServiceHelperTest {
    static final String SH = "IShareService";

    /**
     * Fake service: counts calls, throws IllegalStateException named after its tag when fail is
     * set, and otherwise returns tag:argument.
     */
    public static class Svc {
        final String tag;
        boolean fail;
        int calls;

        Svc(String tag, boolean fail) {
            this.tag = tag;
            this.fail = fail;
        }

        public String call(Object a) {
            calls++;
            if (fail) {
                throw new IllegalStateException(tag + " down");
            }
            return tag + ":" + a;
        }

        /**
         * Both entry points fold their arguments into one string, so the route and the arguments
         * can be checked in one comparison.
         */
        public String getButtonViewByActivityId(Map<String, Object> p) {
            return call(p.get("activityId") + "/" + p.get("activityNumber"));
        }

        public String invokeOperation(String pageId, String opKey, OperateOption o) {
            return call(pageId + "/" + opKey + "/" + (o != null));
        }
    }

    @BeforeEach
    void setUp() {
        StandIn.reset();
        StandIn.login(1L);
        // ISV routes need ISV info, and reset clears it.
        ISVServiceHelper.setISVInfo(new ISVInfo("isv"));
        // ext is type 2 with master mst, mst is type 1 with no master, pln is type 1 in cloud SSC
        // with master mst, and self is type 2 but its own master.
        app("extform", "ext", "EXT", "HR", "2", "mst");
        app("mstform", "mst", "MST", "HR", "1", null);
        app("plnform", "pln", "PLN", "SSC", "1", "mst");
        app("selfform", "self", "SELF", "HR", "2", "self");
    }

    static void app(String form, String appId, String number, String cloud, String type, String master) {
        MetadataDao.putId(form, MetaCategory.Form, "f-" + form);
        MetadataDao.putMeta("f-" + form, MetaCategory.Form, new FormMetadata(appId));
        AppMetadataCache.putAppInfo(new AppInfo(appId, number, cloud));
        StandIn.save("bos_devportal_bizapp", "id", appId, "type", type, "masterid", master);
    }

    static Svc biz(String cloud, String app, String service, boolean fail) {
        Svc s = new Svc(cloud + "." + app, fail);
        DispatchServiceHelper.registerBizService(cloud, app, service, s);
        return s;
    }

    static Svc isv(String cloud, String app, String service, boolean fail) {
        Svc s = new Svc("isv." + cloud + "." + app, fail);
        // ISV fakes are registered under isv.cloud.app, the same text as their tag.
        DispatchServiceHelper.registerService("isv." + cloud + "." + app, app, service, s);
        return s;
    }

    static void is(String expected, Object actual) {
        assertEquals(expected, actual);
    }

    @Test
    void j13CrossCloudService() {
        // One biz fake is registered per route. hr/mst is included so the biz call by app id can
        // be told from the ISV call by app id.
        String[][] routes = {{"hr", "hom"}, {"sihc", "soefam"},
            {"hr", "a"}, {"sihc", "a"}, {"odc", "a"}, {"hrmp", "a"}, {"swc", "a"}, {"ssc", "a"}, {"hr", "mst"}};
        for (String[] r : routes) {
            biz(r[0], r[1], "S", false);
        }
        isv("hr", "hom", "S", false);
        isv("hr", "mst", "S", false);
        is("hr.hom:x", HRServiceHelper.invokeHRHomService("S", "call", "x"));
        is("sihc.soefam:x", HRServiceHelper.invokeSIHCSoefamService("S", "call", "x"));
        is("hr.a:x", HSTCServiceHelper.invokeHRService("a", "S", "call", "x"));
        is("sihc.a:x", HSTCServiceHelper.invokeSIHCService("a", "S", "call", "x"));
        is("odc.a:x", HSTCServiceHelper.invokeODCService("a", "S", "call", "x"));
        is("hrmp.a:x", HSTCServiceHelper.invokeHRMPService("a", "S", "call", "x"));
        is("swc.a:x", HSTCServiceHelper.invokeSWCService("a", "S", "call", "x"));
        is("ssc.a:x", HSTCServiceHelper.invokeSSCService("a", "S", "call", "x"));
        is("odc.a:x", HSTCServiceHelper.invokeBizService("odc", "a", "S", "call", "x"));
        is("isv.hr.hom:x", HSTCServiceHelper.invokeService("hr", "hom", "S", "call", "x"));
        // App id mst is resolved to cloud HR through its app info, and the call reaches the ISV
        // registration isv.hr.mst.
        is("isv.hr.mst:x", HSTCServiceHelper.invokeServiceWithAppId("mst", "S", "call", "x"));
        is("hr.mst:x", HSTCServiceHelper.invokeBizServiceWithAppId("mst", "S", "call", "x"));
        ISVServiceHelper.setISVInfo(null);
        // Without ISV info, the ISV route throws KDBizException whose message begins with the
        // service and method.
        assertEquals("S. call获取ISV供应商标识为空。", assertThrows(KDBizException.class,
            () -> HSTCServiceHelper.invokeService("hr", "hom", "S", "call", "x")).getMessage());
    }

    @Test
    void j14ShareServiceRoutes() {
        isv("hr", "ext", SH, false);
        // The form id extform leads to app ext and its ISV share service, and 5 and extform are
        // passed on.
        is("isv.hr.ext:5/extform", HSTCServiceHelper.invokeBizShareService(5L, "extform"));
        // A non-null OperateOption shows as true.
        is("isv.hr.ext:pg/save/true",
            HSTCServiceHelper.invokeBizOperation("extform", "pg", "save", new OperateOption()));
        is("isv.hr.ext:x", HSTCServiceHelper.invokeBizOperation("extform", "call", "x"));
    }

    @Test
    void extensionFailureRetriesOnceOnMasterOthersRethrow() {
        Svc ext = isv("hr", "ext", SH, true);
        Svc master = biz("hr", "mst", SH, false);
        biz("ssc", "pln", SH, true);
        isv("hr", "self", SH, true);
        // The ext call fails, and the same call is answered by master mst's biz service.
        is("hr.mst:5/extform", HSTCServiceHelper.invokeBizShareService(5L, "extform"));
        is("hr.mst:pg/save/true", HSTCServiceHelper.invokeBizOperation("extform", "pg", "save", new OperateOption()));
        is("hr.mst:x", HSTCServiceHelper.invokeBizOperation("extform", "call", "x"));
        // Each of the three calls tried ext once and mst once.
        assertEquals(3, ext.calls);
        assertEquals(3, master.calls);
        // pln is type 1 and self is its own master, so neither is retried: its own exception
        // propagates and mst is not called.
        for (String form : new String[] {"plnform", "selfform"}) {
            String down = form.equals("plnform") ? "ssc.pln down" : "isv.hr.self down";
            assertEquals(down, assertThrows(IllegalStateException.class,
                () -> HSTCServiceHelper.invokeBizShareService(5L, form)).getMessage());
            assertEquals(down, assertThrows(IllegalStateException.class,
                () -> HSTCServiceHelper.invokeBizOperation(form, "pg", "save", new OperateOption())).getMessage());
            assertEquals(down, assertThrows(IllegalStateException.class,
                () -> HSTCServiceHelper.invokeBizOperation(form, "call", "x")).getMessage());
        }
        assertEquals(3, master.calls);
        master.fail = true;
        // When the master fails too, its exception propagates after one ext attempt and one master
        // attempt.
        assertEquals("hr.mst down", assertThrows(IllegalStateException.class,
            () -> HSTCServiceHelper.invokeBizShareService(5L, "extform")).getMessage());
        assertEquals(4, ext.calls);
    }
}
