/*
 * Alert dialog whose message and positive label come from the arguments Bundle built by toBundle.
 * The positive button forwards to a listener set on the instance; the negative button only closes
 * the dialog. Arguments survive recreation, but the listener field does not. So a recreated
 * dialog's confirm button does nothing until the listener is set again.
 */
package com.ixtalor.sdk.core.permissions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * 权限被永久拒绝后的提示：一条说明和去设置、取消两个按钮。
 */
public class RationaleDialogFragment extends DialogFragment {
    private static final String KEY_MESSAGE = "xt_rationale_message";
    private static final String KEY_POSITIVE = "xt_rationale_positive";

    private View.OnClickListener onConfirmClickListener;

    /**
     * A public no-argument constructor is required, because the framework recreates fragments
     * through it.
     */
    public RationaleDialogFragment() {
    }

    public static Bundle toBundle(String message, String positiveButtonText) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_POSITIVE, positiveButtonText);
        return bundle;
    }

    /** 点击时才读取，可在 show 之后设置 */
    public void setOnConfirmClickListener(View.OnClickListener l) {
        this.onConfirmClickListener = l;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments, Bundle.EMPTY makes both lookups return null instead of throwing.
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        return new AlertDialog.Builder(getActivity())
                .setMessage(args.getString(KEY_MESSAGE))
                .setPositiveButton(args.getString(KEY_POSITIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onConfirmClickListener != null) {
                            // The listener receives the positive Button view itself, looked up by
                            // which.
                            onConfirmClickListener.onClick(((AlertDialog) dialog).getButton(which));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
