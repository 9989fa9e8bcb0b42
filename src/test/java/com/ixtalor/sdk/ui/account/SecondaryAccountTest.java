/*
 * Drives the sub-account screens of the account centre under Robolectric. Each test logs player01
 * in through MenuHost, opens the menu, taps the manage entry and waits for the list fragment to
 * hold two rows. Taps and typed text go through TestHost and MenuHost by resource id name.
 * Assertions read both the bound list rows and menu.user.subs, the server-side record that the
 * requests change. Rows are bound again through the adapter on every read, so each check sees the
 * data after the latest reload. The switch result is registered on XTSDKApi and captured in a
 * one-element array that a wait condition polls.
 */
package com.ixtalor.sdk.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.TestHost;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.stub.StandInState;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.menu.MenuFragment;
import com.ixtalor.sdk.ui.menu.MenuHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Sub-accounts from the account centre: list, add, modify, default, delete, switch. */
@RunWith(RobolectricTestRunner.class)
public class SecondaryAccountTest {
    /**
     * Created in open() and stopped in tearDown. Its user field is the server record of player01,
     * which the tests both read and change.
     */
    private MenuHost menu;
    /**
     * The sub-account ListView of the current list fragment. row() and waitRows() read it, so
     * open() must run before them.
     */
    private ListView list;

    @After
    public void tearDown() {
        // Null when a test failed before open() assigned it, and then there is nothing to stop.
        if (menu != null) menu.stop();
    }

    /**
     * Returns the list fragment once it shows two rows. Later steps rely on that starting count:
     * the added sub-account becomes index 2, and the default one is listed first.
     */
    private SecondaryAccountListFragment open() {
        menu = MenuHost.login("player01");
        AccountFragment account = menu.openMenu();
        TestHost.click(account, "xt_rl_trumpet_manage");
        SecondaryAccountListFragment fragment = menu.waitFor(SecondaryAccountListFragment.class);
        list = TestHost.view(fragment, "secondary_account_list_view");
        // The fragment can be on screen before its rows arrive, so the wait is on the row count
        // and not just on the fragment.
        waitRows(2);
        return fragment;
    }

    /**
     * Native graphics mode gives TextViews a real measured layout, so getEllipsisCount reports
     * actual truncation.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addModifyDefaultDeleteAndSwitch() {
        SecondaryAccountListFragment fragment = open();
        // each name shows whole on the 320dp screen
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(id("xt_tv_nickname"));
            // An ellipsis count of zero on the first line means the nickname was not cut. The
            // nickname itself is the assert message, so a failure names the row.
            assertEquals(name.getText().toString(), 0, name.getLayout().getEllipsisCount(0));
        }
        // A one-element array lets the anonymous callback hand its result back. It stays null
        // until a switch completes.
        final AuthResult[] switched = {null};
        XTSDKApi.with().setOnSecondAccountSwitchCallbacks(new OnSecondAccountSwitchCallbacks() {
            @Override
            public void onCallback(AuthResult result) {
                switched[0] = result;
            }
        });

        // add with an empty nickname: the SDK picks "xh" + 8 characters
        TestHost.click(fragment, "secondary_account_list_add");
        SecondaryAccountModifyFragment add = menu.waitFor(SecondaryAccountModifyFragment.class);
        TestHost.click(add, "secondary_account_modify_submit");
        // A submit with no nickname still adds a row: the list grows to three, with the new
        // sub-account at index 2.
        waitRows(3);
        // The pattern is the two literal characters followed by exactly eight of any kind, so for
        // example xh1a2b3c4d matches.
        assertTrue(menu.user.subs.get(2).nickname.matches("xh.{8}"));
        // Once the submit finishes, the container that held the add screen is hidden again.
        assertFalse(MenuHost.visible(fragment, "secondary_account_container"));

        // modify the second one (the default one is listed first)
        rowClick(1, "xt_tv_modify");
        SecondaryAccountModifyFragment modify = menu.waitFor(SecondaryAccountModifyFragment.class);
        // The modify screen opens already filled with the row's current nickname.
        assertEquals("小号二", MenuHost.text(modify, "secondary_account_modify_nickname"));
        MenuHost.type(modify, "secondary_account_modify_nickname", "二号");
        TestHost.click(modify, "secondary_account_modify_submit");
        // subs is read only after the modify screen has closed, by which time the rename has
        // reached the server record.
        menu.waitGone(SecondaryAccountModifyFragment.class);
        assertEquals("二号", menu.user.subs.get(1).nickname);

        // make it the default login
        waitRowText(1, "二号");
        rowClick(1, "xt_tv_default");
        // Polls until the server marks this sub-account as default. settle then gives the list
        // reload that follows time to finish before rows are bound.
        waitDefault(menu.user.subs.get(1));
        MenuHost.settle();
        // The selected default marker has moved from row 0 to row 1.
        assertTrue(row(1).findViewById(id("xt_tv_default")).isSelected());
        assertFalse(row(0).findViewById(id("xt_tv_default")).isSelected());

        // delete the added one: confirm, then a wrong and a right password
        StandInState.SubAccount added = menu.user.subs.get(2);
        rowClick(2, "xt_tv_delete");
        // Delete first asks for confirmation in a MsgAlertDialog, and only then opens the password
        // dialog.
        TestHost.click(menu.waitFor(MsgAlertDialog.class), "msg_alert_confirm");
        SecondaryAccountDeleteDialog delete = menu.waitFor(SecondaryAccountDeleteDialog.class);
        // With the wrong password the error toast shows and all three sub-accounts remain.
        MenuHost.type(delete, "secondary_account_delete_password", "000000");
        TestHost.click(delete, "secondary_account_delete_confirm");
        assertEquals("登录密码错误", MenuHost.waitToast("登录密码错误"));
        assertEquals(3, menu.user.subs.size());
        MenuHost.type(delete, "secondary_account_delete_password", "123456");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestHost.click(delete, "secondary_account_delete_confirm");
        // The list is back to two rows, and the added sub-account is gone from the server list.
        waitRows(2);
        assertFalse(menu.user.subs.contains(added));

        // switch to the first row: the new default "二号" is listed first after the reload
        row(0).performClick();
        TestHost.click(fragment, "secondary_account_list_switcher");
        SecondaryAccountSwitcherDialog switcher = menu.waitFor(SecondaryAccountSwitcherDialog.class);
        TestHost.click(switcher, "secondary_account_switcher_confirm");
        // Waits up to five seconds for the switch callback. If it never arrives, switched[0] stays
        // null and the next line throws.
        TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                return switched[0] != null;
            }
        }, 5000);
        assertEquals(2, switched[0].getCode());
        // subs keeps its server order, so index 1 is still the renamed sub-account. The callback
        // uid, the uid stored in AccountManager and that server record must all agree.
        assertEquals(menu.user.subs.get(1).uid, switched[0].getUid());
        assertEquals(menu.user.subs.get(1).uid, AccountManager.with().getUid());
        // A completed switch closes the whole menu.
        menu.waitGone(MenuFragment.class);
    }

    @Test
    public void switchWithoutSelectionAndUnusableAccountAreRejected() {
        // First a switch with no row selected is refused with a toast. Then a sub-account with
        // status 0 is listed with its status marker and refused as well.
        SecondaryAccountListFragment fragment = open();
        TestHost.click(fragment, "secondary_account_list_switcher");
        assertEquals("请选择要切换的小号", MenuHost.waitToast("请选择要切换的小号"));

        // Server state is edited under the state object's lock, as MenuHost does for its own
        // edits.
        synchronized (menu.state) {
            menu.user.subs.get(1).status = 0;
        }
        // reload through add (with a nickname), then pick the unusable one
        TestHost.click(fragment, "secondary_account_list_add");
        SecondaryAccountModifyFragment add = menu.waitFor(SecondaryAccountModifyFragment.class);
        MenuHost.type(add, "secondary_account_modify_nickname", "三号");
        TestHost.click(add, "secondary_account_modify_submit");
        waitRows(3);
        // With status 0, the row's status view is shown.
        assertEquals(View.VISIBLE, row(1).findViewById(id("xt_tv_status")).getVisibility());
        row(1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestHost.click(fragment, "secondary_account_list_switcher");
        assertEquals("当前小号不可用", MenuHost.waitToast("当前小号不可用"));
        // The refused switch leaves the menu open.
        assertNotNull(menu.find(MenuFragment.class));

        // renaming the current sub-account updates the stored one, which the account page rereads
        rowClick(0, "xt_tv_modify");
        SecondaryAccountModifyFragment modify = menu.waitFor(SecondaryAccountModifyFragment.class);
        MenuHost.type(modify, "secondary_account_modify_nickname", "一号");
        TestHost.click(modify, "secondary_account_modify_submit");
        menu.waitGone(SecondaryAccountModifyFragment.class);
        // AccountManager holds the locally stored sub-account nickname, and the rename updates it.
        assertEquals("一号", AccountManager.with().getSecondaryAccountNickname());
        // The toolbar's first child acts as its back control. Going back shows the account page
        // again, which rereads the stored nickname.
        TestHost.<android.view.ViewGroup>view(fragment, "secondary_account_list_toolbar").getChildAt(0).performClick();
        assertEquals("一号", MenuHost.text(menu.find(AccountFragment.class), "xt_tv_sub_account"));
    }

    private int id(String name) {
        // Resolves a resource id name to its int id through the host activity.
        return ResHelper.getId(menu.host.activity, name);
    }

    /** A bound row as the ListView would show it. */
    private View row(int position) {
        // getView with no convertView inflates and binds a new row on each call. The result
        // therefore reflects the adapter's data at that moment, even for rows that are not laid
        // out, and clicks on it reach the handlers set during binding.
        return list.getAdapter().getView(position, null, list);
    }

    private void rowClick(int position, String idName) {
        row(position).findViewById(id(idName)).performClick();
        // Idles after the click so whatever the click opens has been posted before the caller
        // waits for it.
        TestHost.idle();
    }

    private void waitRows(int count) {
        TestHost.waitRows(list, count);
    }

    private void waitRowText(final int position, final String nickname) {
        TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                // Binds the row again on every poll and compares its nickname text exactly.
                return nickname.equals(((android.widget.TextView) row(position).findViewById(id("xt_tv_nickname"))).getText().toString());
            }
        }, 5000);
    }

    private void waitDefault(final StandInState.SubAccount sub) {
        TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                // isDefault is read under the same lock that the test holds for its own edits to
                // the state.
                synchronized (menu.state) {
                    return sub.isDefault == 1;
                }
            }
        }, 5000);
        // The result of idleUntil is not checked, so this assert is what fails once the five
        // seconds run out.
        assertEquals(1, sub.isDefault);
    }
}
