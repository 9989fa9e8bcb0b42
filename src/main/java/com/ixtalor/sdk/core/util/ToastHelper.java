/*
 * Shows a short toast from any thread. When the caller is already on the main looper it shows the
 * toast at once; otherwise it posts to a Handler bound to the main looper.
 */
package com.ixtalor.sdk.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

/**
 * 短提示，在主线程显示（子线程调用时转到主线程）；null 或空文本不显示。
 */
public class ToastHelper {

    public static void show(final String msg) {
        final Context context = ApplicationWrapper.context();
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // getApplicationContext ties the toast to the application, not to whatever context
                // the wrapper returned.
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        };
        // Compares loopers, not threads: a background thread without a looper gets null here and
        // takes the posting path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
