/*
 * Covers the list panels opened from the account centre: gifts, coupons, wallet and orders. setUp
 * logs player01 in and opens AccountFragment before every test; each test clicks an entry, waits
 * for the panel fragment, waits through TestHost.waitRows until its ListView holds the expected
 * number of rows, then builds row views straight from the adapter to read their fields. View ids
 * are resolved by name through ResHelper against the host activity. back() closes a panel through
 * its toolbar, after which the parent container is expected hidden.
 */
package com.ixtalor.sdk.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtalor.sdk.TestHost;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.stub.StandInState;
import com.ixtalor.sdk.ui.gift.GiftCenterFragment;
import com.ixtalor.sdk.ui.gift.MyGiftBeUsedFragment;
import com.ixtalor.sdk.ui.gift.MyGiftExpiredFragment;
import com.ixtalor.sdk.ui.menu.MenuHost;
import com.ixtalor.sdk.ui.order.OrderListFragment;
import com.ixtalor.sdk.ui.ticket.CouponListFragment;
import com.ixtalor.sdk.ui.ticket.CouponTypeListFragment;
import com.ixtalor.sdk.ui.ticket.TicketListFragment;
import com.ixtalor.sdk.ui.wallet.WalletFragment;
import com.ixtalor.sdk.ui.wallet.WalletRechargeFragment;
import com.ixtalor.sdk.ui.wallet.WelfareDescriptionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;

/** Gift centre, coupons, wallet and orders opened from the account centre. */
@RunWith(RobolectricTestRunner.class)
public class AccountListsTest {
    /**
     * Created fresh in setUp for each test and stopped in tearDown.
     */
    private MenuHost menu;
    private AccountFragment account;

    @Before
    public void setUp() {
        menu = MenuHost.login("player01");
        account = menu.openMenu();
    }

    @After
    public void tearDown() {
        if (menu != null) menu.stop();
    }

    @Test
    public void giftCentreListsUsableAndExpiredGifts() {
        TestHost.click(account, "xt_ll_gift_over");
        GiftCenterFragment gifts = menu.waitFor(GiftCenterFragment.class);
        // The count of usable gifts is shown in parentheses in the centre's header.
        MenuHost.waitText(gifts, "gift_center_used_count", "(2)");
        ListView usable = waitList(menu.waitFor(MyGiftBeUsedFragment.class), "xt_my_gift_list", 2);
        // getView with a null convertView builds a new row for the position, regardless of what
        // the list has laid out.
        View row = usable.getAdapter().getView(0, null, usable);
        assertEquals("礼包码：XT-NEW-0001", text(row, "xt_tv_gift_key"));
        // Only a usable gift's copy button works; the expired row below hides it.
        row.findViewById(id("xt_tv_gift_copy")).performClick();
        assertEquals("复制成功", MenuHost.waitToast("复制成功"));

        ListView expired = waitList(menu.waitFor(MyGiftExpiredFragment.class), "xt_my_gift_list", 1);
        View expiredRow = expired.getAdapter().getView(0, null, expired);
        assertEquals(View.GONE, expiredRow.findViewById(id("xt_tv_gift_copy")).getVisibility());

        back(gifts, "gift_center_toolbar");
        // Going back from the gift centre hides the account container again.
        assertFalse(MenuHost.visible(account, "account_container"));
    }

    @Test
    public void ticketPanelShowsCouponTabsAndAnEmptyTab() {
        TestHost.click(account, "xt_ll_ticket_over");
        TicketListFragment ticket = menu.waitFor(TicketListFragment.class);
        CouponListFragment coupons = menu.waitFor(CouponListFragment.class);
        MenuHost.waitText(coupons, "xt_tv_unused_count", "(2)");
        // Counts coupon tabs that have a view; the final assertion expects exactly three.
        int checked = 0;
        for (Fragment f : coupons.getChildFragmentManager().getFragments()) {
            // Skips child fragments of other types and tabs whose views are not yet created.
            if (!(f instanceof CouponTypeListFragment) || f.getView() == null) continue;
            String type = f.getArguments().getString("coupon_type");
            if ("USED".equals(type)) {
                // nothing used yet: the shared empty view replaces the list
                waitVisible(f, "xt_layout_no_data_root");
                assertEquals("暂无可用优惠券", MenuHost.text(f, "xt_tv_no_data"));
            } else {
                // UNUSED expects two rows, first amount 5.00 with the state label hidden; any
                // other type but USED expects one row of 20.00 with the label shown.
                ListView list = waitList(f, "xt_voucher_list", "UNUSED".equals(type) ? 2 : 1);
                View row = list.getAdapter().getView(0, null, list);
                assertEquals("UNUSED".equals(type) ? "5.00" : "20.00", text(row, "xt_tv_coupon_amount"));
                assertEquals("UNUSED".equals(type) ? View.GONE : View.VISIBLE, row.findViewById(id("xt_tv_coupon_state")).getVisibility());
            }
            checked++;
        }
        assertEquals(3, checked);
        back(ticket, "ticket_list_toolbar");
        assertFalse(MenuHost.visible(account, "account_container"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void walletShowsBalanceRecordsFilterAndWelfareRules() {
        TestHost.click(account, "xt_ll_wallet_over");
        WalletFragment wallet = menu.waitFor(WalletFragment.class);
        MenuHost.waitText(wallet, "xt_tv_over", "100.00");
        assertEquals(1, TestHost.<TextView>view(wallet, "xt_tv_over").getLineCount());
        assertEquals("20.00", MenuHost.text(wallet, "xt_tv_welfare_coin"));
        // Kept so the same ListView can be read again after filtering.
        ListView records = waitList(wallet, "xt_wallet_list", 2);

        TestHost.click(wallet, "xt_tv_condition");
        // The filter opens a PopupWindow, taken as the latest one the shadow application knows.
        PopupWindow popup = shadowOf(menu.host.activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView types = (ListView) popup.getContentView().findViewById(id("list"));
        assertEquals(3, types.getAdapter().getCount());
        // Picking the third of three types filters the records to one entry and is expected to
        // close the popup.
        types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
        waitList(wallet, "xt_wallet_list", 1);
        assertEquals("消费", MenuHost.text(wallet, "xt_tv_condition"));
        // The filtered list's first row is the spending record.
        assertEquals("-30.00", text(records.getAdapter().getView(0, null, records), "xt_tv_record_amount"));
        assertFalse(popup.isShowing());

        TestHost.click(wallet, "xt_tv_welfare_coin");
        WelfareDescriptionFragment rules = menu.waitFor(WelfareDescriptionFragment.class);
        assertTrue(MenuHost.text(rules, "welfare_description_content").contains("福利币"));
        back(rules, "welfare_description_toolbar");
        // The rules panel sits inside wallet_container, which going back hides.
        assertFalse(MenuHost.visible(wallet, "wallet_container"));

        // an adult with a real name reaches the recharge panel
        TestHost.click(wallet, "xt_tv_pay");
        WalletRechargeFragment recharge = menu.waitFor(WalletRechargeFragment.class);
        assertEquals("100.00", MenuHost.text(recharge, "xt_tv_current_balance"));
        assertEquals("1000.00", MenuHost.text(recharge, "xt_tv_amount"));
        // Idling lets the amount's layout settle before its line count is read.
        TestHost.idle();
        assertEquals(1, TestHost.<TextView>view(recharge, "xt_tv_amount").getLineCount());
    }

    @Test
    public void orderListIsEmptyThenShowsThePlayersOrders() {
        TestHost.click(account, "xt_ll_order_over");
        OrderListFragment orders = menu.waitFor(OrderListFragment.class);
        // Before any order exists, the shared empty view replaces the list.
        waitVisible(orders, "xt_layout_no_data_root");
        assertEquals("暂无订单", MenuHost.text(orders, "xt_tv_no_data"));
        back(orders, "order_list_toolbar");

        String paid;
        // Both orders are created under the state lock, the spend order first and the wallet order
        // second.
        synchronized (menu.state) {
            StandInState.Order order = menu.state.newOrder(menu.user, "spend", new BigDecimal("6.00"));
            order.goodsName = "月卡";
            paid = order.ordernumber;
            menu.state.newOrder(menu.user, "wallet", new BigDecimal("200.00")).goodsName = "钱包充值";
        }
        // Marked paid outside the lock, through the server, so the list reports it as paid.
        menu.host.server.markPaid(paid);
        TestHost.click(account, "xt_ll_order_over");
        orders = menu.waitFor(OrderListFragment.class);
        // Position 0 holds the wallet order created second, so the newest order comes first.
        ListView list = waitList(orders, "xt_order_list", 2);
        View newest = list.getAdapter().getView(0, null, list);
        View older = list.getAdapter().getView(1, null, list);
        assertEquals("钱包充值", text(newest, "xt_tv_order_goods"));
        assertEquals("未支付", text(newest, "xt_tv_order_status"));
        assertEquals("订单号：" + paid, text(older, "xt_tv_order_number"));
        assertEquals("已支付", text(older, "xt_tv_order_status"));
        assertEquals("￥6.00", text(older, "xt_tv_order_amount"));
    }

    private int id(String name) {
        // ResHelper resolves ids by name against the host activity.
        return ResHelper.getId(menu.host.activity, name);
    }

    private String text(View row, String idName) {
        return ((TextView) row.findViewById(id(idName))).getText().toString();
    }

    /** Presses the toolbar's back button (its first child). */
    private static void back(Fragment f, String toolbarId) {
        // The first child of the toolbar is taken to be its back button.
        TestHost.<ViewGroup>view(f, toolbarId).getChildAt(0).performClick();
        TestHost.idle();
    }

    /**
     * Waits until the ListView holds count rows and returns it.
     */
    private static ListView waitList(Fragment f, String idName, int count) {
        return TestHost.waitRows(TestHost.<ListView>view(f, idName), count);
    }

    private static void waitVisible(final Fragment f, final String idName) {
        // The wait's result is ignored; the assertions after it fail if the view never turns
        // visible.
        TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                return MenuHost.visible(f, idName);
            }
        }, 5000);
        assertNotNull(f.getView());
        assertTrue(MenuHost.visible(f, idName));
    }
}
