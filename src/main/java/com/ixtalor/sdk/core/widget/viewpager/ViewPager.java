/*
 * Stacks one full-size container per adapter page and shows only the current one. It asks the
 * adapter to attach fragments within offscreenPageLimit of the current page and to destroy the
 * others. A mostly horizontal drag past the slop is intercepted and moves the current page and its
 * direct neighbours with the finger. On release the pager stays or moves one page, depending on
 * whether the drag passed a third of the width. populate resets offsets and visibility after each
 * change; listeners are told only when the index actually changes.
 */
package com.ixtalor.sdk.core.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单的分页容器：每页一个容器，一次显示一页，可左右滑动翻页；
 * 当前页左右 offscreenPageLimit 页内的 Fragment 保留，其余销毁
 */
public class ViewPager extends FrameLayout {

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    /**
     * A container's index equals its adapter position; its view id is the container that
     * attachPage adds to.
     */
    private final List<FrameLayout> pages = new ArrayList<>();
    private final int touchSlop;
    private FragmentPageAdapter adapter;
    private int currentItem;
    /**
     * Never below 1, so the neighbours that dragging reveals always have fragments.
     */
    private int offscreenPageLimit = 1;
    private float downX, downY;
    private boolean dragging;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(FragmentPageAdapter adapter) {
        this.adapter = adapter;
        // Old containers are dropped without calling destroyPage, and currentItem resets without
        // notifying listeners.
        removeAllViews();
        pages.clear();
        currentItem = 0;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            FrameLayout page = new FrameLayout(getContext());
            // generateViewId gives each container a unique id to pass to FragmentTransaction.add.
            page.setId(View.generateViewId());
            pages.add(page);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        populate();
    }

    public void setOffscreenPageLimit(int limit) {
        // Clamped so that values of 0 or less become 1.
        this.offscreenPageLimit = Math.max(1, limit);
        populate();
    }

    /**
     * 切换页面，页面变化时通知监听
     *
     * @param smoothScroll 本实现总是直接切换
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (pages.isEmpty()) return;
        // Clamped into range; e.g. item 7 with 5 pages becomes 4. If the result equals the current
        // item, the method returns without populate or callbacks.
        item = Math.max(0, Math.min(item, pages.size() - 1));
        if (item == currentItem) return;
        currentItem = item;
        populate();
        // Iterates over a copy so a listener can add listeners during its callback without a
        // ConcurrentModificationException.
        for (OnPageChangeListener l : new ArrayList<>(listeners)) {
            l.onPageSelected(item);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (listener != null) listeners.add(listener);
    }

    /**
     * 只显示当前页，加入范围内的 Fragment，销毁范围外的
     */
    private void populate() {
        if (adapter == null) return;
        for (int i = 0; i < pages.size(); i++) {
            FrameLayout page = pages.get(i);
            page.setTranslationX(0);
            page.setVisibility(i == currentItem ? VISIBLE : INVISIBLE);
            // Example: with current 3 and limit 1, pages 2 to 4 keep their fragments and all
            // others lose theirs.
            if (Math.abs(i - currentItem) <= offscreenPageLimit) {
                adapter.attachPage(page.getId(), i);
            } else {
                adapter.destroyPage(i);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Horizontal travel must both exceed the slop and be larger than vertical travel,
                // so vertical scrolling inside a page stays with the child.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Once this returns true, the rest of the gesture comes to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pages.isEmpty()) return false;
        // Computed before the switch; on DOWN it uses the previous downX, but the value is not
        // used there.
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // 当前页跟手移动，相邻页从侧边露出
                dragging = dragging || Math.abs(dx) > touchSlop;
                showOffset(dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target = currentItem;
                // Example: with width 900, a left swipe of 350 px (dx -350) passes 300 and targets
                // the next page; setCurrentItem clamps at either end.
                if (dragging && Math.abs(dx) > getWidth() / 3f) {
                    target += dx < 0 ? 1 : -1;
                }
                dragging = false;
                // populate runs first so offsets reset even when the target equals the current
                // page, because setCurrentItem then returns early.
                populate();
                setCurrentItem(target, false);
                return true;
            default:
                return true;
        }
    }

    private void showOffset(float dx) {
        int width = getWidth();
        for (int i = 0; i < pages.size(); i++) {
            int distance = i - currentItem;
            // Only the current page and its two neighbours move. The next page sits at width + dx,
            // so a left drag brings it in from the right edge.
            if (Math.abs(distance) <= 1) {
                pages.get(i).setVisibility(VISIBLE);
                pages.get(i).setTranslationX(distance * width + dx);
            }
        }
    }

    /**
     * 页面变化监听
     */
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    /**
     * 空实现的页面变化监听
     */
    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
        }
    }
}
