/*
 * Tests the message centre reached from the SDK menu after a TestHost login. It covers the notice,
 * activity and reply tabs with their unread markers, detail pages that mark items read on the
 * server, image preview across pause and resume, and list paging. Routes set on host.server
 * replace answers before the menu opens, and entries added to the server state add extra rows. The
 * helpers open a menu tab and find fragments only among a parent's direct children, polling
 * TestHost.idleUntil for up to five seconds. openMenuTab, waitRows and waitChild are public and
 * static.
 */
package com.ixtalor.sdk.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.TestHost;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.stub.BackendStandIn;
import com.ixtalor.sdk.ui.menu.MenuFragment;
import com.ixtalor.sdk.ui.menu.MenuHost;
import com.ixtalor.sdk.ui.preview.ImagePreviewDialog;
import com.ixtalor.sdk.ui.preview.ImagePreviewFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Messages and image preview, from the menu against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgCenterTest {

    /**
     * Started and logged in before each test, and stopped after it.
     */
    private TestHost host;

    @Before
    public void setUp() {
        host = TestHost.start();
        host.login();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Menu → 消息: notice and activity lists, details, and the badges going down once read. */
    @Test
    public void messagesListsDetailsAndBadges() {
        MsgCenterFragment center = openMsgCenter();
        View noticeTips = TestHost.view(center, "msg_center_tab_notice_tips");
        View activeTips = TestHost.view(center, "msg_center_tab_active_tips");
        // Both the notice and the activity markers must show before anything is read.
        waitVisible(noticeTips, View.VISIBLE);
        waitVisible(activeTips, View.VISIBLE);

        NoticeListFragment notices = child(center, NoticeListFragment.class);
        // The seed gives two notice rows.
        ListView noticeList = waitRows(notices, 2);
        // performItemClick with a null view calls the list's item listener for position 0
        // directly.
        noticeList.performItemClick(null, 0, 0);
        NoticeDetailFragment notice = waitChild(center, NoticeDetailFragment.class);
        final TextView noticeTitle = TestHost.view(notice, "xt_notice_det_tv_title");
        // The title fills in only once its request answers, so it is polled instead of read at
        // once.
        assertTrue(TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                return "停服维护公告".equals(noticeTitle.getText().toString());
            }
        }, 5000));
        back(notice, "notice_detail_toolbar");
        // Reading the notice clears the notice marker, and the detail container is hidden again.
        waitVisible(noticeTips, View.GONE);
        assertEquals(View.GONE, TestHost.view(center, "msg_center_container").getVisibility());

        TestHost.click(center, "msg_center_tab_active");
        ActiveListFragment actives = child(center, ActiveListFragment.class);
        waitRows(actives, 1).performItemClick(null, 0, 0);
        ActiveDetailFragment active = waitChild(center, ActiveDetailFragment.class);
        assertEquals("充值返利", TestHost.<TextView>view(active, "xt_active_det_tv_title").getText().toString());
        // Opening the activity detail marks it read. The check is on the server state, not on a
        // view.
        TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                return host.server.state().activities.get(0).optInt("is_read") == 1;
            }
        }, 5000);
        back(active, "active_detail_toolbar");
        waitVisible(activeTips, View.GONE);
        // The notice opened earlier is still read on the server.
        assertEquals(1, host.server.state().notices.get(0).optInt("is_read"));
    }

    /** 回复 → reply detail → its picture opens ImagePreviewDialog ("1/1"); a tap on the page closes it. */
    @Test
    public void replyPictureOpensImagePreview() {
        MsgCenterFragment center = openMsgCenter();
        View replyTips = TestHost.view(center, "msg_center_tab_feedback_tips");
        waitVisible(replyTips, View.VISIBLE);
        TestHost.click(center, "msg_center_tab_feedback");
        waitRows(child(center, FeedBackListFragment.class), 1).performItemClick(null, 0, 0);
        FeedBackDetailFragment detail = waitChild(center, FeedBackDetailFragment.class);
        assertEquals("已为您补发，请查收。",
                TestHost.<TextView>view(detail, "xt_feedback_det_tv_reply").getText().toString());
        LinearLayout images = TestHost.view(detail, "xt_feedback_det_images");
        // One image view per reply picture, and this reply has one.
        assertEquals(1, images.getChildCount());

        images.getChildAt(0).performClick();
        // The preview dialog is added to the detail's child manager, and its page to the dialog's
        // child manager.
        ImagePreviewDialog preview = waitChild(detail, ImagePreviewDialog.class);
        assertEquals("1/1", TestHost.<TextView>view(preview, "image_preview_toolbar").getText().toString());
        ImagePreviewFragment page = waitChild(preview, ImagePreviewFragment.class);
        // the picture cleared when the game leaves the foreground is shown again on its return
        final ImageView picture = TestHost.view(page, "image_preview");
        assertTrue(TestHost.idleUntil(drawn(picture), 5000));
        // pause clears the drawable at once. resume loads it again, which can take a while, so it
        // is polled.
        host.controller.pause();
        assertNull(picture.getDrawable());
        host.controller.resume();
        assertTrue(TestHost.idleUntil(drawn(picture), 5000));
        picture.performClick();
        TestHost.idle();
        // A tap on the picture closes the preview.
        assertNull(child(detail, ImagePreviewDialog.class));

        back(detail, "feedback_detail_toolbar");
        waitVisible(replyTips, View.GONE);
    }

    /** Badge requests answered without data (an expired token) leave the tabs without badges. */
    @Test
    public void badgeRepliesWithoutDataShowNoBadge() {
        // All three badge endpoints answer with the bad-token reply before the menu opens, so no
        // badge request sees data.
        for (String path : new String[]{"/getMessageList", "/getSysActivity", "/getFeedBack"}) {
            host.server.route(path, new BackendStandIn.Route() {
                @Override
                public Object handle(BackendStandIn.Request r) {
                    return BackendStandIn.badToken();
                }
            });
        }
        MsgCenterFragment center = openMsgCenter();
        // Gives the three requests time to answer first. The markers are GONE before any reply, so
        // checking at once would pass trivially.
        MenuHost.settle();
        for (String tips : new String[]{"notice", "active", "feedback"}) {
            assertEquals(View.GONE, TestHost.view(center, "msg_center_tab_" + tips + "_tips").getVisibility());
        }
    }

    /** An empty first page shows the empty view with its text instead of the list. */
    @Test
    public void emptyPageShowsNoDataView() {
        host.server.route("/getSysActivity", new BackendStandIn.Route() {
            @Override
            public Object handle(BackendStandIn.Request r) throws Exception {
                // A first page with total 0 and an empty list.
                return BackendStandIn.ok(new JSONObject().put("total", 0).put("readTotal", 0)
                        .put("list", new JSONArray()));
            }
        });
        MsgCenterFragment center = openMsgCenter();
        final ActiveListFragment actives = child(center, ActiveListFragment.class);
        final View noData = TestHost.view(actives, "xt_layout_no_data_root");
        waitVisible(noData, View.VISIBLE);
        assertEquals("暂无活动", TestHost.<TextView>view(actives, "xt_tv_no_data").getText().toString());
        // The empty view shows with its own text, and the list container xt_msg_refresh is hidden.
        assertEquals(View.GONE, TestHost.view(actives, "xt_msg_refresh").getVisibility());
    }

    /** Load more appends the next page; an empty further page keeps the rows and the list shown. */
    @Test
    public void loadMoreAppendsNextPage() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Adds ten read notices to the two from the seed, twelve in all. The first page fills
            // ten rows, and load more brings the other two.
            host.server.state().notices.add(new JSONObject().put("id", 100 + i).put("title", "公告" + i)
                    .put("create_time", "2026-10-01 10:00:00").put("is_read", 1));
        }
        MsgCenterFragment center = openMsgCenter();
        NoticeListFragment notices = child(center, NoticeListFragment.class);
        waitRows(notices, 10);
        // onLoadMore is called directly, with null as its argument.
        notices.onLoadMore(null);
        ListView list = waitRows(notices, 12);
        // A further load finds nothing. After half a second the twelve rows, the shown list and
        // the hidden empty view must all be unchanged.
        notices.onLoadMore(null);
        TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                return false;
            }
        }, 500);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, TestHost.view(notices, "xt_msg_refresh").getVisibility());
        assertEquals(View.GONE, TestHost.view(notices, "xt_layout_no_data_root").getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private MsgCenterFragment openMsgCenter() {
        return openMenuTab(host, "menu_tab_msg", MsgCenterFragment.class);
    }

    /** showMenu(true), then a tap on the menu tab; returns the tab's page (also used by RebateListTest). */
    public static <T extends Fragment> T openMenuTab(final TestHost host, String tab, Class<T> page) {
        // Shows the menu, waits up to five seconds for it, taps the tab and waits for the page
        // among the menu's direct children.
        XTSDKApi.with().showMenu(true);
        TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                return host.find(MenuFragment.class) != null;
            }
        }, 5000);
        MenuFragment menu = host.find(MenuFragment.class);
        // Fails here if the menu never appeared.
        assertNotNull(menu);
        TestHost.click(menu, tab);
        return waitChild(menu, page);
    }

    private static void back(Fragment panel, String toolbarId) {
        ViewGroup toolbar = TestHost.view(panel, toolbarId);
        // The toolbar's first child acts as its back control. The idle lets the close apply before
        // the caller checks.
        toolbar.getChildAt(0).performClick();
        TestHost.idle();
    }

    public static ListView waitRows(Fragment list, int rows) {
        // Every message list uses the id xt_msg_list. The returned ListView lets callers click or
        // count its rows.
        return TestHost.waitRows(TestHost.<ListView>view(list, "xt_msg_list"), rows);
    }

    private static TestHost.Condition drawn(final ImageView picture) {
        return new TestHost.Condition() {
            @Override
            public boolean met() {
                return picture.getDrawable() != null;
            }
        };
    }

    private static void waitVisible(final View view, final int visibility) {
        // Asserts on the wait result, so a timeout fails right here.
        assertTrue(TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                return view.getVisibility() == visibility;
            }
        }, 5000));
    }

    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            // Searches only the parent's own child manager. Fragments being removed or without a
            // view are skipped, and the result is null when nothing matches.
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving() && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    public static <T extends Fragment> T waitChild(final Fragment parent, final Class<T> type) {
        TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                return child(parent, type) != null;
            }
        }, 5000);
        T found = child(parent, type);
        // The class's simple name is the failure message.
        assertNotNull(type.getSimpleName(), found);
        return found;
    }
}
