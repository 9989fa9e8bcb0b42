/*
 * Checks two rules of BaseDialogFragment.showDialog inside a Robolectric activity. A second show
 * with the same tag, while the dialog is already added, returns the same instance and does not add
 * it again. A dialog that is dismissed and shown again at once is added and shown a second time.
 * FormDialog counts its initView calls, so each test can tell how many times the dialog's view was
 * set up.
 */
package com.ixtalor.sdk.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * How the dialogs of the SDK are built and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseDialogFragmentTest {

    public static class FormDialog extends BaseDialogFragment {
        /**
         * Incremented on each initView call; the assertions compare it with the number of shows
         * that really took effect.
         */
        int initViewCalls;

        @Override
        protected String getLayoutResName() {
            return "xt_dialog_game_order_edit";
        }

        @Override
        protected void initView(View view) {
            initViewCalls++;
        }
    }

    private Activity activity;
    private FragmentManager fm;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        fm = activity.getFragmentManager();
    }

    @Test
    public void showingTwiceAddsOnce() {
        FormDialog dialog = new FormDialog();
        dialog.showDialog(fm, "form");
        // Runs the pending fragment transaction, so the dialog is already added when showDialog is
        // called the second time.
        ShadowLooper.idleMainLooper();
        // A second show with the same tag on an added dialog must hand back this same instance.
        assertSame(dialog, dialog.showDialog(fm, "form"));
        ShadowLooper.idleMainLooper();
        // A count of one means the second call built no second view.
        assertEquals(1, dialog.initViewCalls);
    }

    @Test
    public void reShowRightAfterDismissShowsAgain() {
        // RechargeFragment keeps one failure dialog and re-shows it straight after dismissing it
        FormDialog dialog = new FormDialog();
        dialog.showDialog(fm);
        ShadowLooper.idleMainLooper();
        // The removal is only queued here, and the next show is issued before the looper runs it.
        dialog.dismissAllowingStateLoss();
        dialog.showDialog(fm);
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isAdded());
        assertTrue(dialog.getDialog().isShowing());
        // initView ran once for each show, so the total is 2.
        assertEquals(2, dialog.initViewCalls);
    }
}
