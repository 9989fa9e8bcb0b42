package com.ixtalor.sdk.core.widget.refresh.api;

import com.ixtalor.sdk.core.util.ViewRefreshState;

/**
 * 刷新布局
 */
public interface RefreshLayout {

    /**
     * 结束刷新或加载
     */
    void finish(ViewRefreshState state);

    /**
     * 结束刷新或加载，并标记是否已无更多数据
     */
    void finish(ViewRefreshState state, boolean noMoreData);
}
