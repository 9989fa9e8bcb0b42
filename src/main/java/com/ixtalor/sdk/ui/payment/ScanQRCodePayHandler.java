/*
 * Main-looper handler that routes the poll and timeout message codes to callbacks set by
 * ScanQRCodePayDialog, so both callbacks run on the UI thread.
 */
package com.ixtalor.sdk.ui.payment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ScanQRCodePayHandler extends Handler{

    private Runnable onTaskCallback;
    private Runnable onTimeoutCallback;

    public ScanQRCodePayHandler(){
        // The main looper is bound explicitly, so the handler works no matter which thread creates
        // it.
        super(Looper.getMainLooper());
        removeMessages(ScanQRCodePayDialog.ACTION_TASK_WHAT);
        removeMessages(ScanQRCodePayDialog.ACTION_TIMEOUT_WHAT);
    }

    public void setOnTaskCallback(Runnable callback){
        onTaskCallback = callback;
    }

    public void setTimeoutCallback(Runnable callback){
        onTimeoutCallback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A message whose callback has not been set yet, or whose code is unknown, is consumed and
        // ignored.
        if(msg.what == ScanQRCodePayDialog.ACTION_TASK_WHAT && onTaskCallback != null){
            onTaskCallback.run();
        }else if(msg.what == ScanQRCodePayDialog.ACTION_TIMEOUT_WHAT && onTimeoutCallback != null){
            onTimeoutCallback.run();
        }
    }
}
