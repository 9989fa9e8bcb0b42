/*
 * Connects the bound AntiAddictionTaskService to its caller. Once the binder arrives it keeps the
 * service and hands it the worker callback set earlier, and startTask forwards to that service.
 * Until then startTask does nothing, and a disconnect leaves the stored service reference in
 * place.
 */
package com.ixtalor.sdk.ui.addiction;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class AntiAddictionTaskConnection implements ServiceConnection {

    private OnAntiAddictionWorkerCallback taskServiceCallback;
    private AntiAddictionTaskService taskService;

    public void setTaskServiceCallback(OnAntiAddictionWorkerCallback taskServiceCallback) {
        this.taskServiceCallback = taskServiceCallback;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
       // Only the local binder type is accepted; any other binder leaves taskService null, so
       // startTask stays a no-op.
       if (iBinder instanceof AntiAddictionTaskService.AntiAddictionBinder) {
           AntiAddictionTaskService.AntiAddictionBinder binder = (AntiAddictionTaskService.AntiAddictionBinder) iBinder;
           this.taskService = binder.getService();
           if(taskServiceCallback != null) {
               this.taskService.setOnAntiAddictionCallback(taskServiceCallback);
           }
       }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {}

    public void startTask(boolean identity, boolean isDelay) {
        if(this.taskService != null) {
            this.taskService.startTask(identity, isDelay);
        }
    }
}
