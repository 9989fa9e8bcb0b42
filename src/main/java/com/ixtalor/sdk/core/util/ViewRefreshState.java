package com.ixtalor.sdk.core.util;

/**
 * 列表加载方式：Default 首次加载，Refresh 下拉刷新，LoadMore 上拉加载，Append 条件变更后重新加载。
 * 除 LoadMore 外都替换整个列表、从第 1 页开始。
 */
public enum ViewRefreshState {
    /**
     * RefreshViewLayout ends an in-progress state only for Refresh and LoadMore. The others only
     * update noMoreData.
     */
    Default, Refresh, LoadMore, Append
}
