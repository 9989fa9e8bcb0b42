/*
 * Drives the SDK's real-name, anti-addiction, online-report and picture-selection flows through
 * XTSDKApi under Robolectric, with each test calling start() first to build the host, both task
 * services and the SDK registration. start() hands each service's binder to the shadow application
 * for an Intent naming its class and lists both services as running in the shadow ActivityManager,
 * so SDK code that looks for or binds to them finds them. Tests then advance the main looper with
 * later(), wait on the server state (taking its lock for every read or write), and inspect the
 * activities and dialogs the SDK opens. Gallery answers the picture flow with one file path and is
 * reused by AccountCentreTest.
 */
package com.ixtalor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.TestHost;
import com.ixtalor.sdk.core.thread.DefaultPoolExecutor;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnAntiAddictionCallbacks;
import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;
import com.ixtalor.sdk.open.api.OnRealNameAuthCallbacks;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.stub.StandInState;
import com.ixtalor.sdk.ui.addiction.AntiAddictionAlertDialog;
import com.ixtalor.sdk.ui.addiction.AntiAddictionTaskService;
import com.ixtalor.sdk.ui.common.FloatingView;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.picture.PictureSelectorDialog;
import com.ixtalor.sdk.ui.report.ReportTaskService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Real name, anti-addiction, the online report and picture selection from XTSDKApi against the stand-in, and the report service's branches. The
 * two SDK services are built here and handed to bindService, as the system would, and reported
 * running.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {

    /**
     * Identity number typed into the real-name editor; the test expects the server's user record
     * to hold it afterwards.
     */
    private static final String ID_CARD = "11010519491231002X";

    /**
     * Stays null until start() runs, which is why tearDown checks it before stopping.
     */
    private TestHost host;
    /**
     * The server's own record for player01, so fields set here before login change what the server
     * answers, and fields the server updates can be asserted here.
     */
    private StandInState.User player;
    /**
     * Kept so tests can ask the report service's shadow whether it stopped itself.
     */
    private ServiceController<ReportTaskService> report;

    @After
    public void tearDown() {
        // A test that fails before start() leaves no host to stop.
        if (host != null) {
            host.stop();
        }
    }

    /** Stand-in, activity, services and the SDK registered; player01 not yet logged in. */
    private void start() {
        host = TestHost.create();
        player = host.server.state().users.get("player01");
        Application app = host.activity.getApplication();
        // create() runs onCreate before onBind is called below, so the binder comes from a created
        // service.
        report = Robolectric.buildService(ReportTaskService.class).create();
        ServiceController<AntiAddictionTaskService> addiction =
                Robolectric.buildService(AntiAddictionTaskService.class).create();
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        // Both services get the same wiring: a bind mapping and an entry in the running list.
        for (android.app.Service service : Arrays.asList(report.get(), addiction.get())) {
            ComponentName name = new ComponentName(app, service.getClass());
            // The binder is taken once here, so every bindService for an Intent naming that class
            // receives this instance's binder, as the system would deliver it.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(app, service.getClass()), name, service.onBind(null));
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = name;
            running.add(info);
        }
        // Without this list, getRunningServices would report neither service.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        // Registration comes last, after the services are bound and listed, so anything it does
        // with them finds them in place.
        host.register(host.option());
    }

    /**
     * Advances the main looper clock by whole minutes and runs the tasks that fall due, e.g.
     * later(6) runs work posted up to six minutes ahead.
     */
    private static void later(long minutes) {
        ShadowLooper.idleMainLooper(minutes, TimeUnit.MINUTES);
    }

    private int reports() {
        // Takes the same lock as the tests' writes to the server state.
        synchronized (host.server.state()) {
            return host.server.state().reports.size();
        }
    }

    /** Waits for that many reports and for their replies to reach the service. */
    private void waitReports(final int count) {
        assertTrue(waitFor(new TestHost.Condition() {
            @Override
            public boolean met() {
                // Reaching the count alone only means the server recorded the report; the pool
                // being idle as well means no task is still carrying its reply, and the idle that
                // follows then runs main-thread work the reply posted.
                return reports() == count && DefaultPoolExecutor.getDefault().getActiveCount() == 0;
            }
        }));
        TestHost.idle();
    }

    private static boolean waitFor(TestHost.Condition condition) {
        // Callers assert the result, so a condition that is never met within the 5000 budget fails
        // the test instead of hanging it.
        return TestHost.idleUntil(condition, 5000);
    }

    /** The next AntiAddictionAlertDialog the SDK started, brought up. */
    private AntiAddictionAlertDialog nextAlert() {
        // getNextStartedActivity takes the next queued start, so consecutive calls return
        // consecutive alerts, as the anti-addiction test relies on.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertNotNull("alert started", intent);
        assertEquals(AntiAddictionAlertDialog.class.getName(), intent.getComponent().getClassName());
        // started from the application context, so in a task of its own
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // setup() runs the lifecycle through resume so the alert's views exist for text() and
        // click().
        return Robolectric.buildActivity(AntiAddictionAlertDialog.class, intent).setup().get();
    }

    private static String text(Activity activity, String id) {
        // Ids are looked up by name in the activity's package resources at run time.
        return ((TextView) activity.findViewById(activity.getResources()
                .getIdentifier(id, "id", activity.getPackageName()))).getText().toString();
    }

    private static void click(Activity activity, String id) {
        activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
        // Idling after the click runs whatever the click handler posted before the caller asserts.
        TestHost.idle();
    }

    /** An unverified player is prompted at login and verifies through the editor. */
    @Test
    public void realNameCheckAtLogin() {
        start();
        // With name and card emptied and idCardStatus set to 2, the server reports player01 as
        // unverified, which this test expects to raise the real-name prompt at login.
        player.realName = "";
        player.idCard = "";
        player.idCardStatus = 2;
        // One-element array so the anonymous callback can hand its result back to the test.
        final AuthResult[] result = {null};
        XTSDKApi.with().setOnRealNameAuthCallbacks(new OnRealNameAuthCallbacks() {
            @Override
            public void onCallback(AuthResult r) {
                result[0] = r;
            }
        });
        host.login();
        AntiAddictionAlertDialog prompt = nextAlert();
        assertEquals("实名认证", text(prompt, "anti_addiction_alert_title"));
        // Confirming opens the editor as a fragment in the alert's own fragment manager, found
        // next by its tag.
        click(prompt, "anti_addiction_alert_confirm");
        final Fragment editor = prompt.getFragmentManager().findFragmentByTag("RealNameAddictionEditorDialog");
        // Typed with a space; the callback is expected to report the name without it.
        TestHost.<EditText>view(editor, "xt_tv_name").setText("张 三");
        TestHost.<EditText>view(editor, "xt_tv_card").setText(ID_CARD);
        TestHost.click(editor, "xt_tv_confirm_submit");
        // Submitting goes through the server, so the test waits for the callback instead of
        // checking at once.
        assertTrue(waitFor(new TestHost.Condition() {
            @Override
            public boolean met() {
                return result[0] != null;
            }
        }));
        assertEquals(1, result[0].getCode());
        assertEquals("张三", result[0].getRealName());
        // The verification is checked on both sides: the server record holds the card and
        // AccountManager reports the account verified locally.
        assertEquals(ID_CARD, player.idCard);
        assertTrue(prompt.isFinishing());
        assertTrue(AccountManager.with().isRealNameAuth());
    }

    /** A visitor's poll finds the limit reached: the game is told and the alert opens. */
    @Test
    public void antiAddictionAlertWhenTheLimitIsReached() {
        start();
        player.realName = "";
        player.idCard = "";
        // The anti-addiction case uses idCardStatus 1 with no name or card, for which the prompt
        // offers a guest choice.
        player.idCardStatus = 1;
        final List<Integer> states = new ArrayList<>();
        XTSDKApi.with().setOnAntiAddictionCallbacks(new OnAntiAddictionCallbacks() {
            @Override
            public void onCallback(int code) {
                states.add(code);
            }
        });
        host.login();
        AntiAddictionAlertDialog prompt = nextAlert();
        assertEquals("游客", text(prompt, "anti_addiction_alert_cancel"));
        // Continuing as a guest closes the prompt and lets the online report start.
        click(prompt, "anti_addiction_alert_cancel");
        // the clock passes the guest's hour since the online report
        later(1);
        waitReports(1);
        // Moving the server clock 61 minutes past now puts the guest beyond the hour, so the next
        // indulgence poll finds the limit reached.
        synchronized (host.server.state()) {
            host.server.state().clock = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(61);
        }
        // Six minutes lets a poll scheduled within that span run.
        later(6);
        // The poll starts only if startTask reaches the service after it has connected.
        assertTrue("no poll of getUserIndulgeNew", waitFor(new TestHost.Condition() {
            @Override
            public boolean met() {
                return !states.isEmpty();
            }
        }));
        // Exactly one callback, with code 1, is expected from the limit being reached.
        assertEquals(Arrays.asList(1), states);
        // The limit alert is the second started activity, after the login prompt taken earlier.
        AntiAddictionAlertDialog alert = nextAlert();
        assertEquals("操作提示", text(alert, "anti_addiction_alert_title"));
        assertEquals("实名认证", text(alert, "anti_addiction_alert_cancel"));
    }

    /** Online report, login notice, float ball that opens the menu; the report repeats. */
    @Test
    public void startTaskReportsShowsNoticeAndFloatBall() throws Exception {
        start();
        // Set before login so the login reply carries the notice that MsgAlertDialog shows.
        host.server.state().loginNotice = new JSONObject().put("title", "维护公告").put("content", "今晚停服维护");
        host.login();
        // One minute lets the first online report go out.
        later(1);
        assertTrue(waitFor(new TestHost.Condition() {
            @Override
            public boolean met() {
                return reports() == 1 && host.find(MsgAlertDialog.class) != null;
            }
        }));
        synchronized (host.server.state()) {
            // The first report is expected to carry bt "1".
            assertEquals("1", host.server.state().reports.get(0).get("bt"));
        }
        MsgAlertDialog notice = host.find(MsgAlertDialog.class);
        assertEquals("维护公告", TestHost.<TextView>view(notice, "msg_alert_title").getText().toString());
        assertEquals("今晚停服维护", TestHost.<TextView>view(notice, "msg_alert_message").getText().toString());

        assertTrue(XTSDKApi.with().isShowingFloatWindow());
        // The float ball is a view added under the activity's decor view, so it is found by
        // walking that tree.
        FloatingView ball = find(host.activity.getWindow().getDecorView());
        assertNotNull(ball);
        ball.performClick();
        TestHost.idle();
        // Clicking the ball is expected to add the menu fragment under this tag.
        assertNotNull(host.activity.getFragmentManager().findFragmentByTag("xian_tu_menu_content"));

        // a code-1 reply with data_code 1 schedules the next report 9 minutes later
        later(10);
        // Ten minutes passes the nine-minute delay, so a second report must arrive.
        waitReports(2);
    }

    /**
     * Depth-first walk returning the first FloatingView found, or null when the tree holds none.
     */
    private static FloatingView find(View view) {
        if (view instanceof FloatingView) {
            return (FloatingView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FloatingView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** data_code 0 (offline report) ends the polling but keeps the service; a failed reply stops it. */
    @Test
    public void reportStopsUnlessTheReplyAsksForMore() {
        start();
        host.login();
        later(1);
        waitReports(1);
        XTSDKApi.with().logout();
        // Logging out sends another report a minute later, whose reply carries data_code 0.
        later(1);
        waitReports(2);
        // Ten minutes is past the nine-minute repeat, yet no third report may appear within the
        // 500 budget, and the service must still be running.
        later(10);
        assertFalse(TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                return reports() > 2;
            }
        }, 500));
        assertFalse(shadowOf(report.get()).isStoppedBySelf());

        // a token the server no longer knows fails the report
        synchronized (host.server.state()) {
            // Emptying the tokens under the lock makes the next report's token unknown to the
            // server, so that report fails.
            host.server.state().tokens.clear();
        }
        // A second logout is needed to send a report with the now unknown token.
        XTSDKApi.with().logout();
        later(1);
        assertTrue(waitFor(new TestHost.Condition() {
            @Override
            public boolean met() {
                return shadowOf(report.get()).isStoppedBySelf();
            }
        }));
    }

    /** A gallery that answers one picture path, as MediaStore would. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so a test can set it before the SDK queries the provider; each test using it sets
         * it first.
         */
        public static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The single column is named after MediaStore's DATA column, the one a MediaStore
            // image query returns file paths in.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** showPicture, gallery, crop, and the cropped file reaches the game. */
    @Test
    public void pictureFromTheGallery() throws Exception {
        start();
        // Registered under the authority used in the result URI below, so the SDK's query for that
        // URI reaches Gallery.
        Robolectric.setupContentProvider(Gallery.class, "xt.test.gallery");
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        // Either branch passing lets the test run again when the folder or file is already there.
        assertTrue(picked.getParentFile().mkdirs() || picked.getParentFile().isDirectory());
        assertTrue(picked.createNewFile() || picked.isFile());
        Gallery.path = picked.getPath();
        // Granting storage permissions up front keeps the SDK from asking for them.
        shadowOf(host.activity.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final File[] result = {null};
        XTSDKApi.with().showPicture(new OnPictureSelectedCallbacks() {
            @Override
            public void onResult(File file) {
                result[0] = file;
            }
        });
        // Idling lets the selector dialog appear before it is looked up.
        TestHost.idle();
        PictureSelectorDialog selector = host.find(PictureSelectorDialog.class);
        TestHost.click(selector, "picture_selector_gallery");
        // Choosing the gallery dismisses the selector, which may still be mid-removal at this
        // point.
        assertTrue(selector.isRemoving() || !selector.isAdded());

        ShadowActivity shadow = shadowOf(host.activity);
        // The request code is passed back unchanged so the SDK can match the result to its pending
        // pick.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        XTSDKApi.with().onActivityResult(host.activity, pick.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://xt.test.gallery/images/1")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop request points at the path Gallery returned, showing the SDK used the cursor's
        // value.
        assertTrue(crop.intent.getData().toString().endsWith("DCIM/photo.jpg"));
        // The crop result carries an empty Intent; the file the SDK delivers must exist and be
        // named with the IMG_ prefix.
        XTSDKApi.with().onActivityResult(host.activity, crop.requestCode, Activity.RESULT_OK, new Intent());
        assertNotNull(result[0]);
        assertTrue(result[0].getName().startsWith("IMG_"));
        assertTrue(result[0].isFile());
    }
}
