/*
 * Tests the rebate tab of the menu against a local backend. setUp logs in and keeps the server's
 * first seeded rebate JSON record. Tests edit that record in place before opening the list, so the
 * list and the form show the edited values. A test opens the tab, taps the first row, waits for
 * RebateApplyFragment and goes through submit, which moves the clock past the click guard.
 * Submitted forms show up in the server's rebateApplications.
 */
package com.ixtalor.sdk.ui.rebate;

import static com.ixtalor.sdk.ui.menu.MenuHost.text;
import static com.ixtalor.sdk.ui.menu.MenuHost.waitText;
import static com.ixtalor.sdk.ui.msg.MsgCenterTest.openMenuTab;
import static com.ixtalor.sdk.ui.msg.MsgCenterTest.waitChild;
import static com.ixtalor.sdk.ui.msg.MsgCenterTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixtalor.sdk.TestHost;
import com.ixtalor.sdk.stub.StandInState;
import com.ixtalor.sdk.ui.common.AccountSelectorDialog;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Rebates from the menu against the stand-in, and the rebate form's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class RebateListTest {

    private TestHost host;
    private JSONObject rebate;

    @Before
    public void setUp() {
        host = TestHost.start();
        host.login();
        // This is the server's own object, so later puts change what the list and form receive.
        rebate = host.server.state().rebates.get(0);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** 返利 → list → form (prefilled record) → submit → completed dialog → list reloaded, form closed. */
    @Test
    public void applyFromListAndListReloads() throws Exception {
        fillRecord();
        RebateListFragment list = openRebateList();
        final ListView rows = waitRows(list, 1);
        // A null view at position 0 is enough to trigger the list's item listener.
        rows.performItemClick(null, 0, 0);
        RebateApplyFragment form = waitChild(list, RebateApplyFragment.class);
        // Gives the form 200 ms of looper time to load its prefilled values.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("￥30.00", text(form, "rebate_apply_recharge_amount_edit"));

        submit(form);
        RebateApplyCompletedDialog done = waitChild(form, RebateApplyCompletedDialog.class);
        TestHost.click(done, "rebate_apply_ok");
        // A status of 1 on row 0 shows the list was fetched again after the submit.
        assertTrue(TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                return ((RebateApplyList) rows.getAdapter().getItem(0)).getStatus() == 1;
            }
        }, 5000));
        assertEquals(View.GONE, TestHost.view(list, "rebate_list_container").getVisibility());
        Map<String, String> sent = host.server.state().rebateApplications.get(0);
        assertEquals("61", sent.get("bt_id"));
        assertEquals("剑仙", sent.get("role_name"));
        // The amount goes to the server as the number 30.0, not the shown text.
        assertEquals("30.0", sent.get("recharge_money"));

        // under review: a tap only tells so
        rows.performItemClick(null, 0, 0);
        TestHost.idle();
        assertEquals("申请审核中，请耐心等待", ShadowToast.getTextOfLatestToast());
    }

    /** A rejected record (status 3) is applied again with its bt_id. */
    @Test
    public void rejectedRecordIsReappliedWithBtId() throws Exception {
        fillRecord();
        // Set before the list opens so the row arrives as rejected.
        rebate.put("status", 3);
        RebateListFragment list = openRebateList();
        waitRows(list, 1).performItemClick(null, 0, 0);
        RebateApplyFragment form = waitChild(list, RebateApplyFragment.class);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        submit(form);
        waitChild(form, RebateApplyCompletedDialog.class);
        assertEquals("7", host.server.state().rebateApplications.get(0).get("bt_id"));
    }

    /** The form's checks, in order, with the seeded record (no account, role or amount yet). */
    @Test
    public void formChecksBlockSubmission() {
        RebateListFragment list = openRebateList();
        waitRows(list, 1).performItemClick(null, 0, 0);
        RebateApplyFragment form = waitChild(list, RebateApplyFragment.class);

        // The first check is the sub-account, so nothing else is reported yet.
        submit(form);
        assertEquals("请选择充值小号", ShadowToast.getTextOfLatestToast());
        // The start time picker needs a sub-account first.
        TestHost.click(form, "rebate_apply_recharge_start_time");
        assertEquals("请先选择小号!", ShadowToast.getTextOfLatestToast());

        // the account selector lists the sub-accounts; choosing one refreshes the amount (none paid)
        TestHost.click(form, "rebate_apply_game_account_selector");
        AccountSelectorDialog selector = waitChild(form, AccountSelectorDialog.class);
        // Checks the first sub-account in the selector.
        TestHost.<ListView>view(selector, "account_selector_list").setItemChecked(0, true);
        TestHost.click(selector, "account_selector_confirm");
        StandInState.SubAccount sub = host.server.state().users.get("player01").subs.get(0);
        assertEquals(sub.nickname, text(form, "rebate_apply_game_account_selector"));
        // The amount refreshes after the choice; it is 0.00 because this account has no payments.
        waitText(form, "rebate_apply_recharge_amount_edit", "￥0.00");
        assertEquals("￥0.00", text(form, "rebate_apply_recharge_amount_edit"));

        submit(form);
        assertEquals("请输入游戏内角色名称", ShadowToast.getTextOfLatestToast());
        // A name made of spaces and text passes the role name check.
        TestHost.<EditText>view(form, "rebate_apply_game_role_name_edit").setText(" 剑 仙 ");
        submit(form);
        assertEquals("请输入游戏内角色专属ID", ShadowToast.getTextOfLatestToast());
        TestHost.<EditText>view(form, "rebate_apply_game_role_id_edit").setText("R1001");
        submit(form);
        assertEquals("充值金额不能为0", ShadowToast.getTextOfLatestToast());
        // A service made only of spaces counts as not filled in.
        TestHost.<EditText>view(form, "rebate_apply_game_service_edit").setText("  ");
        submit(form);
        assertEquals("请正确填写充值所在区服", ShadowToast.getTextOfLatestToast());
        // None of the refused submits reached the server.
        assertTrue(host.server.state().rebateApplications.isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    /** The record as the server would hold it once the player's data is known. */
    private void fillRecord() throws Exception {
        // The first sub-account's uid ties the record to an account the form can show.
        String uid = host.server.state().users.get("player01").subs.get(0).uid;
        // put returns the same JSONObject, so the fields are chained onto the one record.
        rebate.put("uid", uid).put("role_name", "剑仙").put("role_id", "R1001").put("recharge_money", "30.00");
    }

    private RebateListFragment openRebateList() {
        return openMenuTab(host, "menu_tab_rebate", RebateListFragment.class);
    }

    /** Submit taps are single-click guarded (500 ms), so the clock moves on first. */
    private static void submit(RebateApplyFragment form) {
        // One second is more than the 500 ms guard, so every submit tap counts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestHost.click(form, "rebate_apply_submit");
        // The condition is never met, so this idles for 300 ms, letting the submit's check, toast
        // or request complete.
        TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                return false;
            }
        }, 300);
    }
}
