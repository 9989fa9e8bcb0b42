package com.ixtalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnInitCallbacks;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.stub.BackendStandIn;
import com.ixtalor.sdk.ui.agreement.PermissionsPromptDialog;
import com.ixtalor.sdk.ui.auth.AuthSwitcherDialog;
import com.ixtalor.sdk.ui.auth.SecondaryAccountListDialog;
import com.ixtalor.sdk.ui.data.api.Constant;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared test host: the stand-in (on a free port), an Activity, the SDK registered on it, and a login of
 * "player01" through the real dialogs. Call {@link #stop()} in @After: destroying the activity runs
 * the SDK's own teardown (logout, dispatcher cleared), so the singletons are clean for the next test.
 */
public final class TestHost {

    /**
     * A fixed port for tests using the asset option, whose address must match. Other tests pass 0
     * for a free port.
     */
    public static final int PORT = 18321;

    public interface Condition {
        boolean met();
    }

    public final BackendStandIn server;
    public final ActivityController<Activity> controller;
    public final Activity activity;
    /** "ok" or the failure message of the last register */
    public volatile String initResult;
    /** results of the last {@link #login()} */
    public volatile AuthResult authResult;
    /**
     * These fields are volatile because SDK callbacks may write them off the test thread while the
     * polling loop reads them.
     */
    public volatile String authFailure;

    private TestHost(BackendStandIn server) {
        this.server = server;
        // setup() takes the activity through create, start and resume, so it can host dialogs
        // right away.
        this.controller = Robolectric.buildActivity(Activity.class).setup();
        this.activity = controller.get();
        // Granted before any register, so the SDK finds Constant.PERMISSION already granted.
        shadowOf(activity.getApplication()).grantPermissions(Constant.PERMISSION);
    }

    /** Stand-in on a free port and activity only; the SDK is not registered. */
    public static TestHost create() {
        return create(0);
    }

    /** Port {@link #PORT} is for tests that register with the asset "xtsdk_option.json". */
    public static TestHost create(int port) {
        return new TestHost(BackendStandIn.start(port));
    }

    /** Stand-in, activity and the SDK registered with {@link #option()}; waits for onInitSuccess. */
    public static TestHost start() {
        TestHost host = create();
        host.register(host.option());
        if (!"ok".equals(host.initResult)) {
            host.stop();
            throw new AssertionError("register failed: " + host.initResult);
        }
        return host;
    }

    public Option option() {
        Option option = new Option();
        option.setIpAddress(server.baseUrl());
        option.setDebug(true);
        return option;
    }

    public void register(Option option) {
        // Reset so the wait below ends on this register's callback, not on a value left from an
        // earlier one.
        initResult = null;
        XTSDKApi.with().register(activity, option, new OnInitCallbacks() {
            @Override
            public void onInitSuccess() {
                initResult = "ok";
            }

            @Override
            public void onInitFailure(String msg) {
                initResult = String.valueOf(msg);
            }
        });
        // The result is not checked here. After 5 seconds initResult may still be null, and
        // callers must check it.
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return initResult != null;
            }
        }, 5000);
    }

    /** Logs "player01"/"123456" in through the prompt, the login dialog and (if shown) the list. */
    public AuthResult login() {
        startLogin();
        drive("player01", "123456", new Condition() {
            @Override
            public boolean met() {
                return authResult != null || authFailure != null;
            }
        });
        if (authResult == null) {
            throw new AssertionError("login failed: " + authFailure);
        }
        return authResult;
    }

    /** XTSDKApi.login with callbacks that fill authResult / authFailure. */
    public void startLogin() {
        // Both fields are cleared so drive's condition only sees the outcome of this login.
        authResult = null;
        authFailure = null;
        XTSDKApi.with().login(new OnAuthCallbacks() {
            @Override
            public void onLoginSuccess(AuthResult result) {
                authResult = result;
            }

            @Override
            public void onLoginFailure(String msg) {
                authFailure = msg;
            }

            @Override
            public void onDeclinePrivacyAgreement() {
                // Declining the privacy agreement is recorded as a login failure.
                authFailure = "declined";
            }
        });
    }

    /**
     * Plays the player until the condition holds: confirms the prompt, signs in once (unless username
     * is null), picks the first sub-account once.
     */
    public boolean drive(final String username, final String password, final Condition until) {
        // done[0] means credentials were typed and done[1] means a sub-account was picked. Each
        // happens once, even if its dialog reappears. The prompt, by contrast, is confirmed every
        // time it is seen.
        final boolean[] done = {false, false};
        return idleUntil(new Condition() {
            @Override
            public boolean met() {
                PermissionsPromptDialog prompt = find(PermissionsPromptDialog.class);
                if (prompt != null) {
                    click(prompt, "permissions_confirm");
                }
                AuthSwitcherDialog auth = find(AuthSwitcherDialog.class);
                if (auth != null && !done[0] && username != null) {
                    done[0] = true;
                    typeLogin(auth, username, password);
                }
                SecondaryAccountListDialog list = find(SecondaryAccountListDialog.class);
                if (list != null && !done[1]) {
                    done[1] = true;
                    // performItemClick with position 0 picks the first sub-account; the view and
                    // id arguments are not needed.
                    TestHost.<ListView>view(list, "secondary_account_list").performItemClick(null, 0, 0);
                }
                // Checked after each pass of dialog handling. drive returns false after 30 seconds
                // if the condition never holds.
                return until.met();
            }
        }, 30000);
    }

    /** Types an account and password into the login dialog and presses "login". */
    public static void typeLogin(AuthSwitcherDialog auth, String username, String password) {
        TestHost.<EditText>view(auth, "auth_username").setText(username);
        TestHost.<EditText>view(auth, "auth_password").setText(password);
        click(auth, "auth_login");
    }

    /** The first added (and not removing) fragment of the type on the activity's manager. */
    public <T extends Fragment> T find(Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            // Dismissed dialogs can linger in the manager, so only added, non-removing fragments
            // with a view count.
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving() && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Fragment f, String idName) {
        int id = f.getResources().getIdentifier(idName, "id", f.getActivity().getPackageName());
        return (T) f.getView().findViewById(id);
    }

    public static void click(Fragment f, String idName) {
        view(f, idName).performClick();
        // Idles after the click so work it posts on the main looper runs before the caller
        // continues.
        idle();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Idles the main looper with short sleeps (HTTP runs on background threads) until met or timeout. */
    public static boolean idleUntil(Condition condition, long timeoutMs) {
        // Uses wall-clock time, and the condition is checked at least once even with a timeout of
        // 0.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Idling comes before the check, so callbacks posted from background threads run
            // before each test of the condition.
            idle();
            if (condition.met()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The short sleep lets background HTTP threads make progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is treated like a timeout.
                return false;
            }
        }
    }

    /** Waits until the list shows the given number of rows, and fails if it does not. */
    public static ListView waitRows(final ListView list, final int rows) {
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getCount() == rows;
            }
        }, 5000);
        // The assert after the wait turns a timeout into a clear expected-versus-actual row count.
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    public void stop() {
        try {
            // Skips destroy if the test already destroyed the activity. Destroying runs the SDK's
            // logout and dispatcher cleanup.
            if (!activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
            idle();
        } finally {
            // Runs in finally, so the port is freed even if activity teardown throws.
            server.stop();
        }
    }
}
