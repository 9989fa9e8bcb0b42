/*
 * Checks PermissionHelper. onRequestPermissionsResult splits a result into granted and denied
 * names and calls the receiver. hasPermissions is true only when every name in the array is
 * granted. Receiver keeps the last list each callback received, so a null field means that
 * callback never ran.
 */
package com.ixtalor.sdk.core.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

/**
 * The gallery pick proceeds only when every asked permission is granted.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    /**
     * Two storage permissions, in the same order as the grant results passed with them.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Records the list from each callback; the request code is ignored.
     */
    static class Receiver implements PermissionCallbacks {
        List<String> granted, denied;

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            granted = perms;
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            denied = perms;
        }
    }

    @Test
    public void grantedOnlyWhenAllAreGranted() {
        Receiver r = new Receiver();
        // WRITE is granted and READ is denied, so only the denied callback runs, with READ alone,
        // and the granted callback is never called.
        PermissionHelper.onRequestPermissionsResult(r, 1, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(r.granted);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), r.denied);

        r = new Receiver();
        // Both are granted, so onPermissionsGranted gets both names in array order and
        // onPermissionsDenied is not called.
        PermissionHelper.onRequestPermissionsResult(r, 1, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(STORAGE), r.granted);
        assertNull(r.denied);
    }

    @Test
    public void interruptedRequestCallsNothing() {
        Receiver r = new Receiver();
        // Empty arrays, which is what a cancelled request delivers, lead to neither callback.
        PermissionHelper.onRequestPermissionsResult(r, 1, new String[0], new int[0]);
        assertNull(r.granted);
        assertNull(r.denied);
    }

    @Test
    public void hasPermissionsNeedsEveryOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only READ is granted at this point, so hasPermissions must be false because WRITE is
        // missing.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertFalse(PermissionHelper.hasPermissions(activity, STORAGE));
        // Granting WRITE as well completes the set, so the same call now returns true.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(PermissionHelper.hasPermissions(activity, STORAGE));
    }
}
