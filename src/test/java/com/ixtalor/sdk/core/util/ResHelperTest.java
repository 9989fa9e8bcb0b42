package com.ixtalor.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Resources are found by name in the package (no R class); text rules the screens rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class ResHelperTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApplicationWrapper.register(activity);
    }

    @Test
    public void resourcesAreFoundByName() {
        assertNotEquals(0, ResHelper.getLayout(activity, "xt_dialog_game_order_edit"));
        assertEquals("去设置", ResHelper.getString(activity, "xt_permissions_to_setting"));
        assertEquals(Color.parseColor("#FF7A00"), ResHelper.getColor(activity, "xt_color_primary"));
        assertEquals(3, ResHelper.getStringArray(activity, "xt_rebate_apply_description").length);
        assertNotEquals(0, ResHelper.getDrawable(activity, "xt_icon_sdk_logo"));
        // dotted style names resolve as written
        assertNotEquals(0, ResHelper.getStyle(activity, "XTSDK.ThemeOverlay.FullScreen.AlertDialog"));
        assertNotEquals(0, ResHelper.getStyle(activity, "XTSDK.Translucent.Activity"));
        assertEquals(0, ResHelper.getLayout(activity, "xt_no_such_layout"));
    }

    @Test
    public void viewsAreFoundByIdName() {
        android.view.View root = activity.getLayoutInflater()
                .inflate(ResHelper.getLayout(activity, "xt_dialog_game_order_edit"), null);
        assertTrue(ResHelper.findViewById(root, "game_order_edit_close") != null);
        assertNull(ResHelper.findViewById(root, "xt_no_such_id"));
    }

    @Test
    public void emptyMeansNullOrZeroLengthWithoutTrimming() {
        assertTrue(TextHelper.isEmpty(null));
        assertTrue(TextHelper.isEmpty(""));
        assertTrue(TextHelper.isNotEmpty(" "));
        assertEquals("", TextHelper.getEditText(new EditText(activity)));
        assertEquals("", TextHelper.getEditText(null));
    }

    @Test
    public void randomCodeHasTheAskedLength() {
        String code = TextHelper.getRandomCode(8);
        assertTrue(code.matches("[a-z0-9]{8}"));
        assertNotEquals(code, TextHelper.getRandomCode(8));
    }

    @Test
    public void plainTextCopiesThenRunsCallback() {
        final boolean[] ran = {false};
        TextHelper.plainText("player01", new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("player01", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ran[0]);
    }

    @Test
    public void nullMessagesAreAccepted() {
        LogHelper.d(null);
        LogHelper.e(null);
        ToastHelper.show(null);
        ToastHelper.show("");
        assertNull(ShadowToast.getLatestToast());
        ToastHelper.show("复制成功");
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }
}
