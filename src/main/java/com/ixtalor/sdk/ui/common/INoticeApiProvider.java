package com.ixtalor.sdk.ui.common;

import android.app.Activity;

/**
 * 通知API功能提供者
 */
public interface INoticeApiProvider {

    /**
     * 获取通知消息内容并在 activity 上弹出
     */
    void getNoticeContent(Activity activity);
}
