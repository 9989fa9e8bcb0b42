/*
 * Title bar built in code. A back-text TextView is pinned to the start edge, and a single-line
 * title TextView is either centered or start-aligned with a margin. The title can come from
 * android:title in the layout XML or from setTitle. Clicks on the back text go to the listener set
 * by setNavigationOnClickListener. Sizes are given in dp and sp so they scale with the display.
 */
package com.ixtalor.sdk.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 标题栏：左侧返回按钮“‹ 返回”，标题默认居中。
 * 标题可在布局里用 android:title 设置。
 */
public class MaterialToolBar extends FrameLayout {

    private final TextView navigationView;
    private final TextView titleView;

    public MaterialToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The minimum height is 48 dp; the back text matches the parent's height, so its touch
        // area spans the whole bar.
        setMinimumHeight(dp(48));
        navigationView = new TextView(context);
        navigationView.setText("‹ 返回");
        navigationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        navigationView.setTextColor(0xFF333333);
        navigationView.setGravity(Gravity.CENTER_VERTICAL);
        navigationView.setPadding(dp(12), 0, dp(12), 0);
        addView(navigationView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(0xFF333333);
        titleView.setSingleLine(true);
        // Added without parameters; setTitleCentered then supplies its layout params, so the title
        // starts centered.
        addView(titleView);
        setTitleCentered(true);

        // Reads only android:title; if the attribute is missing, getText gives null and the title
        // shows nothing.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title});
        setTitle(a.getText(0));
        a.recycle();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * 标题字号，单位 sp
     */
    public void setTitleSize(float sp) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /**
     * 标题居中，或靠左紧跟在返回按钮之后
     */
    public void setTitleCentered(boolean centered) {
        // Builds new params on every call, so switching back to centered also drops the start
        // margin.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                (centered ? Gravity.CENTER_HORIZONTAL : Gravity.START) | Gravity.CENTER_VERTICAL);
        if (!centered) {
            // The 80 dp start margin places a start-aligned title after the back button.
            lp.setMarginStart(dp(80));
        }
        titleView.setLayoutParams(lp);
    }

    /**
     * 返回按钮点击
     */
    public void setNavigationOnClickListener(View.OnClickListener listener) {
        navigationView.setOnClickListener(listener);
    }

    /**
     * Converts to whole pixels by truncation; e.g. 12 dp at density 2.75 is 33 px.
     */
    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
