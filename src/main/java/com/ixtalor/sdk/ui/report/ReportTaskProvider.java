package com.ixtalor.sdk.ui.report;

import android.app.Activity;
import android.content.Context;

import com.ixtalor.sdk.core.util.ServiceHelper;

/**
 * 上报任务提供者：绑定上报服务，并把在线状态交给它
 */
public class ReportTaskProvider implements IReportTaskProvider {

    /**
     * The one connection to ReportTaskService; it drops send calls until the service connects.
     */
    private final ReportTaskConnection connection = new ReportTaskConnection();

    /**
     * Binding starts in the constructor, so the provider should be created before the first send.
     * Sends before the connection is up are dropped.
     */
    public ReportTaskProvider(Activity activity) {
        // Bound through the application context (ServiceHelper), so it is never unbound here.
        ServiceHelper.bindService(ReportTaskService.class, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void send(int state) {
        connection.send(state);
    }
}
