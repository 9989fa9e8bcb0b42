package com.ixtalor.sdk.ui.payment.callback;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * WebPayFragment.PaymentWebClient 与宿主之间的回调
 */
public interface OnWebPayCallbacks {
    /**
     * 页面开始加载
     */
    void onStart(WebView view, String url, Bitmap favicon);

    /**
     * 页面加载完成
     */
    void onFinished(WebView view, String url);

    /**
     * 启动支付宝、微信等第三方应用
     *
     * @param message 启动失败时的提示
     * @return 返回给 shouldOverrideUrlLoading 的值
     */
    boolean onStartThirdPayApplication(String payUrl, String message);
}
