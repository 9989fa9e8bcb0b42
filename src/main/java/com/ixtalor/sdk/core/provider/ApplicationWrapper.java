/*
 * Keeps a weak reference to the last registered Activity and that Activity's application context.
 * context() prefers the Activity while it is alive and not finishing, then falls back to the
 * application obtained by reflection, then to the stored one. Other helpers use context() for
 * resources, preferences and services, and exit reuses the same reference.
 */
package com.ixtalor.sdk.core.provider;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.util.ResHelper;

import java.lang.ref.WeakReference;

/**
 * 全局上下文：register 保存游戏的 Activity，context() 在它存活时返回它（可直接 startActivity），
 * 否则返回 Application（经 ActivityThread.currentApplication() 取得，register 之前也可用）。
 */
public class ApplicationWrapper {

    /**
     * Weak, so a destroyed Activity can be collected. It starts out holding null, so get() works
     * before register is called.
     */
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);
    private static Context application;

    public static void register(Activity activity) {
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
            application = activity.getApplicationContext();
        }
    }

    public static Context context() {
        Activity activity = activityRef.get();
        // A finishing Activity is skipped even while still referenced, so callers never get a
        // context that is being torn down.
        if (activity != null && !activity.isFinishing()) {
            return activity;
        }
        Context current = currentApplication();
        // The reflected application wins. The stored one is used only when reflection returns
        // null.
        return current != null ? current : application;
    }

    /**
     * 退出游戏：结束 Activity
     */
    public static void exit(Activity activity) {
        if (activity == null) {
            activity = activityRef.get();
        }
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 图片加载的默认选项：加载中/失败显示 SDK 图标
     */
    public static ImageManagerImpl.ImageOptions getImageDefaultOption() {
        return new ImageManagerImpl.ImageOptions(ResHelper.getDrawable(context(), "xt_icon_sdk_logo"));
    }

    private static Context currentApplication() {
        try {
            // currentApplication is static, so invoke takes null as its receiver. Any failure,
            // including the cast, is caught and yields null.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
