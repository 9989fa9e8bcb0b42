/*
 * PullLayout that starts with no indicators: setHeader and setFooter install them, and a side can
 * be dragged only once its indicator is set. Releases go to an OnFreshListener.
 * onFinishFreshAndLoad ends whichever state is active and leaves the no-more-data flag as it is.
 */
package com.ixtalor.sdk.core.widget.spring;

import android.content.Context;
import android.util.AttributeSet;

import com.ixtalor.sdk.core.widget.refresh.PullLayout;

/**
 * 弹性下拉刷新、上拉加载布局，包住一个列表；头部/尾部跟随列表移动
 */
public class SpringView extends PullLayout {

    private OnFreshListener listener;
    private Type type = Type.FOLLOW;

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    /**
     * 头部/尾部的移动方式
     */
    public void setType(Type type) {
        this.type = type;
    }

    public void setHeader(DragHander header) {
        // The null footer argument keeps any existing footer, and the null header in setFooter
        // keeps the header likewise.
        setIndicators(header, null);
    }

    public void setFooter(DragHander footer) {
        setIndicators(null, footer);
    }

    /**
     * 结束刷新和加载
     */
    public void onFinishFreshAndLoad() {
        // Passing -1 ends either refreshing or loading, whichever is active.
        finishState(-1, null);
    }

    @Override
    protected void onPullRefresh() {
        if (listener != null) listener.onRefresh();
    }

    @Override
    protected void onPullLoadMore() {
        if (listener != null) listener.onLoadmore();
    }

    /**
     * 刷新和加载回调
     */
    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    /**
     * 头部/尾部的移动方式：FOLLOW 跟随列表一起移动
     */
    public enum Type {
        FOLLOW
    }

    /**
     * 头部/尾部视图的基类
     */
    public static class DragHander extends PullLayout.Indicator {
        public DragHander(Context context, String... texts) {
            super(context, texts);
        }
    }
}
