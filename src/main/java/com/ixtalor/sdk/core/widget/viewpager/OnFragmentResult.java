/*
 * One page of the pager. FragmentPageAdapter calls createFragment each time the page is attached;
 * createTitle returns null unless a subclass overrides it.
 */
package com.ixtalor.sdk.core.widget.viewpager;

import android.app.Fragment;

/**
 * ViewPager 的一页：按需创建 Fragment，可带标题
 */
public abstract class OnFragmentResult {

    /**
     * 创建该页的 Fragment，第一次显示到该页附近时才调用
     */
    public abstract Fragment createFragment();

    /**
     * 该页标题，默认无
     */
    public String createTitle() {
        return null;
    }
}
