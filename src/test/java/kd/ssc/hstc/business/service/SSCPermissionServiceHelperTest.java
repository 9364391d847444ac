/*
 * Exercises the shared permission helpers for a logged-in user 1, with one bill entity, an app
 * with id app1 and number hstc, and one permission item pi1 numbered view. The View stub records
 * each confirm as callbackId:message and each error notification as error:message. Tests can then
 * assert both the boolean returned and the prompt shown. The cancel-right checks read flags on the
 * show parameter, the parent page's parameter found through the session, and data or operation
 * rules checked against the bill's row. When the throw argument is true, a cancelled right raises
 * KDBizException instead of prompting.
 */
package kd.ssc.hstc.business.service;

import static kd.ssc.hstc.business.service.SSCPermissionServiceHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.SuperUserCache;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.ssc.hstc.StandIn;

class SSCPermissionServiceHelperTest {
    static final String BILL = "xx_bill";
    /**
     * FUNC and DATA are the prompt texts. A function prompt may carry the quoted caption in front
     * of the text.
     */
    static final String FUNC = "功能权限已变更，请重新打开页面。";
    static final String DATA = "数据权限已变更，请重新打开页面。";

    /**
     * A minimal form view: it hands back its show parameter and appends each prompt to shown in
     * call order.
     */
    static class View implements IFormView {
        final FormShowParameter p;
        final List<String> shown = new ArrayList<>();

        View(FormShowParameter p) {
            this.p = p;
        }

        public FormShowParameter getFormShowParameter() {
            return p;
        }

        public void showConfirm(String m, MessageBoxOptions o, ConfirmTypes t, ConfirmCallBackListener l) {
            // Prefixing the callback id lets assertions tell function-right prompts from
            // data-right prompts.
            shown.add(l.getCallBackId() + ":" + m);
        }

        public void showErrorNotification(String m) {
            shown.add("error:" + m);
        }
    }

    @BeforeEach
    void setUp() {
        StandIn.reset();
        StandIn.login(1L);
        MainEntityType t = new MainEntityType();
        t.setPkDbType(Types.BIGINT);
        t.setDisplayName("报销单");
        EntityMetadataCache.putDataEntityType(BILL, t);
        AppMetadataCache.putAppInfo(new AppInfo("app1", "hstc", "ssc"));
        // This item record lets item number view resolve to id pi1, and supplies the name 查看 that
        // appears in the no-permission tip.
        StandIn.save("perm_permitem", "id", "pi1", "number", "view", "name", "查看");
    }

    /**
     * Builds a bill view for xx_bill with caption 报销单, check-right app hstc, and the given
     * permission item and primary key. A null pkId gives a view with no bill key.
     */
    static View billView(Object pkId, String permItem) {
        BillShowParameter p = new BillShowParameter();
        FormConfig c = new FormConfig();
        c.setCaption("报销单");
        c.setEntityTypeId(BILL);
        p.setFormConfig(c);
        p.setCheckRightAppId("hstc");
        p.setPermissionItemId(permItem);
        p.setPkId(pkId);
        return new View(p);
    }

    @Test
    void j3PermissionItem() {
        PermissionServiceHelper.grant(1L, "hstc", BILL, "pi1", 100L);
        assertTrue(hasPermByPermItemNum(1L, "hstc", BILL, "view"));
        assertFalse(hasPermByPermItemNum(2L, "hstc", BILL, "view"));
        // The same item under a different app id is not granted, so the grant only counts under
        // the app it was given for.
        assertFalse(hasPerm(1L, "40A+670S4LST", BILL, "pi1"));
        // An item number with no permission item record raises KDBizException instead of returning
        // false.
        KDBizException e = assertThrows(KDBizException.class, () -> hasPermByPermItemNum(1L, "hstc", BILL, "nope"));
        assertEquals("“nope”权限项不存在。", e.getMessage());
        // isSuperUser takes the user from the request context, here user 1.
        assertFalse(isSuperUser());
        SuperUserCache.setSuperUser(1L, true);
        assertTrue(isSuperUser());
    }

    @Test
    void j4CancelledRights() {
        View v = billView(null, "pi1");
        // No cancel flag is set yet, so the check returns false and shows nothing.
        assertFalse(checkCancelFunctionRight(v, true, false));
        // Cancel-right value 1 marks function rights as cancelled.
        v.p.setCancelRight(1);
        assertTrue(checkCancelFunctionRight(v, true, false));
        assertTrue(checkCancelFunctionRight(v, false, false));
        // The second argument decides whether the quoted caption goes in front of the text. The
        // third argument is false, so the check prompts instead of throwing.
        assertEquals(Arrays.asList("common_function_right_changed:\"报销单\"" + FUNC,
                "common_function_right_changed:" + FUNC), v.shown);
        // With throwing on, the same caption-prefixed text is thrown and no prompt is added, so
        // shown stays at two entries.
        assertEquals("\"报销单\"" + FUNC,
                assertThrows(KDBizException.class, () -> checkCancelFunctionRight(v, true, true)).getMessage());
        assertEquals(2, v.shown.size());
    }

    @Test
    void parentCancelCarriesOverAndMarksView() {
        // The parent page is registered in the session as page0 with its data right cancelled. The
        // child reaches it through its parent page id.
        FormShowParameter parent = new FormShowParameter();
        parent.setCancelDataRight(true);
        SessionManager.getCurrent().putFormShowParameter("page0", parent);
        View v = billView(null, "pi1");
        v.p.setParentPageId("page0");
        assertTrue(checkCancelDataRight(v, false));
        // The parent's cancel flag is copied onto the child's own parameter.
        assertTrue(v.p.isCancelDataRight());
        assertEquals(Collections.singletonList("common_data_right_changed:" + DATA), v.shown);
        assertEquals(DATA, assertThrows(KDBizException.class, () -> checkCancelDataRight(v, true)).getMessage());
        assertTrue(checkCancelDataAndFunctionRight(v, true));
        // Cancelling function rights as well makes the latest prompt the function one.
        v.p.setCancelRight(1);
        assertTrue(checkCancelDataAndFunctionRight(v, false));
        assertEquals("common_function_right_changed:" + FUNC, v.shown.get(2));
        assertEquals(3, v.shown.size());
        parent.setCancelDataRight(false);
        // A new child of the parent, whose data right is no longer cancelled, has nothing
        // cancelled and gets no prompt.
        View free = billView(null, "pi1");
        free.p.setParentPageId("page0");
        assertFalse(checkCancelDataAndFunctionRight(free, true));
        assertTrue(free.shown.isEmpty());
    }

    @Test
    void billOutsideDataRuleRefused() {
        // Two saved bills: the one with status A passes the data rule set below, and the one with
        // status B does not.
        Object in = StandIn.save(BILL, "status", "A").getPkValue();
        Object out = StandIn.save(BILL, "status", "B").getPkValue();
        PermissionServiceHelper.setDataRule(1L, BILL, new QFilter("status", "=", "A"));
        assertFalse(checkCancelDataRight(billView(in, "pi1"), false));
        // A key with no saved bill is not refused.
        assertFalse(checkCancelDataRight(billView("999999", "pi1"), false));
        View v = billView(out, "pi1");
        assertTrue(checkCancelDataRight(v, false));
        assertEquals(Collections.singletonList("common_data_right_changed:" + DATA), v.shown);
        // A list view with the same entity and app is not refused by the data rule and gets no
        // prompt.
        ListShowParameter lp = new ListShowParameter();
        lp.setFormId(BILL);
        lp.setCheckRightAppId("hstc");
        View list = new View(lp);
        assertFalse(checkCancelDataRight(list, false));
        assertTrue(list.shown.isEmpty());
    }

    @Test
    void billOutsideOperationRuleRefusedWhenSwitchedOn() {
        Object out = StandIn.save(BILL, "status", "B").getPkValue();
        // Operation rules per item number: view allows only status A, and modify allows only
        // status B.
        PermissionServiceHelper.setOperationRule(BILL, "view", new QFilter("status", "=", "A"));
        PermissionServiceHelper.setOperationRule(BILL, "modify", new QFilter("status", "=", "B"));
        // While the switch property is unset, the operation rule does not refuse the status B
        // bill.
        assertFalse(checkCancelDataRight(billView(out, "pi1"), false));
        // The property is read at call time, and the finally block clears it so later tests see it
        // unset.
        System.setProperty("specialDataRuleDisable.on", "true");
        try {
            assertTrue(checkCancelDataRight(billView(out, "pi1"), false));
            // The same bill under another permission item id is not refused, so the result follows
            // the item on the view.
            assertFalse(checkCancelDataRight(billView(out, "4715a0df000000ac"), false));
        } finally {
            System.clearProperty("specialDataRuleDisable.on");
        }
    }

    @Test
    void j5PermissionPrompts() {
        // Maps operation key view to item pi1. The key save has no entry and passes without a
        // check.
        Map<String, String> items = Collections.singletonMap("view", "pi1");
        View v = billView(null, null);
        String tip = "error:无“报销单”的“查看”权限，请联系管理员。";
        assertFalse(checkRole(items, "view", v, "hstc", BILL));
        assertTrue(checkRole(items, "save", v, "hstc", BILL));
        // User 1 has no grant in this test, so both checks fail and each shows the same tip, built
        // from the display name and the item name.
        assertFalse(checkPer(v, BILL, "pi1"));
        assertEquals(Arrays.asList(tip, tip), v.shown);
        // As a super user, both checks pass and add no prompt.
        SuperUserCache.setSuperUser(1L, true);
        assertTrue(checkRole(items, "view", v, "hstc", BILL));
        assertTrue(checkPer(v, BILL, "pi1"));
        assertEquals(2, v.shown.size());
        // An empty item name gives the generic no-operation tip, which names neither the form nor
        // an item.
        assertEquals("无操作权限，请联系管理员。", getNoPermTips("报销单", ""));
    }

    @Test
    void checkPerAppFallsBackToHstc() {
        PermissionServiceHelper.grant(1L, "hstc", BILL, "pi1", 100L);
        assertTrue(checkRole(Collections.singletonMap("view", "pi1"), "view", billView(null, null), "hstc", BILL));
        View v = new View(new FormShowParameter());
        // With no app set on the view, checkPer checks under hstc and passes.
        assertTrue(checkPer(v, 1L, BILL, "pi1"));
        v.p.setAppId("other");
        // App other has no grant, so the check fails and shows one error.
        assertFalse(checkPer(v, 1L, BILL, "pi1"));
        v.p.setCheckRightAppId("hstc");
        // The check-right app id takes precedence over the app id, so the check passes again and
        // shown stays at one entry.
        assertTrue(checkPer(v, 1L, BILL, "pi1"));
        assertEquals(1, v.shown.size());
    }
}
