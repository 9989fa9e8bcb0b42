/*
 * Checks the floating menu that XTSDKApi.showMenu opens after player01 logs in through MenuHost.
 * The menu sits in the activity's fragment manager under a fixed tag and opens on the account tab.
 * It switches to the message and rebate pages, and its message badge follows the server's unread
 * notices, activities and replies. Each test gets a MenuHost from setUp that tearDown stops.
 * waitBadge polls the badge's visibility for up to five seconds and then asserts it, so a timeout
 * becomes an assertion failure.
 */
package com.ixtalor.sdk.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtalor.sdk.TestHost;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.ui.account.AccountFragment;
import com.ixtalor.sdk.ui.msg.MsgCenterFragment;
import com.ixtalor.sdk.ui.rebate.RebateListFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menu under tag xian_tu_menu_content with account centre, messages (badge) and rebates. */
@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {
    private MenuHost menu;

    @Before
    public void setUp() {
        menu = MenuHost.login("player01");
    }

    @After
    public void tearDown() {
        if (menu != null) menu.stop();
    }

    @Test
    public void showMenuOpensAccountCentreThenMessagesAndRebates() {
        AccountFragment account = menu.openMenu();
        MenuFragment menuFragment = menu.find(MenuFragment.class);
        // Checks for the very same instance as the tagged fragment, not just an equal one.
        assertTrue(menuFragment == menu.host.activity.getFragmentManager().findFragmentByTag("xian_tu_menu_content"));
        assertTrue(TestHost.view(menuFragment, "menu_tab_account").isSelected());
        assertNotNull(account);

        // the seed has unread notices, activities and replies
        waitBadge(menuFragment, true);

        TestHost.click(menuFragment, "menu_tab_msg");
        assertNotNull(menu.waitFor(MsgCenterFragment.class));
        assertTrue(TestHost.view(menuFragment, "menu_tab_msg").isSelected());

        TestHost.click(menuFragment, "menu_tab_rebate");
        assertNotNull(menu.waitFor(RebateListFragment.class));
        // Opening the rebate page replaces the message page.
        menu.waitGone(MsgCenterFragment.class);

        XTSDKApi.with().showMenu(false);
        menu.waitGone(MenuFragment.class);
        // Hiding the menu removes its child pages as well.
        assertNull(menu.find(AccountFragment.class));
    }

    @Test
    public void badgeIsRecountedWhenEverythingIsReadAndCloseDismisses() throws Exception {
        menu.openMenu();
        MenuFragment menuFragment = menu.find(MenuFragment.class);
        waitBadge(menuFragment, true);
        // Marks every item read under the state lock. The badge can only drop after
        // onMenuRefreshBadge has recounted against the server.
        synchronized (menu.state) {
            for (JSONObject item : menu.state.notices) item.put("is_read", 1);
            for (JSONObject item : menu.state.activities) item.put("is_read", 1);
            for (JSONObject item : menu.state.replies) item.put("is_read", 1);
        }
        menuFragment.onMenuRefreshBadge();
        waitBadge(menuFragment, false);
        assertFalse(MenuHost.visible(menuFragment, "menu_tab_msg_badge"));

        TestHost.click(menuFragment, "menu_close");
        menu.waitGone(MenuFragment.class);
        // Close removes the menu, so nothing is left under its tag.
        assertNull(menu.host.activity.getFragmentManager().findFragmentByTag("xian_tu_menu_content"));
    }

    private static void waitBadge(final MenuFragment f, final boolean shown) {
        TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                return MenuHost.visible(f, "menu_tab_msg_badge") == shown;
            }
        }, 5000);
        // The idleUntil result is ignored, so this assert is what reports a timeout.
        assertEquals(shown, MenuHost.visible(f, "menu_tab_msg_badge"));
    }
}
