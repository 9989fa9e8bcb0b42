/*
 * Tracks one list's page number. Each call either advances it for a load-more or resets it to 1,
 * so call it exactly once per request.
 */
package com.ixtalor.sdk.core.util;

/**
 * 一个列表的页码（从 1 开始）
 */
public class PagingHelper {
    private int page = 1;

    public static PagingHelper create() {
        return new PagingHelper();
    }

    /**
     * LoadMore 取下一页，其它状态回到第 1 页。
     */
    public int getCurrentPage(ViewRefreshState state) {
        page = state == ViewRefreshState.LoadMore ? page + 1 : 1;
        return page;
    }
}
