package com.ixtalor.sdk.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Pages are 1-based; only LoadMore moves on, every other state restarts the list.
 */
public class PagingHelperTest {

    @Test
    public void loadMoreAdvancesAndOtherStatesRestart() {
        PagingHelper paging = PagingHelper.create();
        assertEquals(1, paging.getCurrentPage(ViewRefreshState.Default));
        assertEquals(2, paging.getCurrentPage(ViewRefreshState.LoadMore));
        assertEquals(3, paging.getCurrentPage(ViewRefreshState.LoadMore));
        assertEquals(1, paging.getCurrentPage(ViewRefreshState.Refresh));
        assertEquals(2, paging.getCurrentPage(ViewRefreshState.LoadMore));
        assertEquals(1, paging.getCurrentPage(ViewRefreshState.Append));
    }

    @Test
    public void eachListKeepsItsOwnPage() {
        PagingHelper a = PagingHelper.create();
        PagingHelper b = PagingHelper.create();
        a.getCurrentPage(ViewRefreshState.Default);
        a.getCurrentPage(ViewRefreshState.LoadMore);
        assertEquals(1, b.getCurrentPage(ViewRefreshState.Default));
        assertEquals(3, a.getCurrentPage(ViewRefreshState.LoadMore));
    }
}
