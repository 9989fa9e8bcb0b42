package com.ixtalor.sdk.ui.realname;

/**
 * 实名认证流程（RealNameAuthProvider）对外的结果
 */
public interface OnRealNameAuthResultCallback {

    /**
     * 认证完成，且玩家满足防沉迷条件
     */
    void onRealNameAuthCompleted(int authState, String pi, String realName, String idCard);

    /**
     * 认证完成，但玩家不满足防沉迷条件
     */
    void showAntiAddictionAlertDialog();

    /**
     * @param type true 从认证提示弹框取消；false 从认证失败弹框取消
     */
    void onRealNameAuthCancel(boolean type, boolean isVisitors, boolean isOnlineTimeOut);
}
