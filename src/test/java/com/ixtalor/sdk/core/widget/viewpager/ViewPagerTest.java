/*
 * Checks the SDK ViewPager with a FragmentPageAdapter of three text pages, A, B and C, and an
 * offscreen limit of 1. Each page has a container child of the pager, and pageText reads the
 * TextView inside it, or null once its fragment is gone. Jumping to page 2 shows C, hides and
 * empties page 0, and reports 2 only once. A long swipe to the right then reports 1 and brings A
 * back, while a 5 px swipe changes nothing.
 */
package com.ixtalor.sdk.core.widget.viewpager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager shows its adapter's fragments one at a time, keeps the offscreen limit and reports
 * page changes from setCurrentItem and from swipes.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewPagerTest {

    /**
     * Shows its "text" argument in a TextView, so a container's child tells which page it holds.
     */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            TextView tv = new TextView(getActivity());
            tv.setText(getArguments().getString("text"));
            return tv;
        }
    }

    /**
     * Factory the adapter calls to create a page; every call builds a new fragment with its text
     * stored in the arguments.
     */
    private static OnFragmentResult page(final String text) {
        return new OnFragmentResult() {
            @Override
            public Fragment createFragment() {
                Fragment f = new PageFragment();
                Bundle b = new Bundle();
                b.putString("text", text);
                f.setArguments(b);
                return f;
            }
        };
    }

    /** The text shown in the pager's page container i, or null when that page holds no fragment. */
    private static String pageText(ViewPager pager, int i) {
        // Treats child i of the pager as the container of page i.
        ViewGroup container = (ViewGroup) pager.getChildAt(i);
        return container.getChildCount() == 0 ? null
                : ((TextView) container.getChildAt(0)).getText().toString();
    }

    private static void idle() {
        // Runs pending fragment transactions and posted work on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void swipe(View v, float fromX, float toX) {
        // DOWN, a MOVE halfway, a MOVE at toX, then UP, each 16 ms apart and all at y 100.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 32, MotionEvent.ACTION_MOVE, toX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 48, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void showsPagesAndReportsChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity, null);
        activity.setContentView(pager);
        FragmentPageAdapter adapter = new FragmentPageAdapter(activity.getFragmentManager())
                .setDataChanged(page("A"), page("B"), page("C"));
        pager.setAdapter(adapter);
        // A limit of 1 keeps the current page and one neighbour on each side attached.
        pager.setOffscreenPageLimit(1);
        final List<Integer> selected = new ArrayList<>();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        // Lets the adapter's fragment transactions run before the first checks.
        idle();

        assertEquals("A", pageText(pager, 0));
        assertEquals(View.VISIBLE, pager.getChildAt(0).getVisibility());
        assertEquals("B", pageText(pager, 1));
        // Page 2 is two pages away from page 0, beyond the limit of 1, so its container is empty.
        assertEquals("outside the offscreen limit", null, pageText(pager, 2));

        // Jumps without animation; the repeated call below targets the page that is already
        // current.
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(2, false); // same page: no second report
        idle();
        assertEquals("[2]", selected.toString());
        assertEquals("C", pageText(pager, 2));
        assertEquals(View.VISIBLE, pager.getChildAt(2).getVisibility());
        assertEquals(View.INVISIBLE, pager.getChildAt(0).getVisibility());
        // Page 0 is now two pages away from page 2, so its fragment has been removed.
        assertEquals("page 0 is destroyed", null, pageText(pager, 0));

        // swipe to the right goes back one page; a swipe past the last page stays
        int width = pager.getWidth();
        // Swiping from 10% to 90% of the width moves right, back to page 1, which brings page 0
        // within the limit again.
        swipe(pager, width * 0.1f, width * 0.9f);
        swipe(pager, width * 0.9f, width * 0.9f - 5); // too short
        idle();
        assertEquals("[2, 1]", selected.toString());
        // With page 1 current, page 0 has a fragment again and shows A.
        assertEquals("A", pageText(pager, 0));
    }
}
