/*
 * A FrameLayout that hosts floating-window content and passes its events to callbacks set from
 * outside. Each touch event reaching the intercept or touch stage goes to the touch callback
 * first. When a FloatWindow is bound, its isDrag() then decides whether this layout takes the
 * event, so a drag is kept from the child views. The layout callback runs once, on the first
 * layout pass after it is set, and configuration changes go only to the configuration callback.
 */
package com.ixtalor.sdk.core.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 悬浮窗内容父布局
 *
 */
public class FloatWindowParentLayout extends FrameLayout {

    // FloatWindow
    private FloatWindow window;
    // 是否已经生成过布局了
    private boolean isCreated;
    // 第一次加载回调
    private Runnable onLayoutChangedCallback;
    // 触摸事件回调
    private OnTouchEventCallback onTouchEventCallback;
    // 配置改变回调
    private OnConfigurationChangedCallback onConfigurationChangedCallback;

    public FloatWindowParentLayout(Context context) {
        this(context, null);
    }

    public FloatWindowParentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatWindowParentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FloatWindowParentLayout(Context context,
                                   AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 绑定 FloatWindow
     */
    public FloatWindowParentLayout setWindow(FloatWindow window) {
        // Binding a window switches both touch methods from the default FrameLayout result to the
        // window's drag state.
        this.window = window;
        this.invalidate();
        return this;
    }

    /**
     * 设置加载完成回调
     */
    public void setOnLayoutChangedCallback(Runnable callback) {
        this.onLayoutChangedCallback = callback;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // isCreated is set only after a callback has run, so layout passes that happen before a
        // callback is set do not use up the single run.
        if (!isCreated && onLayoutChangedCallback != null) {
            onLayoutChangedCallback.run();
            isCreated = true;
        }
    }

    /**
     * 设置触摸回调
     */
    public void setOnTouchCallbacks(OnTouchEventCallback callbacks) {
        this.onTouchEventCallback = callbacks;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The callback can get the same event twice: once here, and again in onTouchEvent once
        // this layout has intercepted and the event is dispatched to it.
        if (event != null && onTouchEventCallback != null) {
            onTouchEventCallback.onTouch(this, event);
        }
        // Returning true while dragging takes the rest of the gesture from the children. When not
        // dragging, the children keep getting events.
        return null == window ? super.onInterceptTouchEvent(event) : window.isDrag();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null && onTouchEventCallback != null) {
            onTouchEventCallback.onTouch(this, event);
        }
        // With a window bound, the event is consumed only while dragging, so a tap that is not a
        // drag is not kept here.
        return null == window ? super.onTouchEvent(event) : window.isDrag();
    }

    public void setOnConfigurationChangedCallback(
            OnConfigurationChangedCallback onConfigurationChangedCallback) {
        this.onConfigurationChangedCallback = onConfigurationChangedCallback;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Without a callback, nothing is done with the new configuration here.
        if (onConfigurationChangedCallback != null) {
            onConfigurationChangedCallback.onChanged(this, newConfig);
        }
    }

    /**
     * 触摸事件回调监听
     */
    public interface OnTouchEventCallback {
        /**
         * 触摸回调
         */
        void onTouch(View view, MotionEvent event);
    }

    public interface OnConfigurationChangedCallback {
        void onChanged(View view, Configuration newConfig);
    }


}
