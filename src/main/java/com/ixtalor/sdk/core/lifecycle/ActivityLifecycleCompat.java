/*
 * Watches one activity for destruction. The constructor registers with that activity's
 * Application. onActivityDestroyed matches the target by identity, unregisters and then calls
 * onDestroy. Events for other activities are ignored, and the other lifecycle methods are empty,
 * so subclasses override only onDestroy.
 */
package com.ixtalor.sdk.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 监听一个 Activity 的销毁：构造时注册，该 Activity 销毁时调用 onDestroy 并注销。
 */
public abstract class ActivityLifecycleCompat implements Application.ActivityLifecycleCallbacks {
    /**
     * Held strongly until the listener is unregistered on destruction.
     */
    private final Activity target;

    public ActivityLifecycleCompat(Activity activity) {
        this.target = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    protected void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == target) {
            // Unregistered before onDestroy, so the listener is removed even if onDestroy throws.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            onDestroy(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
