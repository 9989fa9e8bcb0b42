/*
 * Shows an in-app floating view on top of an Activity's decor view that the user can drag and that
 * snaps to the left or right edge. The constructor wraps the content view in a
 * FloatWindowParentLayout and connects three callbacks to it. On layout, the window is placed a
 * quarter of the way down and snapped. Touch events drive dragging, and a configuration change
 * re-snaps the window on the next frame. Position is kept only as translation X/Y, clamped by
 * moveTo to the parent's bounds. The window shows only after create, which setVisible(true) also
 * calls. Alpha is activeAlpha while touched and restAlpha two seconds after release.
 */
package com.ixtalor.sdk.core.window;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 应用内悬浮窗：挂在 Activity 的 DecorView 上，可拖动、可贴边，点击交给内容视图
 */
public class FloatWindow implements IFloatWindowProvider {

    // 贴边模式：0 自由，3 贴最近的左/右边
    public static final int SIDE_NEAREST = 3;
    // 手指抬起后多久变为静止透明度
    private static final long REST_DELAY = 2000;

    private final Builder builder;
    private final FloatWindowParentLayout parentLayout;
    /**
     * Distance in pixels that the finger must travel from the down point before a gesture counts
     * as a drag. onTouchEvent compares it squared, so no square root is needed.
     */
    private final int touchSlop;
    private boolean isDrag;
    /**
     * Raw screen coordinates at ACTION_DOWN and the layout's translation at that moment. Each move
     * computes its position from these values, not from the previous move.
     */
    private float downRawX, downRawY, startX, startY;

    /**
     * Posted REST_DELAY after release and after attaching, and removed on every down. The rest
     * alpha therefore applies only after the window has been left alone for the full delay.
     */
    private final Runnable restRunnable = new Runnable() {
        @Override
        public void run() {
            parentLayout.setAlpha(builder.restAlpha);
        }
    };

    private FloatWindow(Builder builder) {
        this.builder = builder;
        // The touch slop is scaled for the device's density, so the drag threshold feels the same
        // on every screen.
        this.touchSlop = ViewConfiguration.get(builder.context).getScaledTouchSlop();
        this.parentLayout = new FloatWindowParentLayout(builder.context).setWindow(this);
        if (builder.contentView != null) {
            // 未指定大小时按内容大小显示，不铺满父布局
            ViewGroup.LayoutParams lp = builder.contentView.getLayoutParams();
            parentLayout.addView(builder.contentView, lp != null ? lp : new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Placement needs both the parent's size and the window's size, so it waits for this
        // layout callback. It does nothing while the layout is detached. For a parent 2000 px
        // tall, the window starts at x 0, y 500, and snapToSide then picks an edge.
        parentLayout.setOnLayoutChangedCallback(new Runnable() {
            @Override
            public void run() {
                // 首次布局后才知道大小：放到初始位置
                ViewGroup parent = (ViewGroup) parentLayout.getParent();
                if (parent != null) {
                    moveTo(0, parent.getHeight() / 4f);
                    snapToSide();
                }
            }
        });
        parentLayout.setOnTouchCallbacks(new FloatWindowParentLayout.OnTouchEventCallback() {
            @Override
            public void onTouch(View view, MotionEvent event) {
                onTouchEvent(event);
            }
        });
        parentLayout.setOnConfigurationChangedCallback(new FloatWindowParentLayout.OnConfigurationChangedCallback() {
            @Override
            public void onChanged(View view, Configuration newConfig) {
                // 旋转后父布局尺寸变化，等下一次布局再重新贴边
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        snapToSide();
                    }
                });
            }
        });
    }

    /**
     * 是否正在拖动（父布局据此拦截事件）
     */
    public boolean isDrag() {
        // Stays true from the move that crosses the touch slop until the following UP or CANCEL.
        return isDrag;
    }

    /**
     * 同一个事件可能先后从 onInterceptTouchEvent 和 onTouchEvent 到达两次，
     * 这里只用按下时的绝对坐标计算，重复调用结果相同
     */
    private void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts as a possible tap; only movement beyond the slop turns
                // it into a drag.
                isDrag = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = parentLayout.getTranslationX();
                startY = parentLayout.getTranslationY();
                // Cancels a pending fade, so the window stays at active alpha for as long as it is
                // touched.
                parentLayout.removeCallbacks(restRunnable);
                parentLayout.setAlpha(builder.activeAlpha);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX, dy = event.getRawY() - downRawY;
                // With touchSlop 8 the threshold is 64. A move of dx 5, dy 6 gives 61, which is
                // still a tap. A move of dx 6, dy 6 gives 72, which starts a drag. Once set, the
                // flag stays true until the gesture ends.
                if (!isDrag && dx * dx + dy * dy > touchSlop * touchSlop) {
                    isDrag = true;
                }
                if (isDrag) {
                    // The target is the translation at down plus the total finger offset. A MOVE
                    // delivered twice therefore lands on the same spot.
                    moveTo(startX + dx, startY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap that never crossed the slop leaves the position unchanged and does not
                // snap.
                if (isDrag) {
                    snapToSide();
                }
                isDrag = false;
                // Removing the runnable before posting it keeps only one pending fade, even across
                // quick successive taps.
                parentLayout.removeCallbacks(restRunnable);
                parentLayout.postDelayed(restRunnable, REST_DELAY);
                break;
            default:
                break;
        }
    }

    /**
     * 移动到指定位置，限制在父布局内
     */
    private void moveTo(float x, float y) {
        ViewGroup parent = (ViewGroup) parentLayout.getParent();
        if (parent == null) return;
        // Each max is floored at 0, so a window larger than its parent is pinned at 0 instead of
        // getting a negative range. With a parent 1080 wide and a window 200 wide, x is limited to
        // 0..880.
        float maxX = Math.max(0, parent.getWidth() - parentLayout.getWidth());
        float maxY = Math.max(0, parent.getHeight() - parentLayout.getHeight());
        parentLayout.setTranslationX(Math.max(0, Math.min(x, maxX)));
        parentLayout.setTranslationY(Math.max(0, Math.min(y, maxY)));
    }

    /**
     * 按贴边模式吸附到左右边缘
     */
    private void snapToSide() {
        ViewGroup parent = (ViewGroup) parentLayout.getParent();
        if (parent == null) return;
        float maxX = Math.max(0, parent.getWidth() - parentLayout.getWidth());
        float x = parentLayout.getTranslationX();
        // Any other pattern, including the default 0, keeps x and only re-clamps it. With parent
        // width 1080 and window width 200, x 300 puts the center at 400, below 540, so the window
        // goes to 0. x 500 puts the center at 600, so it goes to 880.
        if (builder.sidePattern == SIDE_NEAREST) {
            x = x + parentLayout.getWidth() / 2f < parent.getWidth() / 2f ? 0 : maxX;
        }
        moveTo(x, parentLayout.getTranslationY());
    }

    @Override
    public IFloatWindowProvider create() {
        // Does nothing if the layout is already attached or if the context is not an Activity. In
        // the second case the window is never attached, and isShowing stays false.
        if (parentLayout.getParent() == null && builder.context instanceof Activity) {
            ViewGroup decor = (ViewGroup) ((Activity) builder.context).getWindow().getDecorView();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, builder.gravity);
            // 悬浮球在登录后(onStartTask)才显示
            parentLayout.setVisibility(View.GONE);
            decor.addView(parentLayout, lp);
            parentLayout.setAlpha(builder.activeAlpha);
            // Starts the fade timer right away, so the rest alpha applies two seconds after
            // attaching even if the window is never touched.
            parentLayout.postDelayed(restRunnable, REST_DELAY);
        }
        return this;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // create adds the layout only once, so calling setVisible(true) repeatedly does not
            // attach it again.
            create();
        }
        parentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isShowing() {
        // A layout that was never attached counts as not showing, even if its visibility is
        // VISIBLE.
        return parentLayout.getParent() != null && parentLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 悬浮窗构建器
     */
    public static class Builder {

        private final Context context;
        private View contentView;
        /**
         * The default 0 means free placement: snapToSide only clamps and never jumps to an edge.
         */
        private int sidePattern;
        private int gravity = Gravity.START | Gravity.TOP;
        /**
         * Both alphas default to 1, so nothing visibly fades unless setAlpha is called.
         */
        private float activeAlpha = 1f, restAlpha = 1f;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        /**
         * @param pattern 0 自由，3 贴最近的左/右边
         */
        public Builder setSidePattern(int pattern) {
            this.sidePattern = pattern;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * @param activeAlpha 触摸时的透明度
         * @param restAlpha   静止贴边时的透明度
         */
        public Builder setAlpha(float activeAlpha, float restAlpha) {
            this.activeAlpha = activeAlpha;
            this.restAlpha = restAlpha;
            return this;
        }

        public FloatWindow build() {
            // build only constructs the window. Nothing is attached until create or
            // setVisible(true) is called.
            return new FloatWindow(this);
        }
    }
}
