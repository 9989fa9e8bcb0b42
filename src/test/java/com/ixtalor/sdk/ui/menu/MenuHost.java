/*
 * Test helper that starts a TestHost, logs a named player in, opens the SDK menu and finds
 * fragments by class at any depth of child fragment managers. host, state and user are fixed at
 * construction, and user comes from state.users by name. The wait helpers all poll through
 * TestHost.idleUntil for a fixed time. waitFor throws when its fragment never appears, while
 * waitGone, waitText and settle return without checking. waitToast hands back the latest toast for
 * the caller to assert.
 */
package com.ixtalor.sdk.ui.menu;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.TestHost;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.stub.StandInState;
import com.ixtalor.sdk.ui.account.AccountFragment;

import org.robolectric.shadows.ShadowToast;

/**
 * The menu as the SDK opens it: stand-in, SDK registered, a player logged in through the real
 * dialogs, then XTSDKApi.showMenu(true). Finds screens at any depth of child fragment managers.
 */
public final class MenuHost {
    public final TestHost host;
    public final StandInState state;
    public final StandInState.User user;

    private MenuHost(TestHost host, String username) {
        this.host = host;
        this.state = host.server.state();
        // users.get gives null for an unknown name, and the first use of user then fails.
        this.user = state.users.get(username);
    }

    /** Logs the player in ("player01" through TestHost.login, others through the same dialogs). */
    public static MenuHost login(String username) {
        TestHost host = TestHost.start();
        MenuHost menu = new MenuHost(host, username);
        // The user record is changed while holding the state object's lock.
        synchronized (menu.state) {
            // no mandatory real-name dialog on top of the menu
            menu.user.idCardStatus = 0;
        }
        if ("player01".equals(username)) {
            host.login();
        } else {
            // Other names go through the login dialogs. drive enters the name and password and
            // stops once either a result or a failure has been recorded.
            host.startLogin();
            final TestHost h = host;
            host.drive(username, "123456", new TestHost.Condition() {
                @Override
                public boolean met() {
                    return h.authResult != null || h.authFailure != null;
                }
            });
            // No result means the login failed or timed out. The failure, which may be null, goes
            // into the message.
            if (host.authResult == null) throw new AssertionError("login failed: " + host.authFailure);
        }
        return menu;
    }

    /** showMenu(true), then waits until the account centre shows the user name from the server. */
    public AccountFragment openMenu() {
        XTSDKApi.with().showMenu(true);
        final AccountFragment account = waitFor(AccountFragment.class);
        // The server's user name appearing shows that the account page has loaded its data, not
        // just been added.
        waitText(account, "xt_tv_username", user.username);
        return account;
    }

    public <T extends Fragment> T find(Class<T> type) {
        return find(host.activity.getFragmentManager(), type);
    }

    /**
     * Searches depth-first over fragments that are added and not being removed. A match also needs
     * a view. Any fragment that is not a match has its child manager searched before the next
     * sibling is checked, so an added fragment without a view is passed over but its children are
     * still searched.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (!f.isAdded() || f.isRemoving()) continue;
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    public <T extends Fragment> T waitFor(final Class<T> type) {
        TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                return find(type) != null;
            }
        }, 5000);
        // Looks again after waiting, so the returned fragment is the one present now. A miss names
        // the class in the error.
        T f = find(type);
        if (f == null) throw new AssertionError(type.getSimpleName() + " not shown");
        return f;
    }

    /**
     * Returns after five seconds even if the fragment is still shown, without raising an error.
     */
    public void waitGone(final Class<? extends Fragment> type) {
        TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                return find(type) == null;
            }
        }, 5000);
    }

    public static void waitText(final Fragment f, final String id, final String text) {
        TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                return text.equals(text(f, id));
            }
        }, 5000);
    }

    /** Waits until the latest toast is the text (requests answer on background threads). */
    public static String waitToast(final String text) {
        TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                // Only the most recent toast counts, so an earlier toast with the same text does
                // not satisfy the wait once another toast has followed.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000);
        // On timeout this differs from the expected text, so the caller's assertEquals shows what
        // was displayed instead.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets pending requests finish. */
    public static void settle() {
        TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                // The condition is never met, so this always idles for the full 400 ms.
                return false;
            }
        }, 400);
    }

    public static String text(Fragment f, String id) {
        return TestHost.<TextView>view(f, id).getText().toString();
    }

    public static void type(Fragment f, String id, String text) {
        TestHost.<EditText>view(f, id).setText(text);
    }

    public static boolean visible(Fragment f, String id) {
        // INVISIBLE and GONE both count as not visible.
        return TestHost.<View>view(f, id).getVisibility() == View.VISIBLE;
    }

    public void stop() {
        host.stop();
    }
}
