package com.ixtalor.sdk.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.res.TypedArray;
import android.os.Bundle;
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
        String style = super.dialogStyle();
        int initViewCalls, initDataCalls;
        boolean dialogReadyInInitView;
        View close;

        @Override
        protected String getLayoutResName() {
            return "xt_dialog_game_order_edit";
        }

        @Override
        protected String dialogStyle() {
            return style;
        }

        @Override
        protected void initView(View view) {
            initViewCalls++;
            dialogReadyInInitView = getDialog() != null;
            close = findViewById(view, "game_order_edit_close");
        }

        @Override
        protected void initData() {
            initDataCalls++;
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
    public void showBuildsTheLayoutThenInitViewThenInitData() {
        FormDialog dialog = new FormDialog();
        assertSame(dialog, dialog.showDialog(fm));
        ShadowLooper.idleMainLooper();
        assertSame(dialog, fm.findFragmentByTag("FormDialog"));
        assertTrue(dialog.dialogReadyInInitView);
        assertNotNull(dialog.close);
        assertEquals(1, dialog.initDataCalls);
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void namedStyleIsAppliedToTheDialog() {
        FormDialog dialog = new FormDialog();
        dialog.style = "XTSDK.ThemeOverlay.FullScreen.AlertDialog";
        dialog.showDialog(fm, "full", new Bundle());
        ShadowLooper.idleMainLooper();
        TypedArray a = dialog.getDialog().getContext().obtainStyledAttributes(
                new int[]{android.R.attr.windowIsFloating});
        assertFalse(a.getBoolean(0, true));
        a.recycle();
        assertNotNull(dialog.getArguments());
    }

    @Test
    public void showingTwiceAddsOnce() {
        FormDialog dialog = new FormDialog();
        dialog.showDialog(fm, "form");
        ShadowLooper.idleMainLooper();
        assertSame(dialog, dialog.showDialog(fm, "form"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, dialog.initViewCalls);
    }

    @Test
    public void reShowRightAfterDismissShowsAgain() {
        // RechargeFragment keeps one failure dialog and re-shows it straight after dismissing it
        FormDialog dialog = new FormDialog();
        dialog.showDialog(fm);
        ShadowLooper.idleMainLooper();
        dialog.dismissAllowingStateLoss();
        dialog.showDialog(fm);
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isAdded());
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(2, dialog.initViewCalls);
    }
}
