/*
 * Footer indicator with pull, release and loading texts but no no-more-data text.
 */
package com.ixtalor.sdk.core.widget.spring;

import android.content.Context;

/**
 * 简单的上拉加载尾部
 */
public class SimpleFooter extends SpringView.DragHander {

    public SimpleFooter(Context context) {
        super(context, "上拉加载更多", "松开加载", "正在加载...");
    }
}
