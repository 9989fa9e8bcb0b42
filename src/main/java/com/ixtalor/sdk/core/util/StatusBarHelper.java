/*
 * Colors a window's status bar with the given color and, from API 23, sets the light-status-bar
 * flag when that color is bright enough, so the icons turn dark.
 */
package com.ixtalor.sdk.core.util;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏
 */
public class StatusBarHelper {

    /**
     * 全屏对话框窗口的状态栏着色为 color（API 21+）
     */
    public static void translucent(Window window, int color) {
        if (window == null) {
            return;
        }
        // Translucent status must be cleared and system bar backgrounds drawn by the window, or
        // setStatusBarColor shows no color.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 浅色背景用深色图标，保证可读
            int flags = window.getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(isLight(color)
                    ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private static boolean isLight(int color) {
        int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        // Weighted brightness scaled by 1000, with alpha ignored; e.g. white gives 255 × (299 +
        // 587 + 114) = 255000 > 186000 and counts as light, while black gives 0.
        return r * 299 + g * 587 + b * 114 > 186000;
    }
}
