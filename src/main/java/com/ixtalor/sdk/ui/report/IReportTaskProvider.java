package com.ixtalor.sdk.ui.report;

/**
 * 上报任务提供者
 */
public interface IReportTaskProvider {

    /**
     * @param state 1 在线（开始任务时）；0 离线（注销时），同 ReportTaskService.PLAYER_ONLINE / PLAYER_OFFLINE
     */
    void send(int state);
}
