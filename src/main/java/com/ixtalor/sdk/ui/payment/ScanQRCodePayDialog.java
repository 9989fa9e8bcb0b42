/*
 * Shows a non-cancelable dialog with a QR code for WeChat Pay or Alipay, then works out the
 * payment result of one order and reports it through the result callback. initData takes the first
 * pay URL with a non-empty result, draws it as a QR code and starts two timers on the shared
 * ScanQRCodePayHandler. One timer polls the order status every three seconds, and the other gives
 * up after three minutes. Polling, the close button and the timeout all post the same query to the
 * same endpoint, and each maps the reply to COMPLETED, FAILURE or EXCEED before dismissing.
 * onDestroyView clears both pending timer messages, so a dismissed dialog schedules no further
 * polls.
 */
package com.ixtalor.sdk.ui.payment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.thread.DefaultPoolExecutor;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.zxing.QRCodeHelper;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.OrderPayUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanQRCodePayDialog extends BaseDialogFragment {

    /**
     * Outcome passed to the result callback: a confirmed payment, a failed or abandoned check, or
     * the three-minute timeout ending without a confirmed payment.
     */
    public enum Result{
        COMPLETED, // 支付成功
        FAILURE,   // 支付失败
        EXCEED     // 支付超时
    }

    private static final String EXTRA_PAY_TYPE = "pay_type";
    private static final String EXTRA_ORDER_NO = "order_no";
    private static final String EXTRA_PAY_URL = "pay_url";
    /**
     * Message codes for ScanQRCodePayHandler: 1000 runs one poll query three seconds after it is
     * posted, and 1001 runs the final query after 180 s.
     */
    public static final int ACTION_TASK_WHAT = 1000;
    public static final int ACTION_TASK_DELAY_MILLIS = 3000;
    public static final int ACTION_TIMEOUT_WHAT = 1001;
    public static final int ACTION_TIMEOUT_DELAY_MILLIS = 180*1000;

    /**
     * Returns null without showing anything when activity is null or payUrlList is null or empty.
     * The list is copied into an ArrayList because Bundle stores parcelable lists only in that
     * form.
     */
    public static ScanQRCodePayDialog show(Activity activity, boolean isWeChatPay,
                                           String orderNo, List<OrderPayUrl> payUrlList){
        if(activity != null && payUrlList != null && !payUrlList.isEmpty()){
            Bundle bundle = new Bundle();
            bundle.putBoolean(EXTRA_PAY_TYPE, isWeChatPay);
            bundle.putString(EXTRA_ORDER_NO, orderNo);
            bundle.putParcelableArrayList(EXTRA_PAY_URL, new ArrayList<>(payUrlList));
            String tag = ScanQRCodePayDialog.class.getSimpleName();
            ScanQRCodePayDialog dialog = new ScanQRCodePayDialog();
            return (ScanQRCodePayDialog) dialog.showDialog(activity.getFragmentManager(), tag, bundle);
        }
        return null;
    }

    /**
     * Owned by this dialog and running on the main looper. It carries both the poll message and
     * the timeout message, so removing them here stops every pending timer.
     */
    private final ScanQRCodePayHandler orderPayResultHandler = new ScanQRCodePayHandler();
    private LoadingDialogWrapper loadingDialog;
    private ImageView payMethodLogoView;
    private TextView payMethodTitleView;
    private ImageView qrCodeView;
    private TextView payMethodTipView;
    private Callback.Callable<Result> onPayResultCallback;
    /**
     * Read from the arguments in initData and sent as "ordernumber" in each status query. It falls
     * back to an empty string when the argument is absent.
     */
    private String orderNo;

    public void setOnPayResultCallback(Callback.Callable<Result> callback){
        onPayResultCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_scan_qr_code_pay";
    }

    @Override
    protected void initView(View view) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        payMethodLogoView = findViewById(view, "scan_qr_code_pay_method_logo");
        payMethodTitleView = findViewById(view, "scan_qr_code_pay_method_title");
        qrCodeView = findViewById(view, "scan_qr_code");
        payMethodTipView = findViewById(view, "scan_qr_code_tips");
        // Closing does not dismiss at once: it runs one foreground query with a loading indicator,
        // and that query reports the result and dismisses.
        findViewById(view, "scan_qr_code_close").setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                getOrderPayResult(false);
            }
        });
    }

    @Override
    protected void initData() {
        // Setting this false blocks back and outside-touch dismissal, so the dialog closes only
        // through the close button, a query result or the timeout.
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());

        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        orderNo = bundle.getString(EXTRA_ORDER_NO, "");
        boolean isWeChatPay = bundle.getBoolean(EXTRA_PAY_TYPE);
        List<OrderPayUrl> payUrlList = bundle.getParcelableArrayList(EXTRA_PAY_URL);
        final OrderPayUrl orderPayUrl = getOrderPayUrl(payUrlList);

        // Without a usable URL there is nothing to encode, so FAILURE is reported and no timers
        // are started.
        if(orderPayUrl == null){
            LogHelper.e("二维码支付时获取到的对应支付地址为空!");
            if(onPayResultCallback != null){
                onPayResultCallback.call(Result.FAILURE);
            }
            return;
        }
        payMethodTitleView.setText(isWeChatPay ? "微信支付" : "支付宝支付");
        payMethodLogoView.setImageDrawable(getDrawable(isWeChatPay ? "xt_icon_wechat" : "xt_icon_alipay"));
        payMethodTipView.setText(String.format("未检测到%s，请扫码完成支付",
                isWeChatPay ? "微信客户端" : "支付宝客户端"));
        final String payUrl = orderPayUrl.getResult();

        DefaultPoolExecutor poolExecutor = DefaultPoolExecutor.getDefault();
        // The bitmap is used straight away, so this call hands back the finished 200×200 bitmap,
        // or null when generation fails.
        Bitmap qrCodeBitmap = poolExecutor.execute(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return QRCodeHelper.createQRCodeBitmap(payUrl, 200, 200, "1");
            }
        });
        // When generation fails, FAILURE is reported and no timers start, the same as when the pay
        // URL is missing.
        if(qrCodeBitmap == null){
            LogHelper.e("扫码支付二维码生成失败!");
            if(onPayResultCallback != null){
                onPayResultCallback.call(Result.FAILURE);
            }
            return;
        }
        qrCodeView.setImageBitmap(qrCodeBitmap);
        // 三秒后执行查询任务
        orderPayResultHandler.sendEmptyMessageDelayed(ACTION_TASK_WHAT, ACTION_TASK_DELAY_MILLIS);
        // 设置轮询任务回调
        orderPayResultHandler.setOnTaskCallback(new Runnable() {
            @Override
            public void run() {
                getOrderPayResult(true);
            }
        });
        // 延时3分钟触发超时通知
        orderPayResultHandler.sendEmptyMessageDelayed(ACTION_TIMEOUT_WHAT, ACTION_TIMEOUT_DELAY_MILLIS);
        // 设置超时通知回调
        orderPayResultHandler.setTimeoutCallback(new Runnable() {
            @Override
            public void run() {
                getOrderPayTimeout();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * The width scales with the screen's dp width: 0.7 in portrait (400 dp gives 280 dp) and 0.4
     * otherwise (800 dp gives 320 dp). The result is then converted to pixels. It does nothing
     * while the dialog or its window is not yet created, which is why onResume applies it again.
     */
    private void setDialogWindowSize(Configuration configuration){
        if(getDialog() != null){
            Window window = getDialog().getWindow();
            if(window != null){
                float width;
                if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
                    width = 0.7f * configuration.screenWidthDp;
                }else{
                    width = 0.4f * configuration.screenWidthDp;
                }
                int windowWidth = DisplayHelper.dp2px(getActivity(), (int) width);
                window.setLayout(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Removing both codes here stops any queued poll or timeout from running queries or
        // callbacks after the view is gone.
        orderPayResultHandler.removeMessages(ACTION_TASK_WHAT);
        orderPayResultHandler.removeMessages(ACTION_TIMEOUT_WHAT);
        super.onDestroyView();
    }

    /**
     * Picks the first entry whose getResult() is non-empty and skips blank ones. It returns null
     * for a null list, an empty list or a list of all-blank entries.
     */
    private OrderPayUrl getOrderPayUrl(List<OrderPayUrl> data){
        if(data != null && !data.isEmpty()){
            for(OrderPayUrl orderPayUrl : data){
                if(TextHelper.isNotEmpty(orderPayUrl.getResult())){
                    return orderPayUrl;
                }
            }
        }
        return null;
    }

    /**
     * isExecuteTask is true for a background poll and false for the close button. A poll that does
     * not confirm payment, including a network error or cancellation, simply reschedules itself
     * three seconds later. A close-button query that does not confirm payment reports FAILURE and
     * dismisses. Only the close-button path shows and hides the loading dialog.
     */
    private void getOrderPayResult(final boolean isExecuteTask){
        if(!isExecuteTask){
            loadingDialog.show();
        }
        // This drops any poll already queued, so a close-button query cannot overlap a scheduled
        // poll, and a poll keeps at most one successor pending.
        orderPayResultHandler.removeMessages(ACTION_TASK_WHAT);
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("ordernumber", orderNo);
        ClientRequest.with().post(HostConstants.queryOrderPayResult, params,
                new Callback.PrepareCallback<String, ResultBody<Integer>>() {
                    @Override
                    public ResultBody<Integer> prepare(String result) throws Throwable {
                        LogHelper.d("查询订单支付结果：" + result);
                        return formatResult(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<Integer> result) {
                        if(!isExecuteTask){
                            loadingDialog.dismiss();
                        }
                        // Paid means the server code is 1 and the status parsed by formatResult is
                        // 1.
                        if(result.getCode() == 1 && result.getData() == 1){
                            if(onPayResultCallback != null){
                                onPayResultCallback.call(Result.COMPLETED);
                            }
                            dismissAllowingStateLoss();
                        }else{
                            if(isExecuteTask){
                                orderPayResultHandler.sendEmptyMessageDelayed(ACTION_TASK_WHAT, ACTION_TASK_DELAY_MILLIS);
                            }else{
                                if(onPayResultCallback != null){
                                    onPayResultCallback.call(Result.FAILURE);
                                }
                                dismissAllowingStateLoss();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogHelper.e(ex.getMessage());
                        if(!isExecuteTask){
                            loadingDialog.dismiss();
                        }
                        if(isExecuteTask){
                            orderPayResultHandler.sendEmptyMessageDelayed(ACTION_TASK_WHAT, ACTION_TASK_DELAY_MILLIS);
                        }else{
                            if(onPayResultCallback != null){
                                onPayResultCallback.call(Result.FAILURE);
                            }
                            dismissAllowingStateLoss();
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        LogHelper.e(cex.getMessage());
                        if(!isExecuteTask){
                            loadingDialog.dismiss();
                        }
                        if(isExecuteTask){
                            orderPayResultHandler.sendEmptyMessageDelayed(ACTION_TASK_WHAT, ACTION_TASK_DELAY_MILLIS);
                        }else{
                            if(onPayResultCallback != null){
                                onPayResultCallback.call(Result.FAILURE);
                            }
                            dismissAllowingStateLoss();
                        }
                    }
                });
    }

    /**
     * Runs once when the 180 s timeout fires. It stops further polling and makes one final query.
     * Payment confirmed in that query still yields COMPLETED; any other reply, error or
     * cancellation yields EXCEED, and the dialog dismisses in every case.
     */
    private void getOrderPayTimeout(){
        orderPayResultHandler.removeMessages(ACTION_TASK_WHAT);
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("ordernumber", orderNo);
        ClientRequest.with().post(HostConstants.queryOrderPayResult, params,
                new Callback.PrepareCallback<String, ResultBody<Integer>>() {
                    @Override
                    public ResultBody<Integer> prepare(String result) throws Throwable {
                        LogHelper.d("查询订单支付结果：" + result);
                        return formatResult(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<Integer> result) {
                        // 最后一次尝试性获取订单结果
                        if(result.getCode() == 1 && result.getData() == 1){
                            if(onPayResultCallback != null){
                                onPayResultCallback.call(Result.COMPLETED);
                            }
                            dismissAllowingStateLoss();
                        }else{
                            if(onPayResultCallback != null){
                                onPayResultCallback.call(Result.EXCEED);
                            }
                            dismissAllowingStateLoss();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if(onPayResultCallback != null){
                            onPayResultCallback.call(Result.EXCEED);
                        }
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if(onPayResultCallback != null){
                            onPayResultCallback.call(Result.EXCEED);
                        }
                        dismissAllowingStateLoss();
                    }
                });
    }

    /**
     * Turns the raw JSON reply into a ResultBody whose data is the order status. For example,
     * {"code":1,"msg":"ok","data":{"status":1}} gives code 1 and data 1, which counts as paid. A
     * "data" value that is not an object, or an object without "status", gives status 0. A reply
     * with no "data" key at all uses the code/msg-only form. Malformed JSON throws from the
     * JSONObject constructor inside prepare.
     */
    private ResultBody<Integer> formatResult(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        if(jsonObject.has("data")){
            JSONObject dataObj = jsonObject.optJSONObject("data") != null ?
                    jsonObject.optJSONObject("data") : new JSONObject();
            int status = dataObj != null && dataObj.has("status") ?
                    dataObj.optInt("status") : 0;
            return ResultBody.create(status, code, msg);
        }
        return ResultBody.create(code, msg);
    }

}
