/*
 * Listener helpers. One wraps a click listener so that a click within 500 ms of the last accepted
 * click is dropped. The other adds a text watcher that passes only the final text of each change
 * to a Callback.Callable.
 */
package com.ixtalor.sdk.core.util;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.callback.Callback;

/**
 * 视图监听工具
 */
public class ViewHelper {
    private static final long CLICK_INTERVAL = 500;

    /**
     * 防连点：500ms 内的重复点击被忽略；替换之前的监听。
     */
    public static void setSingleClick(View view, final View.OnClickListener l) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(l == null ? null : new View.OnClickListener() {
            // Each setSingleClick call creates a new wrapper, so the 500 ms window is tracked per
            // view, not globally; a null listener clears the click listener instead.
            private long lastClick;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                // elapsedRealtime is monotonic, so wall-clock changes cannot block clicks.
                // Example: a click at 1000 ms runs, one at 1300 ms is dropped (300 < 500), and one
                // at 1500 ms runs. The first click always runs because lastClick starts at 0.
                if (lastClick == 0 || now - lastClick >= CLICK_INTERVAL) {
                    lastClick = now;
                    l.onClick(v);
                }
            }
        });
    }

    /**
     * Adds a watcher rather than replacing one, so repeated calls stack callbacks. A null view
     * throws at once; a null cb throws only when the text first changes.
     */
    public static void setOnAfterTextChangedListener(TextView view, final Callback.Callable<String> cb) {
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                cb.call(s.toString());
            }
        });
    }
}
