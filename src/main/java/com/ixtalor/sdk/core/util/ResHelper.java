/*
 * Resolves resource ids by name and type through Resources.getIdentifier in the context's own
 * package. getIdentifier gives 0 for unknown names and for null input, and the id-returning
 * methods pass that 0 on. getColor, getString and getStringArray hand the id straight to
 * Resources, which throws Resources.NotFoundException for 0.
 */
package com.ixtalor.sdk.core.util;

import android.content.Context;
import android.view.View;

/**
 * 按名称查找资源（SDK 不生成 R 类），在 context.getPackageName() 中查找。
 */
public class ResHelper {

    public static int getIdentifier(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        // type is a resource type name such as "layout", "id" or "drawable", matching the wrappers
        // below.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    /** 返回 drawable 的资源 id */
    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    /** 样式名可带点，如 XTSDK.ThemeOverlay.AlertDialog */
    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    /** 返回颜色值 */
    @SuppressWarnings("deprecation")
    public static int getColor(Context context, String name) {
        // Uses the deprecated single-argument getColor, which does not take the theme into
        // account.
        return context.getResources().getColor(getIdentifier(context, name, "color"));
    }

    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, name, "string"));
    }

    public static String[] getStringArray(Context context, String name) {
        return context.getResources().getStringArray(getIdentifier(context, name, "array"));
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View root, String idName) {
        if (root == null) {
            return null;
        }
        // The cast to T is unchecked, so a view of another type fails only where the caller
        // assigns it.
        return (T) root.findViewById(getId(root.getContext(), idName));
    }
}
