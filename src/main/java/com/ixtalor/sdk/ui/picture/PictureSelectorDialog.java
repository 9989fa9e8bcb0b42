/*
 * Shows a bottom dialog with camera, gallery and cancel buttons, checks runtime permissions, and
 * only then reports the choice through OnActionCallback and dismisses itself. A missing permission
 * is requested through PermissionHelper, which reports back through onPermissionsGranted or
 * onPermissionsDenied, keyed by the request code of the button that was pressed. The window width
 * is recomputed on attach, start, resume and configuration change: the full screen width in
 * portrait, and half of it otherwise. Launching the camera or the gallery is left to the
 * callback's owner.
 */
package com.ixtalor.sdk.ui.picture;

import android.Manifest;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.permissions.PermissionCallbacks;
import com.ixtalor.sdk.core.permissions.PermissionHelper;
import com.ixtalor.sdk.core.permissions.RationaleDialogFragment;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ResHelper;

import java.util.List;

/**
 * 照片选择Dialog
 */
public class PictureSelectorDialog extends BaseDialogFragment implements PermissionCallbacks {

    // request permission code
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 200;
    /**
     * The two codes map a permission result back to the button that asked for it.
     */
    private static final int REQUEST_PERMISSION_EXTERNAL_CODE = 201;

    // request permission
    private static final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA};
    /**
     * The gallery path asks for both storage permissions in a single request.
     */
    private static final String[] PERMISSION_EXTERNAL = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * When null, both actions simply dismiss the dialog.
     */
    private OnActionCallback onActionCallback;

    public PictureSelectorDialog() {
        super();
    }

    public void setOnActionCallback(OnActionCallback onActionCallback) {
        this.onActionCallback = onActionCallback;
    }

    @Override
    protected String getLayoutResName() {
        // The layout is resolved by name and must contain the three ids that initView looks up.
        return "xt_dialog_picture_selector";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.BottomSheetDialog";
    }

    @Override
    protected void initView(View view) {
        findViewById(view, "picture_selector_camera").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureSelectorDialog.this.takePicture();
            }
        });
        findViewById(view, "picture_selector_gallery").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureSelectorDialog.this.startPicture();
            }
        });
        findViewById(view, "picture_selector_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureSelectorDialog.this.dismiss();
            }
        });

        // Resizes once the view is attached to a window; onStart and onResume also resize, since
        // any of these may run first.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                refreshWindowSize(getResources().getConfiguration());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    @Override
    protected void initData() {
        // Sets the initial gravity; refreshWindowSize later replaces it with CENTER_HORIZONTAL |
        // BOTTOM.
        setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation switches between full and half width.
        refreshWindowSize(newConfig);
    }

    private void startPicture() {
        // Without the permissions, the dialog stays open and the flow continues in
        // onPermissionsGranted or onPermissionsDenied.
        if (!PermissionHelper.hasPermissions(getActivity(), PERMISSION_EXTERNAL)) {
            PermissionHelper.requestPermissions(this, REQUEST_PERMISSION_EXTERNAL_CODE, PERMISSION_EXTERNAL);
        } else {
            if (onActionCallback != null) {
                onActionCallback.onStartPicture();
            }
            // Dismissing while allowing state loss avoids IllegalStateException if the host has
            // already saved its state.
            dismissAllowingStateLoss();
        }
    }

    private void takePicture() {
        if (!PermissionHelper.hasPermissions(getActivity(), PERMISSION_CAMERA)) {
            PermissionHelper.requestPermissions(this, REQUEST_PERMISSION_CAMERA_CODE, PERMISSION_CAMERA);
        } else {
            if (onActionCallback != null) {
                onActionCallback.onTakePicture();
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to PermissionHelper so it can call onPermissionsGranted or
        // onPermissionsDenied on this dialog.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The request code decides which action runs, and the dialog is dismissed whatever the
        // code.
        if(requestCode == REQUEST_PERMISSION_EXTERNAL_CODE) {
            if (onActionCallback != null) {
                onActionCallback.onStartPicture();
            }
        } else if(requestCode == REQUEST_PERMISSION_CAMERA_CODE){
            if (onActionCallback != null) {
                onActionCallback.onTakePicture();
            }
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial shows the settings prompt; on an ordinary denial nothing happens
        // and the dialog stays open for another try.
        if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
            String tag = RationaleDialogFragment.class.getSimpleName();
            String message = ResHelper.getString(getActivity(), "xt_permissions_setting_tips");
            String button = ResHelper.getString(getActivity(), "xt_permissions_to_setting");
            Bundle extras = RationaleDialogFragment.toBundle(message, button);
            RationaleDialogFragment dialog = new RationaleDialogFragment();
            dialog.setArguments(extras);
            dialog.show(getFragmentManager(), tag);
            // The confirm button opens this app's system settings page so the user can grant the
            // permission by hand.
            dialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceHelper.startCurrentApplicationSettingActivity(getActivity());
                }
            });
        }
    }

    private void refreshWindowSize(Configuration configuration) {
        // Returns early when the host activity has no window.
        if (getActivity().getWindow() == null) {
            return;
        }
        // 设置menu布局
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // 设置menu窗体大小
        double multiple = configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0.5;
        // For example, a 2341-pixel screen in landscape gives 2341 × 0.5 = 1170.5, and intValue
        // drops the fraction to leave 1170; in portrait a 1080-pixel screen stays 1080.
        int windowWidth = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), multiple).intValue();
        setDialogWidthAndHeight(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Implemented by the owner, which launches the gallery or camera once the needed permissions
     * are held.
     */
    public interface OnActionCallback {
        void onStartPicture();

        void onTakePicture();
    }

}
