/*
 * Builds a FloatWindow from a 100 by 100 clickable view, with snapping to the nearest side and
 * top-start gravity, and drives it with single touch events on the container that wraps the view.
 * A tap produces one click. A drag sets isDrag, moves the container through its translation by the
 * pointer's travel, then snaps its X to the left or right edge with no click. setVisible switches
 * isShowing and the container's visibility.
 */
package com.ixtalor.sdk.core.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The float window sits on the activity's decor view: a tap reaches the content's click listener,
 * a drag moves the window (and snaps it to a side) without clicking, and it can be hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    /**
     * Counts content clicks; a drag must leave this count unchanged.
     */
    private int clicks;

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle(); // the click is posted
    }

    @Test
    public void tapClicksDragMovesAndHides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View content = new View(activity);
        content.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks++;
            }
        });
        FloatWindow window = new FloatWindow.Builder(activity)
                .setContentView(content)
                .setSidePattern(FloatWindow.SIDE_NEAREST)
                .setGravity(Gravity.START | Gravity.TOP)
                .setAlpha(1, 0.5f)
                .build();
        // create returns the window itself as its provider.
        IFloatWindowProvider provider = window.create();
        assertSame(window, provider);
        assertFalse("hidden until shown", window.isShowing());
        window.setVisible(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The content sits inside a container, and that container is a direct child of the
        // activity's decor view.
        ViewGroup parent = (ViewGroup) content.getParent();
        assertSame(activity.getWindow().getDecorView(), parent.getParent());
        assertTrue(window.isShowing());
        // The container takes the content's 100 px width.
        assertEquals(100, parent.getWidth());

        // DOWN and UP at the same point with no move in between counts as a tap.
        touch(parent, MotionEvent.ACTION_DOWN, 50, 50);
        touch(parent, MotionEvent.ACTION_UP, 50, 50);
        assertEquals(1, clicks);

        float startY = parent.getTranslationY();
        touch(parent, MotionEvent.ACTION_DOWN, 50, 50);
        // A move of 10 by 20 px is already enough to start a drag.
        touch(parent, MotionEvent.ACTION_MOVE, 60, 70);
        assertTrue(window.isDrag());
        // The pointer ends 100 px right of and 80 px below the DOWN point.
        touch(parent, MotionEvent.ACTION_MOVE, 150, 130);
        touch(parent, MotionEvent.ACTION_UP, 150, 130);
        assertFalse(window.isDrag());
        assertEquals("no click after a drag", 1, clicks);
        // Y follows the 80 px of vertical travel from where the drag started.
        assertEquals(startY + 80, parent.getTranslationY(), 0.01f);
        assertEquals("snapped to the left side", 0f, parent.getTranslationX(), 0.01f);

        // dragged past the middle it snaps to the right side
        int width = ((View) parent.getParent()).getWidth();
        touch(parent, MotionEvent.ACTION_DOWN, 50, 50);
        touch(parent, MotionEvent.ACTION_MOVE, 50 + width, 50);
        touch(parent, MotionEvent.ACTION_UP, 50 + width, 50);
        // Travel of a full parent width ends in the right half, so X snaps to the parent width
        // minus the container's 100 px, putting its right edge at the parent's edge.
        assertEquals(width - 100, parent.getTranslationX(), 0.01f);
        // If the parent were only 100 px wide, the expected X would be 0; this makes sure the snap
        // really moved right.
        assertNotEquals(0f, parent.getTranslationX());

        // Hiding sets the container to GONE, and showing it again sets isShowing back to true.
        window.setVisible(false);
        assertFalse(window.isShowing());
        assertEquals(View.GONE, parent.getVisibility());
        window.setVisible(true);
        assertTrue(window.isShowing());
    }
}
