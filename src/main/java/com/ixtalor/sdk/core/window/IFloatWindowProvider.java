package com.ixtalor.sdk.core.window;

/**
 * 悬浮窗功能提供者
 */
public interface IFloatWindowProvider {

    /**
     * 创建悬浮窗并加入窗口
     */
    IFloatWindowProvider create();

    /**
     * 显示/隐藏悬浮窗
     */
    void setVisible(boolean visible);

    /**
     * 是否正在显示
     */
    boolean isShowing();
}
