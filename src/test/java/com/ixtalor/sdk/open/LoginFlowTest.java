/*
 * Runs the login flow through TestHost against its BackendStandIn. The server's StandInState is
 * edited under its lock to steer the answers: a wrong password, a new user with no sub-accounts, a
 * server that opens in the future, cleared tokens, and a getSubList route that counts its calls.
 * Each test drives the dialogs until a Condition holds. It then checks the auth result or failure
 * that TestHost recorded, which dialogs are still showing, and what AccountManager kept. Auto
 * login waits three seconds on the main looper, so those tests advance the looper's clock with
 * idleFor.
 */
package com.ixtalor.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.ixtalor.sdk.TestHost;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.stub.BackendStandIn;
import com.ixtalor.sdk.stub.StandInState;
import com.ixtalor.sdk.ui.auth.AuthSwitcherDialog;
import com.ixtalor.sdk.ui.auth.AutoLoginDialog;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.common.UnopenedServiceDialog;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.menu.MenuHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Login and auto login, and the branches the login flow takes on the server's codes. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private TestHost host;
    private StandInState state;

    @Before
    public void setUp() {
        host = TestHost.start();
        // Kept so that a test can change the server's data before driving the flow.
        state = host.server.state();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void loginGivesTheSubAccountAndStartsPlay() {
        AuthResult result = host.login();
        // Code 1 marks success, and uid and token must be the sub-account's, as AccountManager
        // reports them.
        assertEquals(1, result.getCode());
        assertEquals(AccountManager.with().getUid(), result.getUid());
        assertEquals(AccountManager.with().getUserPlayToken(), result.getToken());
        // saved with the per-account auto-login flag the checkbox set
        assertTrue(PreferencesHelper.getDefault().getBoolean(
                String.valueOf(AccountManager.with().getAccount().getId()), false));
        // onStartTask ran: the float ball is up and the login dialogs are closed
        assertTrue(XTSDKApi.with().isShowingFloatWindow());
        assertNull(host.find(AuthSwitcherDialog.class));
    }

    @Test
    public void wrongPasswordReportsFailureAndKeepsTheDialog() {
        host.startLogin();
        // failed() is satisfied only once the failure message is stored, so the assertions below
        // run after the refusal arrived.
        host.drive("player01", "wrong!", failed());
        assertEquals("账号或密码错误", host.authFailure);
        assertNull(host.authResult);
        assertNotNull(host.find(AuthSwitcherDialog.class));
        // No auth token may be held after a refused login.
        assertFalse(AccountManager.with().isAuthToken());
    }

    @Test
    public void newPlayerRegistersAndGetsASubAccountCreated() {
        host.startLogin();
        // No credentials are given here, so this call only serves to wait for the login dialog;
        // the register form is filled by hand below.
        host.drive(null, null, new TestHost.Condition() {
            @Override
            public boolean met() {
                return host.find(AuthSwitcherDialog.class) != null;
            }
        });
        AuthSwitcherDialog auth = host.find(AuthSwitcherDialog.class);
        TestHost.<EditText>view(auth, "auth_username").setText("newbie7");
        TestHost.<EditText>view(auth, "auth_password").setText("123456");
        TestHost.click(auth, "auth_register");
        // done() is met on either outcome, so a failure also ends the wait, and the next
        // assertion's message then shows it.
        host.drive(null, null, done());
        assertNotNull("login failed: " + host.authFailure, host.authResult);
        synchronized (state) {
            // no sub-account at first: the flow created one with an automatic name and logged it in
            assertEquals(1, state.users.get("newbie7").subs.size());
            assertTrue(state.users.get("newbie7").subs.get(0).nickname.startsWith("xh"));
        }
    }

    @Test
    public void code2ShowsTheUnopenedServerDialog() {
        synchronized (state) {
            // Sets the opening time one hour ahead, in Unix seconds (now / 1000 + 3600), so the
            // server is not yet open when the sub-account logs in.
            state.serverOpenTime = System.currentTimeMillis() / 1000 + 3600;
        }
        host.startLogin();
        assertTrue(host.drive("player01", "123456", new TestHost.Condition() {
            @Override
            public boolean met() {
                return host.find(UnopenedServiceDialog.class) != null;
            }
        }));
        assertNull(host.authResult);
        // The code 2 branch must not save the sub-account.
        assertNull(AccountManager.with().getSecondaryAccount());
    }

    @Test
    public void code1001ShowsTheTokenDialogWhichReopensLogin() {
        host.login();
        // Logout keeps the main account's token locally, so the startAutoLogin below still has one
        // to send.
        XTSDKApi.with().logout();
        synchronized (state) {
            // Emptying the server's tokens makes the stored token unknown to it.
            state.tokens.clear();
        }
        // saved token + auto-login flag: auto login, which the server now refuses with 1001
        XTSDKApi.with().startAutoLogin();
        TestHost.idle();
        assertNotNull(host.find(AutoLoginDialog.class));
        // Moves the looper clock past the three-second auto-login delay without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                return host.find(TokenExceedAlertDialog.class) != null;
            }
        }, 5000));
        TestHost.click(host.find(TokenExceedAlertDialog.class), "token_exceed_confirm");
        // Confirming the token dialog drops the local token and reopens the login dialog.
        assertFalse(AccountManager.with().isAuthToken());
        assertNotNull(host.find(AuthSwitcherDialog.class));
    }

    @Test
    public void autoLoginRunsAfterThreeSecondsOrSwitches() {
        host.login();
        XTSDKApi.with().logout();
        host.startLogin();
        TestHost.idle();
        assertNotNull(host.find(AutoLoginDialog.class));
        // Three seconds on the looper clock lets the delayed auto login fire; idleUntil then waits
        // for its network round trip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(TestHost.idleUntil(done(), 5000));
        assertEquals(1, host.authResult.getCode());

        // "switch account" cancels the pending login and shows the login dialog
        XTSDKApi.with().logout();
        host.startLogin();
        TestHost.idle();
        TestHost.click(host.find(AutoLoginDialog.class), "auto_login_switch");
        // Four seconds is past the three-second delay, so an auto login that had not been
        // cancelled would have reported by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TestHost.idle();
        assertNull(host.authResult);
        assertNull(host.find(AutoLoginDialog.class));
        assertNotNull(host.find(AuthSwitcherDialog.class));
        // Switching accounts also drops the saved token.
        assertFalse(AccountManager.with().isAuthToken());
    }

    /** The game's activity is destroyed within the three seconds: the auto login goes with it. */
    @Test
    public void autoLoginPendingAtDestroySendsNothing() {
        host.login();
        XTSDKApi.with().logout();
        final int[] subListRequests = {0};
        // Counts getSubList calls and answers each with a bad-token body, so any request sent
        // after destroy shows up in the count.
        host.server.route("/getSubList", new BackendStandIn.Route() {
            @Override
            public Object handle(BackendStandIn.Request r) {
                subListRequests[0]++;
                return BackendStandIn.badToken();
            }
        });
        host.startLogin();
        TestHost.idle();
        assertNotNull(host.find(AutoLoginDialog.class));
        // Destroys the activity while the auto-login delay is still pending.
        host.controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        MenuHost.settle();
        // Zero requests means the pending auto login was dropped together with the activity.
        assertEquals(0, subListRequests[0]);
    }

    /**
     * Only a recorded failure satisfies this, so a successful login does not end the wait.
     */
    private TestHost.Condition failed() {
        return new TestHost.Condition() {
            @Override
            public boolean met() {
                return host.authFailure != null;
            }
        };
    }

    /**
     * Met on success or failure alike, leaving the caller to assert which one happened.
     */
    private TestHost.Condition done() {
        return new TestHost.Condition() {
            @Override
            public boolean met() {
                return host.authResult != null || host.authFailure != null;
            }
        };
    }
}
