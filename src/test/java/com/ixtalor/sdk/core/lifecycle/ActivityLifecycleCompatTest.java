/*
 * Checks that ActivityLifecycleCompat calls onDestroy only for the activity given to its
 * constructor, and only once. The anonymous subclass records each activity it is called for. The
 * test destroys an unrelated activity, then the registered one, then a newly built one, and the
 * count goes 0, 1, 1.
 */
package com.ixtalor.sdk.core.lifecycle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's teardown hook runs once, for the registered activity only.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleCompatTest {

    @Test
    public void onDestroyRunsOnceForItsOwnActivity() {
        final List<Activity> destroyed = new ArrayList<>();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        // Constructing the object is enough to hook it up; the test keeps no reference to it.
        new ActivityLifecycleCompat(game.get()) {
            @Override
            protected void onDestroy(Activity activity) {
                destroyed.add(activity);
            }
        };
        // Destroying a different activity first must not reach the hook.
        other.pause().stop().destroy();
        assertEquals(0, destroyed.size());
        game.pause().stop().destroy();
        assertEquals(1, destroyed.size());
        // The call carries the registered activity itself.
        assertEquals(game.get(), destroyed.get(0));
        // unregistered after the call: a recreated activity does not trigger it again
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        assertEquals(1, destroyed.size());
    }
}
