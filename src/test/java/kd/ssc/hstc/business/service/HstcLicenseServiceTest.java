package kd.ssc.hstc.business.service;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.ssc.hstc.StandIn;
import kd.ssc.hstc.business.service.HstcLicenseService.HstcLicenseCheckResult;

class HstcLicenseServiceTest {
    private final HstcLicenseService svc = HstcLicenseService.getInstance();

    @BeforeEach
    void setUp() {
        StandIn.reset();
        StandIn.login(1L);
    }

    @Test
    void j1LicenceByBizObj() {
        // Gives xx_bill the form metadata id f1, and gives f1 metadata belonging to app1, which
        // the by-object checks look up.
        MetadataDao.putId("xx_bill", MetaCategory.Form, "f1");
        MetadataDao.putMeta("f1", MetaCategory.Form, new FormMetadata("app1"));
        assertFalse(svc.checkLicenseByBizObj("xx_bill"));
        assertFalse(svc.checkLicenseByAppAndBizObj("app1", "xx_bill"));
        assertFalse(svc.checkLicenseByAppAndBizObj("app1", "xx_bill", 1L));
    }

    @Test
    void j2LicenceByGroup() {
        LicenseServiceHelper.setProductVersion("8.0");
        HstcLicenseCheckResult r = svc.checkLicenseByGroup(1L);
        assertFalse(r.isHasLicense());
        assertEquals("没有HR共享服务分组许可，请联系管理员。", r.getCancelMessage());
        assertEquals("没有“HR共享服务分组”中“HR共享服务中心”模块许可，请联系管理员。", r.getTitle());
        assertEquals("租户未购买“HR共享服务分组”许可。", r.getDetail());
        // 10.0 is included because a plain string comparison orders it before 8.0, yet it must
        // still get the newer wording.
        for (String v : new String[] {"8.1", "10.0"}) {
            LicenseServiceHelper.setProductVersion(v);
            assertEquals("没有HR共享服务分组许可，请联系管理员。", svc.checkLicenseByGroup(1L).getCancelMessage());
        }
    }

    @Test
    void groupTextsBefore80() {
        LicenseServiceHelper.setProductVersion("7.5");
        HstcLicenseCheckResult r = svc.checkLicenseByGroup(1L);
        assertFalse(r.isHasLicense());
        assertEquals("没有HR核心人力分组许可，请联系管理员。", r.getCancelMessage());
        assertEquals("没有“核心人力应用分组”中“HR共享服务中心”模块许可，请联系管理员。", r.getTitle());
        assertEquals("租户未购买“核心人力应用分组”许可。", r.getDetail());
    }
}
