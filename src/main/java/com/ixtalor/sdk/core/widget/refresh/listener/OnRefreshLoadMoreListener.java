/*
 * Callbacks that a RefreshViewLayout makes on release, passing itself so the listener can call
 * finish.
 */
package com.ixtalor.sdk.core.widget.refresh.listener;

import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;

/**
 * 刷新和加载更多监听
 */
public interface OnRefreshLoadMoreListener {

    void onRefresh(RefreshLayout refreshLayout);

    void onLoadMore(RefreshLayout refreshLayout);
}
