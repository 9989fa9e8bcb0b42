/*
 * Binds to, unbinds from and looks up this app's services through ApplicationWrapper.context().
 */
package com.ixtalor.sdk.core.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

import java.util.List;

/**
 * 通过全局上下文绑定/解绑本应用的服务
 */
public class ServiceHelper {

    public static void bindService(Class<? extends Service> cls, ServiceConnection conn, int flags) {
        // Binds through the application context, so the binding does not belong to an Activity
        // that might finish.
        Context context = ApplicationWrapper.context().getApplicationContext();
        context.bindService(new Intent(context, cls), conn, flags);
    }

    /**
     * 未绑定（或已解绑）时忽略
     */
    public static void unbindService(ServiceConnection conn) {
        // unbindService throws IllegalArgumentException for a connection that is not registered,
        // and that exception is swallowed here.
        try {
            ApplicationWrapper.context().getApplicationContext().unbindService(conn);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * 本应用中该服务类是否在运行
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Class<?> cls) {
        Context context = ApplicationWrapper.context();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry. getRunningServices is deprecated, and on newer
        // Android versions it lists only the caller's own services.
        List<ActivityManager.RunningServiceInfo> services = am != null ? am.getRunningServices(Integer.MAX_VALUE) : null;
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // Requires both the class name and this app's package name to match, so a
                // same-named class in another app does not count.
                if (cls.getName().equals(info.service.getClassName())
                        && context.getPackageName().equals(info.service.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
