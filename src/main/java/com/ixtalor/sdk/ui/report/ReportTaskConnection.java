/*
 * Holds the bound report service so callers can pass it an online state; send does nothing until a
 * connection has delivered the service's own binder.
 */
package com.ixtalor.sdk.ui.report;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixtalor.sdk.core.util.ServiceHelper;

/**
 * <b>创建描述：</b>任务连接类<br>
 **/
public class ReportTaskConnection implements ServiceConnection {
    private ReportTaskService taskService;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Any other binder type is ignored, which leaves taskService null.
        if (ReportTaskService.ReportTaskBinder.class.isInstance(service)) {
            taskService = ((ReportTaskService.ReportTaskBinder) service).getService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    public void send(int state) {
        if (taskService != null) {
            // Skips the call when the service is no longer running, even though a reference is
            // still held.
            if (ServiceHelper.isServiceRunning(taskService.getClass())) {
                taskService.send(state);
            }
        }
    }
}
