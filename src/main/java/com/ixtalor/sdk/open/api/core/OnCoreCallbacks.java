package com.ixtalor.sdk.open.api.core;

/**
 * SDK 内部事件，由 XTSDKApi 实现
 */
public interface OnCoreCallbacks {

    /**
     * 登录成功或切换小号成功后开始游戏任务(上报、公告、悬浮球)
     */
    void onStartTask();
}
