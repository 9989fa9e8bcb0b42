/*
 * CoreDispatcher calls each registered listener in turn when the player confirms exiting.
 */
package com.ixtalor.sdk.open.api;

/**
 * 玩家确认退出游戏
 */
public interface OnExitGameCallbacks {

    void onCallback();
}
