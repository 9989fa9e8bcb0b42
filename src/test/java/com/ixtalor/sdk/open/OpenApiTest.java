/*
 * Calls the public XTSDKApi methods the way a game would, each test on its own TestHost. Callback
 * output is recorded as text in events, so order and repetition can be compared as one string. The
 * tests cover init failing on a missing activity or option, privacy consent stored in
 * PreferencesHelper, a role report checked in the server's state, the exit dialog and exit, and
 * logout reaching several listeners. host is set only inside a test, so tearDown stops it only
 * when one was created.
 */
package com.ixtalor.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixtalor.sdk.TestHost;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.open.api.OnAuthorizeCallbacks;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;
import com.ixtalor.sdk.open.api.OnInitCallbacks;
import com.ixtalor.sdk.open.api.OnLogoutCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.open.data.RoleBody;
import com.ixtalor.sdk.stub.StandInState;
import com.ixtalor.sdk.ui.agreement.PermissionsPromptDialog;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The public calls started through XTSDKApi as the example host calls them. */
@RunWith(RobolectricTestRunner.class)
public class OpenApiTest {

    private TestHost host;
    /**
     * Each callback appends a short token such as ok; or a1;, so a sequence of callbacks becomes
     * one string to compare.
     */
    private final StringBuilder events = new StringBuilder();

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void missingActivityOrOptionFailsInit() {
        host = TestHost.create();
        host.register(null);
        // A null option fails with a message that names it.
        assertTrue(host.initResult.contains("option == null"));
        // An empty Option must fail too, with any message other than ok.
        host.register(new Option());
        assertNotNull(host.initResult);
        assertFalse("ok".equals(host.initResult));
        // A valid option with a null activity fails as well; the message reaches initCallbacks,
        // which appends it to events.
        XTSDKApi.with().register(null, host.option(), initCallbacks());
        assertTrue(events.toString().contains("activity == null"));
    }

    @Test
    public void privacyPromptConfirmStoresConsentAndCancelDenies() {
        host = TestHost.start();
        OnAuthorizeCallbacks callbacks = new OnAuthorizeCallbacks() {
            @Override
            public void onGranted() {
                events.append("granted;");
            }

            @Override
            public void onDenied() {
                events.append("denied;");
            }
        };
        XTSDKApi.with().showPrivacyAgreementDialog(host.activity, callbacks);
        TestHost.idle();
        // Cancel answers denied and stores false under show_permissions_dialog.
        TestHost.click(host.find(PermissionsPromptDialog.class), "permissions_cancel");
        assertEquals("denied;", events.toString());
        assertFalse(PreferencesHelper.getDefault().getBoolean("show_permissions_dialog"));

        XTSDKApi.with().showPrivacyAgreementDialog(host.activity, callbacks);
        TestHost.idle();
        TestHost.click(host.find(PermissionsPromptDialog.class), "permissions_confirm");
        // Confirm appends granted after the earlier denied, so events keeps both callbacks in
        // order.
        assertEquals("denied;granted;", events.toString());
        assertTrue(PreferencesHelper.getDefault().getBoolean("show_permissions_dialog"));
        assertNull(host.find(PermissionsPromptDialog.class));

        // consented and granted: no dialog any more
        XTSDKApi.with().showPrivacyAgreementDialog(host.activity, callbacks);
        TestHost.idle();
        assertNull(host.find(PermissionsPromptDialog.class));
        // A third granted shows that onGranted still runs when the dialog is skipped.
        assertEquals("denied;granted;granted;", events.toString());
    }

    @Test
    public void roleReportReachesTheServer() {
        host = TestHost.start();
        host.login();
        XTSDKApi.with().setUserPlayerCharacters(role("r1"), roleCallbacks());
        // hasEvents ends the wait on the first callback of either kind.
        TestHost.idleUntil(hasEvents(), 5000);
        assertEquals("ok;", events.toString());
        synchronized (host.server.state()) {
            // The server keeps player01's reported role id under the key roleid.
            assertEquals("r1", host.server.state().users.get("player01").role.get("roleid"));
        }
        // the stand-in refuses an empty role id
        XTSDKApi.with().setUserPlayerCharacters(role(""), roleCallbacks());
        TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                // More than the three characters of ok; means the second callback has arrived.
                return events.length() > 3;
            }
        }, 5000);
        // The failure text is whatever the server returned, so only the prefix is checked.
        assertTrue(events.toString().startsWith("ok;fail:"));
    }

    @Test
    public void exitDialogConfirmReachesTheGameAndExitFinishes() {
        host = TestHost.start();
        XTSDKApi.with().setOnExitGameCallbacks(new OnExitGameCallbacks() {
            @Override
            public void onCallback() {
                events.append("exit;");
            }
        });
        XTSDKApi.with().showExitGameAlertDialog();
        TestHost.idle();
        // Confirming the exit dialog calls the registered OnExitGameCallbacks.
        TestHost.click(host.find(MsgAlertDialog.class), "msg_alert_confirm");
        assertEquals("exit;", events.toString());
        XTSDKApi.with().exit();
        // exit finishes the host activity.
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void logoutTellsEveryListenerAndEndsTheSession() {
        host = TestHost.start();
        host.login();
        assertTrue(XTSDKApi.with().isShowingFloatWindow());
        OnLogoutCallbacks a = new OnLogoutCallbacks() {
            @Override
            public void onCallback(int resultCode) {
                events.append("a").append(resultCode).append(';');
            }
        };
        OnLogoutCallbacks b = new OnLogoutCallbacks() {
            @Override
            public void onCallback(int resultCode) {
                events.append("b").append(resultCode).append(';');
            }
        };
        XTSDKApi.with().setOnLogoutCallbacks(a);
        XTSDKApi.with().setOnLogoutCallbacks(b);
        XTSDKApi.with().logout();
        // A second setOnLogoutCallbacks adds a listener instead of replacing the first: both run,
        // in the order they were registered, with code 1.
        assertEquals("a1;b1;", events.toString());
        assertFalse(XTSDKApi.with().isShowingFloatWindow());
        // The sub-account is cleared as part of logout.
        assertNull(AccountManager.with().getSecondaryAccount());
        // the main account stays for auto login; the server hears the logout 500 ms later
        assertTrue(AccountManager.with().isAuthToken());
        // Moves the looper clock past the 500 ms delay, so the logout request is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The user object is taken once, and its online flag is polled until the server marks it
        // offline.
        final StandInState.User user = host.server.state().users.get("player01");
        assertTrue(TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                return !user.online;
            }
        }, 5000));
    }

    private RoleBody role(String roleId) {
        // Every field except the role id is fixed, so only the role id differs between the two
        // reports.
        return new RoleBody().setServerId("1").setServerName("一区").setRoleId(roleId).setRoleName("勇者")
                .setRoleLevel("1").setRoleVipLevel("0").setRoleGold("0").setRoleDiamond("0")
                .setRoleProfession("战士").setReincarnationLevel("0").setCombat("1").setExtend("");
    }

    private OnUserPlayerCharactersCallbacks roleCallbacks() {
        return new OnUserPlayerCharactersCallbacks() {
            @Override
            public void onSuccess() {
                events.append("ok;");
            }

            @Override
            public void onFailure(String msg) {
                events.append("fail:").append(msg).append(';');
            }
        };
    }

    private OnInitCallbacks initCallbacks() {
        // Success appends success with no separator, and failure appends the raw message, so
        // missingActivityOrOptionFailsInit can search events for it.
        return new OnInitCallbacks() {
            @Override
            public void onInitSuccess() {
                events.append("success");
            }

            @Override
            public void onInitFailure(String msg) {
                events.append(msg);
            }
        };
    }

    private TestHost.Condition hasEvents() {
        return new TestHost.Condition() {
            @Override
            public boolean met() {
                return events.length() > 0;
            }
        };
    }
}
