/*
 * Base for dialogs whose layout, style and drawables are looked up by resource name through
 * ResHelper. onCreate applies the style; onCreateView inflates the layout and runs initView, then
 * initData. The dismissed flag is set false only by showDialog. It is set true by both dismiss
 * methods, onDismiss and onDetach. This keeps repeated showDialog calls from adding the same
 * instance twice.
 */
package com.ixtalor.sdk.core.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixtalor.sdk.core.util.ResHelper;

/**
 * 对话框基类：按名称加载布局与样式，onCreateView 中依次调用 initView、initData。
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /** 未显示，或已 dismiss（移除事务可能尚未执行） */
    private boolean dismissed = true;

    protected abstract String getLayoutResName();

    protected abstract void initView(View view);

    protected void initData() {
    }

    /**
     * 对话框样式名（style 资源名）
     */
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.AlertDialog";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the lookup yields 0, setStyle is skipped and the default DialogFragment style
        // stays.
        int style = ResHelper.getStyle(getActivity(), dialogStyle());
        if (style != 0) {
            setStyle(STYLE_NO_TITLE, style);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned view itself.
        View view = inflater.inflate(ResHelper.getLayout(getActivity(), getLayoutResName()), container, false);
        initView(view);
        initData();
        return view;
    }

    protected <T extends View> T findViewById(View root, String idName) {
        return ResHelper.findViewById(root, idName);
    }

    /**
     * Uses the one-argument getDrawable, which ignores the theme; hence the suppression.
     */
    @SuppressWarnings("deprecation")
    protected Drawable getDrawable(String drawableName) {
        return getResources().getDrawable(getDrawableId(drawableName));
    }

    protected int getDrawableId(String drawableName) {
        return ResHelper.getDrawable(getActivity(), drawableName);
    }

    /** 点击 view 时关闭对话框 */
    protected void dismissOnClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Before the dialog exists there is no window, and the call does nothing.
     */
    protected void setGravity(int gravity) {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(gravity);
        }
    }

    protected void setDialogWidthAndHeight(int width, int height) {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(width, height);
        }
    }

    private Window getWindow() {
        Dialog dialog = getDialog();
        return dialog != null ? dialog.getWindow() : null;
    }

    /**
     * The tag is the class's simple name, so two instances of one class share a tag.
     */
    public BaseDialogFragment showDialog(FragmentManager fm) {
        return showDialog(fm, getClass().getSimpleName());
    }

    /**
     * Arguments are set even when the dialog is already showing and the show itself is then
     * skipped.
     */
    public BaseDialogFragment showDialog(FragmentManager fm, String tag, Bundle args) {
        setArguments(args);
        return showDialog(fm, tag);
    }

    /**
     * 异步提交（同 DialogFragment.show），返回自身。已显示（或显示已提交）则不重复添加。
     * 刚 dismiss、移除尚未执行的实例先执行移除：否则移除与添加在同一批事务中相互抵消，对话框不会重建。
     */
    public BaseDialogFragment showDialog(FragmentManager fm, String tag) {
        // Example: two quick taps call this twice. The first sets dismissed to false, so the
        // second returns at once without a second show.
        if (!dismissed) {
            return this;
        }
        if (isAdded()) {
            try {
                // Flushes the pending removal of a just-dismissed instance. If this throws, show
                // still proceeds.
                fm.executePendingTransactions();
            } catch (IllegalStateException ignored) {
                // 正在执行事务时不能重入
            }
        }
        show(fm, tag);
        // Set after show, so a show that throws leaves the flag true and a later call can try
        // again.
        dismissed = false;
        return this;
    }

    @Override
    public void dismiss() {
        dismissed = true;
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        dismissed = true;
        super.dismissAllowingStateLoss();
    }

    /**
     * Also cleared on detach, so an instance removed without going through dismiss can be shown
     * again.
     */
    @Override
    public void onDetach() {
        dismissed = true;
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dismissed = true;
        super.onDismiss(dialog);
    }
}
