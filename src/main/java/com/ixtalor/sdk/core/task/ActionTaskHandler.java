/*
 * Schedules empty messages by their what code on the main looper. Each one is delivered to
 * whichever callback is set when it arrives, so replacing or clearing the callbacks also affects
 * tasks already pending.
 */
package com.ixtalor.sdk.core.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 主线程定时任务：按 what 延时发送，分发时交给当时设置的回调。
 */
public class ActionTaskHandler extends Handler {

    public interface OnTaskCallbacks {
        void onTask(Message msg);
    }

    private OnTaskCallbacks callbacks;

    public ActionTaskHandler() {
        super(Looper.getMainLooper());
    }

    public void setCallbacks(OnTaskCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void startTask(int what, long delayMillis) {
        // Starting the same what twice queues two messages. removeTask(what) drops all pending
        // messages with that code.
        sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeTask(int what) {
        removeMessages(what);
    }

    @Override
    public void handleMessage(Message msg) {
        if (callbacks != null) {
            callbacks.onTask(msg);
        }
    }
}
