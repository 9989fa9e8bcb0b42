/*
 * Shows a prompt with confirm and cancel buttons that only the buttons can close. Confirm first
 * requests Constant.PERMISSION through PermissionHelper when it is not yet granted. Both buttons
 * then dismiss the dialog and pass the click to the caller's listener, if one is set.
 */
package com.ixtalor.sdk.ui.agreement;

import android.view.View;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.permissions.PermissionHelper;
import com.ixtalor.sdk.ui.data.api.Constant;

/**
 * 隐私协议与权限提示：同意时申请 Constant.PERMISSION，两个按钮都会关闭弹框
 */
public class PermissionsPromptDialog extends BaseDialogFragment {

    /**
     * Request code attached to the permission request made from the confirm button.
     */
    private static final int REQUEST_PERMISSION = 10010;
    private View.OnClickListener onConfirmListener;
    private View.OnClickListener onCancelListener;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_permissions_prompt";
    }

    @Override
    protected void initView(View view) {
        // Back press and outside touches cannot close the dialog; only the two buttons do.
        setCancelable(false);
        findViewById(view, "permissions_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionHelper.hasPermissions(getActivity(), Constant.PERMISSION)) {
                    PermissionHelper.requestPermissions(PermissionsPromptDialog.this, REQUEST_PERMISSION, Constant.PERMISSION);
                }
                // The dialog closes whether or not a request was started. The confirm listener
                // therefore runs without waiting for the permission result.
                dismissAllowingStateLoss();
                if (onConfirmListener != null) {
                    onConfirmListener.onClick(v);
                }
            }
        });
        findViewById(view, "permissions_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (onCancelListener != null) {
                    onCancelListener.onClick(v);
                }
            }
        });
    }

    public void setOnConfirmListener(View.OnClickListener l) {
        this.onConfirmListener = l;
    }

    public void setOnCancelListener(View.OnClickListener l) {
        this.onCancelListener = l;
    }
}
