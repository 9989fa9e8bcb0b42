/*
 * Receives the split result of a permission request, keyed by the requestCode that started it.
 */
package com.ixtalor.sdk.core.permissions;

import java.util.List;

/**
 * 权限申请结果（由 PermissionHelper.onRequestPermissionsResult 分发）
 */
public interface PermissionCallbacks {

    void onPermissionsGranted(int requestCode, List<String> perms);

    void onPermissionsDenied(int requestCode, List<String> perms);
}
