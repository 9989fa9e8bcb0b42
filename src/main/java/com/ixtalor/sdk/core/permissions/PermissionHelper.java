/*
 * Static helpers for runtime permissions on framework Fragments. hasPermissions checks, and
 * requestPermissions asks through the host fragment. The host forwards its result to
 * onRequestPermissionsResult, which sorts the permissions and calls the receiver only if it
 * implements PermissionCallbacks. Below API 23, permissions count as granted and never as
 * permanently denied.
 */
package com.ixtalor.sdk.core.permissions;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限（framework 版，不依赖 androidx）
 */
public class PermissionHelper {

    /**
     * With no perms the loop does not run, and the result is true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Fragment host, int requestCode, String... perms) {
        host.requestPermissions(perms, requestCode);
    }

    /**
     * 全部授予时回调 onPermissionsGranted，否则以被拒绝的权限回调 onPermissionsDenied；
     * 申请被中断（结果为空）时不回调。
     */
    public static void onRequestPermissionsResult(Object receiver, int requestCode, String[] permissions, int[] grantResults) {
        if (!(receiver instanceof PermissionCallbacks) || permissions.length == 0) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A missing grant result counts as denied. Example: perms [A, B] with results
            // [GRANTED] give granted [A] and denied [B], so only onPermissionsDenied is called,
            // with [B].
            boolean ok = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            (ok ? granted : denied).add(permissions[i]);
        }
        PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
        if (denied.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted);
        } else {
            callbacks.onPermissionsDenied(requestCode, denied);
        }
    }

    /**
     * 被拒权限中有不再提示理由的（用户选了"不再询问"）
     */
    public static boolean somePermissionPermanentlyDenied(Fragment host, List<String> perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // True as soon as one permission has no rationale to show. This is also the case for a
        // permission never requested, so the answer means something only after a denial.
        for (String perm : perms) {
            if (!host.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }
}
