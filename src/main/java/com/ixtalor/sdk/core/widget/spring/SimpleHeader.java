/*
 * Header indicator with pull, release and refreshing texts, meant for setHeader.
 */
package com.ixtalor.sdk.core.widget.spring;

import android.content.Context;

/**
 * 简单的下拉刷新头部
 */
public class SimpleHeader extends SpringView.DragHander {

    public SimpleHeader(Context context) {
        super(context, "下拉刷新", "松开刷新", "正在刷新...");
    }
}
