/*
 * PullLayout with fixed header and footer texts. Releases go to an OnRefreshLoadMoreListener,
 * which gets this layout so it can call finish. ViewRefreshState values map onto PullLayout
 * states. Only the footer has a no-more-data text.
 */
package com.ixtalor.sdk.core.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;

/**
 * 下拉刷新、上拉加载更多布局，包住一个列表
 */
public class RefreshViewLayout extends PullLayout implements RefreshLayout {

    private OnRefreshLoadMoreListener listener;

    public RefreshViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndicators(new Indicator(context, "下拉刷新", "释放立即刷新", "正在刷新..."),
                new Indicator(context, "上拉加载更多", "释放立即加载", "正在加载...", "没有更多数据了"));
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener l) {
        this.listener = l;
    }

    @Override
    protected void onPullRefresh() {
        if (listener != null) listener.onRefresh(this);
    }

    @Override
    protected void onPullLoadMore() {
        if (listener != null) listener.onLoadMore(this);
    }

    @Override
    public void finish(ViewRefreshState state) {
        // Passing null keeps the current noMoreData flag.
        finishState(toPullState(state), null);
    }

    @Override
    public void finish(ViewRefreshState state, boolean noMoreData) {
        finishState(toPullState(state), noMoreData);
    }

    /**
     * Refresh 结束刷新，LoadMore 结束加载；其它状态没有进行中的动画
     */
    private static int toPullState(ViewRefreshState state) {
        if (state == ViewRefreshState.Refresh) return REFRESHING;
        if (state == ViewRefreshState.LoadMore) return LOADING;
        // finishState treats IDLE as a specific state, and the state is never IDLE while there is
        // work to end. So Default and Append only refresh the texts and, in the two-argument form,
        // set noMoreData.
        return IDLE;
    }
}
