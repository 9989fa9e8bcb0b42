/*
 * Checks ActionTaskHandler's delayed tasks and the blocking execute of DefaultPoolExecutor. A task
 * started before setCallbacks still reaches the callback set afterwards, and a removed task never
 * fires. The pool call returns the Callable's value, or null when the Callable throws.
 */
package com.ixtalor.sdk.core.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Message;

import com.ixtalor.sdk.core.thread.DefaultPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Timed tasks of the polling services, and the blocking pool call of the QR dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionTaskHandlerTest {

    @Test
    public void callbackIsReadWhenTheTaskFiresAndRemovedTasksDoNotFire() {
        final List<Integer> fired = new ArrayList<>();
        ActionTaskHandler handler = new ActionTaskHandler();
        // the services' fallback paths start the task before setting the callbacks
        handler.startTask(1, 1000);
        // Both tasks fall due at 1000 ms; task 2 is removed before the clock moves.
        handler.startTask(2, 1000);
        handler.setCallbacks(new ActionTaskHandler.OnTaskCallbacks() {
            @Override
            public void onTask(Message msg) {
                fired.add(msg.what);
            }
        });
        handler.removeTask(2);
        // At 999 ms nothing is due yet, so the list stays empty.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(0, fired.size());
        // One more millisecond reaches 1000 ms, and only task 1 fires; it reaches the callback
        // even though that callback was set after startTask.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(1, fired.size());
        assertEquals(1, (int) fired.get(0));
    }

    @Test
    public void poolCallBlocksForTheResultAndGivesNullOnFailure() {
        // execute waits for the Callable and returns its value directly.
        assertEquals("qr", DefaultPoolExecutor.getDefault().execute(new Callable<String>() {
            @Override
            public String call() {
                return "qr";
            }
        }));
        // The exception thrown in call() does not escape execute; the result is null instead.
        assertNull(DefaultPoolExecutor.getDefault().execute(new Callable<String>() {
            @Override
            public String call() {
                throw new IllegalStateException("encode failed");
            }
        }));
    }
}
