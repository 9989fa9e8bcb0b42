/*
 * Converts dp to pixels with a caller's context and reads the screen width through the global
 * context.
 */
package com.ixtalor.sdk.core.util;

import android.content.Context;
import android.content.res.Resources;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

/**
 * 屏幕尺寸与单位换算
 */
public class DisplayHelper {

    public static int dp2px(Context context, int dp) {
        // Adding 0.5f before truncating rounds positive values to the nearest pixel. For example,
        // 3 dp at density 2.625 is 7.875, and adding 0.5 gives 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 当前方向下的屏幕宽度（px）
     */
    public static int getScreenWidth() {
        Context context = ApplicationWrapper.context();
        // Falls back to the system resources when no app context is available.
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return res.getDisplayMetrics().widthPixels;
    }
}
