/*
 * Drives RefreshViewLayout and SpringView with synthetic touch drags on a 400 by 800 layout that
 * holds a three-row list. After each drag the main looper runs for 500 ms so springs and
 * animations can finish. Scroll offsets show the state: negative while the header is open,
 * positive while the footer is open, and zero when closed. Listener counters show whether a
 * refresh or load-more started, and finish calls close each state and control whether more data
 * may load.
 */
package com.ixtalor.sdk.core.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.refresh.RefreshViewLayout;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.ixtalor.sdk.core.widget.spring.SimpleFooter;
import com.ixtalor.sdk.core.widget.spring.SimpleHeader;
import com.ixtalor.sdk.core.widget.spring.SpringView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Pulling the refresh layouts down / up starts a refresh / load-more; finish springs them back.
 */
@RunWith(RobolectricTestRunner.class)
public class PullLayoutTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counters shared by both tests' listeners; JUnit creates a new instance for each test, so
     * they start at 0.
     */
    private int refreshes, loads;

    /**
     * Adds the list as the first child, then measures and lays out at 400x800 so the layout has a
     * size to pull against.
     */
    private void attach(ViewGroup layout) {
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        // -1 is MATCH_PARENT for both width and height.
        layout.addView(list, 0, new ViewGroup.LayoutParams(-1, -1));
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 800);
    }

    /** DOWN at fromY, several MOVEs to toY, UP. */
    private static void drag(View v, float fromY, float toY) {
        // All events share one downTime. Each MOVE comes 16 ms later and covers a fifth of the
        // distance, so a drag from 100 to 600 moves 100 px per step.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 200,
                    fromY + (toY - fromY) * i / 5, 0));
        }
        // The UP at toY, 100 ms after DOWN, ends the gesture and triggers any spring-back.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, toY, 0));
    }

    private static void settle() {
        // 500 ms of main-looper time is enough for the spring-back and finish animations in these
        // tests to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void refreshViewLayoutRefreshesAndLoadsMoreUntilNoMoreData() {
        RefreshViewLayout layout = new RefreshViewLayout(context, null);
        attach(layout);
        layout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshes++;
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loads++;
            }
        });

        // a short pull springs back without refreshing
        drag(layout, 100, 150);
        settle();
        assertEquals(0, refreshes);
        assertEquals(0, layout.getScrollY());

        // A 500 px pull down starts exactly one refresh.
        drag(layout, 100, 600);
        settle();
        assertEquals(1, refreshes);
        assertEquals("the header stays open while refreshing", -56, layout.getScrollY());
        // busy: another pull does nothing; finishing another state leaves the refresh running
        drag(layout, 100, 600);
        layout.finish(ViewRefreshState.LoadMore);
        settle();
        assertEquals(1, refreshes);
        assertEquals(-56, layout.getScrollY());

        // Ending the refresh springs the header closed.
        layout.finish(ViewRefreshState.Refresh, false);
        settle();
        assertEquals(0, layout.getScrollY());

        // A 600 px pull up starts one load-more, and the footer stays open at +56 while it runs.
        drag(layout, 700, 100);
        settle();
        assertEquals(1, loads);
        assertEquals(56, layout.getScrollY());
        // true marks that there is no more data, so the next pull up below starts no load.
        layout.finish(ViewRefreshState.LoadMore, true);
        settle();
        assertEquals(0, layout.getScrollY());

        // no more data: the pull-up no longer loads; a refresh with data re-enables it
        drag(layout, 700, 100);
        settle();
        assertEquals(1, loads);
        // Finishing with Default and false clears the no-more-data mark, so the following pull up
        // loads again.
        layout.finish(ViewRefreshState.Default, false);
        drag(layout, 700, 100);
        settle();
        assertEquals(2, loads);
    }

    @Test
    public void springViewCallsItsListenerAndFinishesBoth() {
        // FOLLOW type, with the simple header and footer as the views that are pulled into sight.
        SpringView spring = new SpringView(context, null);
        spring.setType(SpringView.Type.FOLLOW);
        spring.setHeader(new SimpleHeader(context));
        spring.setFooter(new SimpleFooter(context));
        attach(spring);
        spring.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadmore() {
                loads++;
            }
        });
        spring.onFinishFreshAndLoad(); // nothing running: no effect

        // A 500 px pull down calls onRefresh once.
        drag(spring, 100, 600);
        settle();
        assertEquals(1, refreshes);
        // One call closes whichever of refresh or load-more is running, here the refresh.
        spring.onFinishFreshAndLoad();
        settle();
        assertEquals(0, spring.getScrollY());

        // A 600 px pull up calls onLoadmore once, and the call below closes it.
        drag(spring, 700, 100);
        settle();
        assertEquals(1, loads);
        spring.onFinishFreshAndLoad();
        settle();
        assertEquals(0, spring.getScrollY());
    }
}
