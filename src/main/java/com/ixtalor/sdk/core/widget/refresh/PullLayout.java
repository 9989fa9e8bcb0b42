/*
 * Abstract pull-to-refresh container that scrolls itself, so a header laid out above its top edge
 * or a footer below its bottom edge comes into view. A vertical drag past the touch slop is
 * intercepted when the wrapped child cannot scroll further in that direction. Each move then sets
 * scrollY to half the finger's travel. On release the layout either settles at the indicator
 * height and calls onPullRefresh or onPullLoadMore, or animates back to zero. REFRESHING or
 * LOADING then holds, blocking new drags, until a subclass calls finishState; each scroll or state
 * change updates the indicator texts.
 */
package com.ixtalor.sdk.core.widget.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的公共布局：包住一个列表，头部在列表上方，尾部在列表下方，
 * 拖动时整体滚动，超过指示器高度松手即进入刷新/加载状态，finish 后回弹。
 * RefreshViewLayout 和 SpringView 都基于它。
 */
public abstract class PullLayout extends FrameLayout {

    /**
     * IDLE allows new drags; REFRESHING and LOADING last until finishState ends them.
     */
    protected static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private Indicator header, footer;
    private int state = IDLE;
    /**
     * When set, a pull-up still scrolls, but release never enters LOADING, and the footer shows
     * its fourth text if it has one.
     */
    private boolean noMoreData;
    private final int touchSlop;
    // 拖动方向：1 下拉，-1 上拉，0 未拖动
    private int direction;
    private float downY;
    /**
     * Kept so that scrollSmoothly can cancel the running animation before it starts another.
     */
    private ValueAnimator animator;

    public PullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 松手触发刷新
     */
    protected abstract void onPullRefresh();

    /**
     * 松手触发加载更多
     */
    protected abstract void onPullLoadMore();

    /**
     * A null argument leaves that side's current indicator in place; a non-null one replaces the
     * old view. The height comes from the indicator's own size.
     */
    protected void setIndicators(Indicator header, Indicator footer) {
        if (header != null) {
            if (this.header != null) removeView(this.header);
            this.header = header;
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, header.size));
        }
        if (footer != null) {
            if (this.footer != null) removeView(this.footer);
            this.footer = footer;
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footer.size));
        }
    }

    /**
     * 结束刷新或加载，回弹到原位
     *
     * @param which      要结束的状态（REFRESHING / LOADING），-1 表示任何状态
     * @param noMoreData 是否已无更多数据，null 表示不改变
     */
    protected void finishState(int which, Boolean noMoreData) {
        // Null keeps the current flag; even when no state ends, the new flag is stored and the
        // texts refresh.
        if (noMoreData != null) {
            this.noMoreData = noMoreData;
        }
        // A which below 0 ends either state; a which that differs from the current state changes
        // nothing but the flag and the texts. No scrolling happens while IDLE.
        if (state != IDLE && (which < 0 || which == state)) {
            state = IDLE;
            scrollSmoothly(0);
        }
        updateIndicators();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = right - left, h = bottom - top;
        // 头部放在上边界之外，尾部放在下边界之外
        if (header != null) header.layout(0, -header.size, w, 0);
        if (footer != null) footer.layout(0, h, w, h + footer.size);
    }

    /**
     * Returns the first child that is neither the header nor the footer; this is the view whose
     * scrollability decides drags. Returns null if there is no such child.
     */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    /**
     * 根据手指位移判断是否开始拖动
     */
    private boolean startDrag(float y) {
        // No drag can start while refreshing or loading.
        if (state != IDLE) return false;
        View content = content();
        float dy = y - downY;
        // A pull-down starts only once the content cannot scroll further up, so the list scrolls
        // normally until it reaches its top; a pull-up mirrors this at the bottom. Below the slop,
        // direction stays 0.
        if (dy > touchSlop && header != null && (content == null || !content.canScrollVertically(-1))) {
            direction = 1;
        } else if (dy < -touchSlop && footer != null && (content == null || !content.canScrollVertically(1))) {
            direction = -1;
        }
        return direction != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on DOWN lets the child receive the gesture. Interception begins
                // with the first MOVE for which startDrag succeeds.
                downY = ev.getY();
                direction = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return direction != 0 || startDrag(ev.getY());
            default:
                return direction != 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                direction = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                // This case is reached when no child took the DOWN; the same slop check applies
                // before any scrolling.
                if (direction == 0 && !startDrag(ev.getY())) return true;
                // 阻尼：位移减半，不越过起点
                float pull = (ev.getY() - downY - direction * touchSlop) / 2;
                // The clamp stops a pull-down from turning into a pull-up within the same gesture,
                // and the other way round.
                pull = direction > 0 ? Math.max(0, pull) : Math.min(0, pull);
                scrollTo(0, (int) -pull);
                updateIndicators();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // release runs only for a drag that started; a plain tap leaves the scroll alone.
                if (direction != 0) release();
                direction = 0;
                return true;
            default:
                return true;
        }
    }

    /**
     * 松手：超过指示器高度进入刷新/加载，否则回弹
     */
    private void release() {
        int scroll = getScrollY();
        // The threshold uses the scroll actually reached; e.g. with a 154 px header, scrollY -160
        // starts refreshing and -150 springs back.
        if (direction > 0 && -scroll >= header.size) {
            state = REFRESHING;
            scrollSmoothly(-header.size);
            updateIndicators();
            // State and texts change before the callback, so a listener that calls finishState
            // right away ends the refresh at once.
            onPullRefresh();
        } else if (direction < 0 && scroll >= footer.size && !noMoreData) {
            state = LOADING;
            scrollSmoothly(footer.size);
            updateIndicators();
            onPullLoadMore();
        } else {
            scrollSmoothly(0);
            updateIndicators();
        }
    }

    private void scrollSmoothly(int target) {
        if (animator != null) animator.cancel();
        // Animates from the current scrollY to the target over 200 ms; cancelling first keeps two
        // animations from fighting over the scroll position.
        animator = ValueAnimator.ofInt(getScrollY(), target).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets only scrollY; the indicator texts are not updated while the
                // animation runs.
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void updateIndicators() {
        int scroll = getScrollY();
        if (header != null) {
            // The header shows WORKING while refreshing, RELEASE once pulled at least its size,
            // and PULL otherwise; it is always told noMoreData is false.
            header.onStateChanged(state == REFRESHING ? Indicator.WORKING
                    : -scroll >= header.size ? Indicator.RELEASE : Indicator.PULL, false);
        }
        if (footer != null) {
            // The footer follows the same rule with LOADING and a positive scroll, and it receives
            // the noMoreData flag.
            footer.onStateChanged(state == LOADING ? Indicator.WORKING
                    : scroll >= footer.size ? Indicator.RELEASE : Indicator.PULL, noMoreData);
        }
    }

    /**
     * 头部/尾部指示器：一行文字，随拖动状态变化
     */
    public static class Indicator extends TextView {

        /**
         * These values index the texts array given to the constructor.
         */
        public static final int PULL = 0, RELEASE = 1, WORKING = 2;
        private final String[] texts;
        /**
         * The fixed 56 dp height serves as both the layout height and the release threshold.
         */
        final int size;

        /**
         * @param texts 依次为：拖动中、可松手、进行中、没有更多数据 的文字
         */
        public Indicator(Context context, String... texts) {
            super(context);
            this.texts = texts;
            this.size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                    context.getResources().getDisplayMetrics());
            setGravity(Gravity.CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            setTextColor(0xFF999999);
            // At least three texts are needed for WORKING to index safely; a fourth is used only
            // while noMoreData is set.
            setText(texts[0]);
        }

        protected void onStateChanged(int state, boolean noMoreData) {
            setText(noMoreData && texts.length > 3 ? texts[3] : texts[state]);
        }
    }
}
