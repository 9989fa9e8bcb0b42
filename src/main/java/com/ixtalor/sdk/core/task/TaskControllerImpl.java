/*
 * A single shared Handler on the main looper runs the posted Runnables there, either immediately
 * or after a delay, whichever thread posts them.
 */
package com.ixtalor.sdk.core.task;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程执行任务
 */
public class TaskControllerImpl {
    private static final TaskControllerImpl INSTANCE = new TaskControllerImpl();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static TaskControllerImpl with() {
        return INSTANCE;
    }

    public void post(Runnable r) {
        handler.post(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }
}
