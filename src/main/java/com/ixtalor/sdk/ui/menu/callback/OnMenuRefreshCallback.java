package com.ixtalor.sdk.ui.menu.callback;

/**
 * 刷新菜单角标（消息详情关闭后由消息中心调用）
 */
public interface OnMenuRefreshCallback {
    void onMenuRefreshBadge();
}
