/*
 * Hides the soft keyboard for the window that holds a given view. A null view or a missing input
 * service is ignored.
 */
package com.ixtalor.sdk.core.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class SoftKeyboardHelper {

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token ties the request to the view's window, and 0 requests no special
            // hide flags.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
