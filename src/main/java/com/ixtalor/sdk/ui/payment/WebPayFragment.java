/*
 * Shows payment HTML pages in a full-screen dialog WebView and turns the page's outcome into a
 * result code for an OnPayResultCallback before dismissing. initData wraps each OrderPayUrl result
 * in html tags and loads it. PaymentWebClient forwards page start and finish to the loading
 * dialog, and hands payment-app, mailto and tel URLs to onStartThirdPayApplication, which launches
 * an external activity. The page reports through the "android" JavaScript bridge: payRes stores a
 * code in payResultCode, and payResConfirm or back navigation map that code to 1 or 0 through
 * setPayResult. The result listener must be set before then, because setPayResult notifies only a
 * non-null listener.
 */
package com.ixtalor.sdk.ui.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.StatusBarHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.model.OrderPayUrl;
import com.ixtalor.sdk.ui.payment.callback.OnPayResultCallback;
import com.ixtalor.sdk.ui.payment.callback.OnWebPayCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebPayFragment extends BaseDialogFragment implements OnWebPayCallbacks {

    private static final String HTML_MIME_TYPE = "text/html;charset=utf-8";
    private static final String UTF_8 = "UTF-8";
    private LoadingDialogWrapper loadingDialog;
    /**
     * 支付结果
     */
    private OnPayResultCallback onPayResultCallbacks;
    /**
     * WebView
     */
    private WebView webView;

    // 支付结果码（由 WebView 的桥接线程写入）
    private volatile int payResultCode = -1;

    public void setOnPayResultCallbacks(OnPayResultCallback callbacks) {
        this.onPayResultCallbacks = callbacks;
    }

    /**
     * Copies the list into an ArrayList because putParcelableArrayList takes only that type. The
     * "order_pay_params" key must match the one read in initData.
     */
    public static Bundle toBundle(List<OrderPayUrl> params) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("order_pay_params", new ArrayList<>(params));
        return bundle;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_activity_web_pay";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.FullScreen.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        // Toolbar
        MaterialToolBar toolBar = findViewById(view, "xt_pay_toolbar");
        toolBar.setTitle("支付订单");
        toolBar.setTitleSize(16f);
        // 返回按钮
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });

        // WebView
        webView = findViewById(view, "xt_pay_web_view");
        // 获取WebSettings对象
        WebSettings webSettings = webView.getSettings();
        // 开启JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Exposes JavaScriptInterface to page scripts as the global object "android", so the page
        // can call android.payRes(...) and android.payResConfirm().
        webView.addJavascriptInterface(new JavaScriptInterface(), "android");

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        // 关闭WebView调试
        WebView.setWebContentsDebuggingEnabled(false);

        // 支付跳转处理
        PaymentWebClient paymentWebClient = new PaymentWebClient();
        paymentWebClient.setOnWebPayCallbacks(this);
        webView.setWebViewClient(paymentWebClient);

        // 拦截返回键
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 返回键拦截事件
                    onBackClick();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    protected void initData() {
        setDialogWindowSize();
        // Falls back to an empty bundle when no arguments were given, so the list lookup yields
        // null instead of throwing.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // 获取URL地址
        List<OrderPayUrl> orderPayUrl = bundle.getParcelableArrayList("order_pay_params");
        if (orderPayUrl != null) {
            for (int i = 0; i < orderPayUrl.size(); i++) {
                String result = orderPayUrl.get(i).getResult();
                // Each result is raw HTML, for example "<form>…</form>", which becomes
                // "<html><form>…</form></html>" before it is loaded as UTF-8 data.
                String html = "<html>" + result + "</html>";
                LogHelper.d("支付url：" + html);
                webView.loadData(html, HTML_MIME_TYPE, UTF_8);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the full-screen white window each time the dialog resumes, as initData and
        // onConfigurationChanged also do.
        setDialogWindowSize();
    }

    /**
     * With no result yet, asks the user to confirm, and only a confirmed abandon reports 0. Once a
     * code exists, only 1 counts as success, so a code of 2 reports 0.
     */
    private void onBackClick() {
        if (payResultCode == -1) {
            new MsgAlertDialog.Builder()
                    .setTitle("提示")
                    .setMessage("确认放弃支付？")
                    .setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setPayResult(0);
                        }
                    })
                    .show(getFragmentManager());
        }else {
            setPayResult(payResultCode == 1 ? 1 : 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the cache, detaches children and destroys the WebView, then nulls the field so
        // the destroyed instance is not reused.
        if (webView != null) {
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onStart(WebView view, String url, Bitmap favicon) {
        /**
         * 显示进度条
         */
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void onFinished(WebView view, String url) {
        /**
         * 隐藏进度条
         */
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 启动第三方支付应用
     *
     * @param message 提示消息
     */
    @Override
    public boolean onStartThirdPayApplication(String payUrl, final String message) {
        try {
            LogHelper.d("启动第三方支付应用");

            Intent intent;
            // From API 22, parseUri with URI_ANDROID_APP_SCHEME can turn the URL into a full
            // Intent. Earlier versions send a plain ACTION_VIEW for the URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = Intent.parseUri(payUrl, Intent.URI_ANDROID_APP_SCHEME);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
            }
            // 以新任务方式启动
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 启动第三方应用
            startActivity(intent);
        } catch (Exception exception) {
            // 未启动第三方应用
            LogHelper.d("启动第三方支付应用异常：" + message);
            // If no app can handle the intent or the URL fails to parse, the user sees the
            // caller's message instead.
            ToastHelper.show(message);
        }
        // Returns true even on failure, so the WebView never tries to load the app-scheme URL
        // itself.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize();
    }

    private void setDialogWindowSize() {
        // Assumes the dialog already exists, so it may only run after the dialog is created.
        Window window = this.getDialog().getWindow();
        if (window != null) {
            StatusBarHelper.translucent(window, Color.WHITE);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 白色背景
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    public class JavaScriptInterface {
        @JavascriptInterface
        public void payRes(String msg) {
            String text;
            try {
                // Html.fromHtml decodes entities such as &quot; and drops markup, so HTML-escaped
                // JSON can still be parsed.
                text = Html.fromHtml(msg).toString();
                JSONObject json = new JSONObject(text);
                // A missing "code" counts as 0. For example, {"code":1,"msg":"ok"} stores 1.
                payResultCode = json.optInt("code", 0);
                String message = json.optString("msg");
                LogHelper.d("支付结果回调payRes2： " + text + "   code:" +payResultCode + "   msg:" + message);
            } catch (Exception e) {
                // A message that cannot be parsed records failure, so later back navigation
                // reports 0 without asking for confirmation.
                payResultCode = 0;
                LogHelper.d("支付结果回调：转码失败 ");
            }

        }

        @JavascriptInterface
        public void payResConfirm() {
            // The bridge calls in on the WebView's own thread: the result and the dismissal run on
            // the main thread.
            TaskControllerImpl.with().post(new Runnable() {
                @Override
                public void run() {
                    setPayResult(payResultCode == 1 ? 1 : 0);
                }
            });
        }
    }

    /**
     * WebViewClient支付跳转处理
     */
    private static class PaymentWebClient extends WebViewClient {
        private OnWebPayCallbacks callbacks;

        public void setOnWebPayCallbacks(OnWebPayCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("支付重定向", url);
            // Without callbacks, every URL loads inside the WebView as usual.
            if (callbacks == null) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            final String schemeAlipays = "alipays://";
            final String schemeAlipay = "alipay";
            final String schemeWechat = "weixin://";
            final String schemeWeixin = "weixin";
            final String schemeEmail = "mailto:";// 邮件
            final String schemeCall = "tel:";// 拨号

            // 重定向到支付宝、微信应用
            if (url.startsWith(schemeAlipays) || url.startsWith(schemeAlipay)) {
                // Returning the callback's value (true) stops the WebView from loading the app
                // scheme. The message is shown if the app cannot be opened.
                return callbacks.onStartThirdPayApplication(url, "未检测到支付宝客户端，请安装后重试。");
            }

            if (url.startsWith(schemeWechat) || url.startsWith(schemeWeixin)) {
                return callbacks.onStartThirdPayApplication(url, "未检测到微信客户端，请安装后重试。");
            }

            // Mail and dial links also leave the WebView for an external app, with a generic
            // message on failure.
            if (url.startsWith(schemeEmail) || url.startsWith(schemeCall)) {
                return callbacks.onStartThirdPayApplication(url, "设备未安装该支付方式应用");
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (callbacks != null) {
                callbacks.onStart(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After every finished page, calls the page's JSMethod function with a single-space
            // argument, then hides the loading dialog.
            view.loadUrl("javascript:JSMethod(' ')");
            if (callbacks != null) {
                callbacks.onFinished(view, url);
            }
        }
    }

    /**
     * 设置支付结果
     *
     * @param resultCode 1：成功，0：失败
     */
    private void setPayResult(int resultCode) {
        // Dismisses the dialog even when no listener is set, so the result is then lost.
        if (onPayResultCallbacks != null) {
            onPayResultCallbacks.onPayResult(resultCode);
        }
        dismiss();
    }
}
