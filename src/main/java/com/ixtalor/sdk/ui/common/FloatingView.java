/*
 * Clickable image view, at least 48dp square, that shows the SDK logo scaled to fit. It defines no
 * touch or click handling of its own, so both come from outside.
 */
package com.ixtalor.sdk.ui.common;

import android.content.Context;
import android.widget.ImageView;

import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ResHelper;

/**
 * 悬浮球：显示 SDK 图标的可点击视图，拖动由 FloatWindow 处理，点击打开菜单
 */
public class FloatingView extends ImageView {

    public FloatingView(Context context) {
        super(context);
        // 48dp is converted to pixels for the screen density; for example, 48dp becomes 144px at
        // density 3.
        int size = DisplayHelper.dp2px(context, 48);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setScaleType(ScaleType.FIT_CENTER);
        setImageResource(ResHelper.getDrawable(context, "xt_icon_sdk_logo"));
        setContentDescription("菜单");
        setClickable(true);
    }
}
