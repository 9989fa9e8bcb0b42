/*
 * Runs a wallet top-up screen: the user picks a preset or custom amount and a payment app, and the
 * chosen amount lives only as the text of currencyAmount, which toPayment later reads and posts. A
 * pay click disables the button, checks login, a nonzero amount and that the chosen app is
 * installed, then posts a recharge request. A successful reply stores the order number and opens
 * WebPayFragment as a child dialog, which reports back through onPayResult. A success code there
 * triggers an order-status query that updates the shown balance and runs the optional result
 * callback.
 */
package com.ixtalor.sdk.ui.wallet;

import android.os.Bundle;
import android.text.InputFilter;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.ex.HttpException;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.NumberDigitFilter;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.OrderPayUrl;
import com.ixtalor.sdk.ui.payment.WebPayFragment;
import com.ixtalor.sdk.ui.payment.callback.OnPayResultCallback;

import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnPayResultCallback so the WebPayFragment dialog opened in toPayment can hand its
 * outcome back to this fragment.
 */
public class WalletRechargeFragment extends BaseFragment implements OnPayResultCallback {

    /**
     * Argument key for the balance string that toBundle writes and initData shows as-is.
     */
    public static final String EXTRA_WALLET_BALANCE = "wallet_balance";
    private LinearLayout xtLayoutInput;
    private EditText etAmount;
    private LinearLayout xtLayoutWxPay;
    private ImageView xtCbWx;
    private LinearLayout xtLayoutZfbPay;
    private ImageView xtCbZfb;
    private LinearLayout morePayMethod;
    private TextView currencyAmount;
    private TextView tvPay;
    /**
     * Run by the toolbar navigation click; if it is null, that click does nothing.
     */
    private Runnable onBackCallback;
    /**
     * Defaults to Alipay to match the initial check state set in initView (xtCbZfb selected,
     * xtCbWx not). Change both together or the posted paycode will not match the highlighted
     * option.
     */
    private String paymentMethod = Constant.PAYMENT_METHOD_ALIPAY;
    /**
     * Run only after the status query confirms the order, with response code 1 and status 1, not
     * when the payment dialog merely reports success.
     */
    private Runnable onPayResultCallback;
    private TextView tvPay200;
    private TextView tvCurrentBalance;
    private TextView tvPay300;
    private TextView tvPay500;
    private TextView tvPay1000;
    private TextView tvPay2000;
    private TextView tvPayCustomize;
    /**
     * Set from the recharge response and read by onPayResult. A later recharge overwrites it, so
     * only the most recent order is ever queried.
     */
    private String orderNumber;

    /**
     * Builds the arguments bundle that initData reads back under EXTRA_WALLET_BALANCE.
     */
    public static Bundle toBundle(String balance) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_WALLET_BALANCE, balance);
        return bundle;
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    public void setOnPayResultCallback(Runnable onPayResultCallback) {
        this.onPayResultCallback = onPayResultCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_wallet_recharge";
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = findViewById(view, "wallet_recharge_toolbar");
        toolBar.setTitleSize(16.0F);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        tvCurrentBalance = findViewById(view, "xt_tv_current_balance");


        tvPay200 = findViewById(view, "xt_text_pay_200");
        // The label is only the currency symbol plus the digits. The amount actually sent is set
        // separately, as "200.00", in this button's click handler.
        tvPay200.setText(String.format("%s200", BigDecimalHelper.getCurrencySymbol()));

        tvPay300 = findViewById(view, "xt_text_pay_300");
        tvPay300.setText(String.format("%s300", BigDecimalHelper.getCurrencySymbol()));

        tvPay500 = findViewById(view, "xt_text_pay_500");
        tvPay500.setText(String.format("%s500", BigDecimalHelper.getCurrencySymbol()));
        tvPay1000 = findViewById(view, "xt_text_pay_1000");
        tvPay1000.setText(String.format("%s1000", BigDecimalHelper.getCurrencySymbol()));

        tvPay2000 = findViewById(view, "xt_text_pay_2000");
        tvPay2000.setText(String.format("%s2000", BigDecimalHelper.getCurrencySymbol()));

        tvPayCustomize = findViewById(view, "xt_text_pay_customize");

        TextView customAmountSymbol = findViewById(view, "xt_custom_amount_symbol");
        customAmountSymbol.setText(BigDecimalHelper.getCurrencySymbol());

        xtLayoutInput = findViewById(view, "xt_layout_input");
        etAmount = findViewById(view, "xt_et_amount");
        etAmount.setFilters(new InputFilter[]{new NumberDigitFilter(0)});

        xtLayoutWxPay = findViewById(view, "xt_layout_wx_pay");
        xtCbWx = findViewById(view, "xt_cb_wx");

        xtLayoutZfbPay = findViewById(view, "xt_layout_zfb_pay");
        xtCbZfb = findViewById(view, "xt_cb_zfb");

        morePayMethod = findViewById(view, "wallet_recharge_more_pay_method");

        TextView currencySymbol = findViewById(view, "xt_currency_symbol");
        currencySymbol.setText(BigDecimalHelper.getCurrencySymbol());

        currencyAmount = findViewById(view, "xt_tv_amount");
        tvPay = findViewById(view, "xt_tv_pay");

        //设置默认金额和支付方式
        tvPay1000.setSelected(true);
        // Initial amount for the preselected 1000 button. It is what gets posted if the user pays
        // without touching any option.
        currencyAmount.setText("1000.00");
        xtCbWx.setSelected(false);
        xtCbZfb.setSelected(true);

        tvPay200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset button follows the same steps: highlight itself, hide the custom
                // input, clear it, then write its own amount. Clearing etAmount can fire the
                // after-text-changed listener, which writes "0.00", so the preset amount must be
                // written last or it would be overwritten.
                setTextSelect(tvPay200);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                currencyAmount.setText("200.00");
            }
        });
        tvPay300.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPay300);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                currencyAmount.setText("300.00");
            }
        });

        tvPay500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPay500);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                currencyAmount.setText("500.00");
            }
        });

        tvPay1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPay1000);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                currencyAmount.setText("1000.00");
            }
        });

        tvPay2000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPay2000);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                currencyAmount.setText("2000.00");
            }
        });


        tvPayCustomize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPayCustomize);
                xtLayoutInput.setVisibility(View.VISIBLE);
                // Reuses whatever was typed before. For example, "50" shows as "50.00", and an
                // empty field shows "0.00", which toPayment rejects.
                String trim = etAmount.getText().toString().trim();
                if (TextHelper.isEmpty(trim)) {
                    currencyAmount.setText("0.00");
                } else {
                    currencyAmount.setText(trim + ".00");
                }
            }
        });
        // These two rows act as a radio pair: each click checks one icon, unchecks the other and
        // sets the paycode to send.
        xtLayoutZfbPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xtCbZfb.setSelected(true);
                xtCbWx.setSelected(false);
                paymentMethod = Constant.PAYMENT_METHOD_ALIPAY;
            }
        });
        xtLayoutWxPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xtCbWx.setSelected(true);
                xtCbZfb.setSelected(false);
                paymentMethod = Constant.PAYMENT_METHOD_WECHAT;
            }
        });
        // Reveals the WeChat row and hides this link, a one-way switch with no path back in this
        // code.
        morePayMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xtLayoutWxPay.setVisibility(View.VISIBLE);
                morePayMethod.setVisibility(View.GONE);
            }
        });
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to block double submits. Every early return in toPayment and each
                // request callback (success, error, cancel) re-enables it.
                tvPay.setClickable(false);
                toPayment();
            }
        });

        // Recomputes the amount on each edit. An empty or null text is treated as "0", then
        // formatted to two decimals rounding down. The empty-amount check in toPayment relies on
        // this producing exactly "0.00" for zero.
        ViewHelper.setOnAfterTextChangedListener(etAmount, new Callback.Callable<String>() {
            @Override
            public void call(String result) {
                if (result == null || result.isEmpty())
                    result = "0";
                Number number = BigDecimalHelper.format(result);
                String amount = BigDecimalHelper.formatAmount(number, 2, RoundingMode.DOWN);
                currencyAmount.setText(amount);
            }
        });
    }

    @Override
    protected void initData() {
        // Missing arguments fall back to an empty bundle, so an absent balance yields null and the
        // balance view is left blank.
        Bundle argument = getArguments() != null ? getArguments() : Bundle.EMPTY;
        String currentBalance = argument.getString(EXTRA_WALLET_BALANCE);
        tvCurrentBalance.setText(currentBalance);
    }

    /**
     * Keeps the six amount buttons single-select by clearing all of them before marking the one
     * passed in.
     */
    private void setTextSelect(TextView selectRb) {
        tvPay200.setSelected(false);
        tvPay300.setSelected(false);
        tvPay500.setSelected(false);
        tvPay1000.setSelected(false);
        tvPay2000.setSelected(false);
        tvPayCustomize.setSelected(false);
        selectRb.setSelected(true);
    }

    private void toPayment() {
        // Checks run in a fixed order: login, then nonzero amount, then the chosen app being
        // installed. Each failure shows a toast and re-enables the pay button before returning.
        if (!AccountManager.with().isAuthToken()) {
            ToastHelper.show("请先登录");
            tvPay.setClickable(true);
            return;
        }

        String amount = currencyAmount.getText().toString();
        // An exact string comparison against the display text. It therefore depends on the
        // formatting done by the click handlers and the text listener.
        if (amount.equals("0.00")) {
            ToastHelper.show("请选择充值金额");
            tvPay.setClickable(true);
            return;
        }

        if (paymentMethod.equals(Constant.PAYMENT_METHOD_WECHAT) && !Constant.isWeChatInstalled()) {
            ToastHelper.show("未检测到微信客户端，请安装后重试。");
            tvPay.setClickable(true);
            return;
        }

        if (paymentMethod.equals(Constant.PAYMENT_METHOD_ALIPAY) && !Constant.isAliPayInstalled()) {
            ToastHelper.show("未检测到支付宝客户端，请安装后重试。");
            tvPay.setClickable(true);
            return;
        }

        // The amount is sent as the displayed string, for example "1000.00", alongside the session
        // token and the selected paycode.
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("paycode", paymentMethod);
        params.put("amount", amount);

        ClientRequest.with().post(HostConstants.rechargeParking, params, new Callback.PrepareCallback<String, ResultBody<Pair<OrderPayUrl, String>>>() {
            @Override
            public ResultBody<Pair<OrderPayUrl, String>> prepare(String rawResult) throws Throwable {
                JSONObject rawObject = new JSONObject(rawResult);
                int code = rawObject.optInt("code");
                String msg = rawObject.optString("msg");
                ResultBody<Pair<OrderPayUrl, String>> resultBody;

                if (!rawObject.has("data") || rawObject.optJSONObject("data") == null) {
                    resultBody = ResultBody.create(code, msg);
                } else {
                    JSONObject data = rawObject.optJSONObject("data");
                    String payCode = data.optString("paycode");
                    String payUrl = data.optString("from");
                    String orderNumber = data.optString("ordernumber");
                    Pair<OrderPayUrl, String> result = Pair.create(OrderPayUrl.create(payCode, payUrl), orderNumber);
                    resultBody = ResultBody.create(result, code, msg);
                }
                return resultBody;
            }

            @Override
            public void onSuccess(ResultBody<Pair<OrderPayUrl, String>> result) {
                tvPay.setClickable(true);
                // Code 1 marks success. The order number is kept for onPayResult, and the pay URL
                // is passed as a one-element list to a WebPayFragment dialog. That dialog is shown
                // on the child fragment manager with this fragment registered as its result
                // listener.
                if (result.getCode() == 1) {
                    orderNumber = result.getData().second;
                    OrderPayUrl orderPayUrl = result.getData().first;
                    String tag = WebPayFragment.class.getSimpleName();
                    WebPayFragment webPayFragment = new WebPayFragment();
                    Bundle args = WebPayFragment.toBundle(Collections.singletonList(orderPayUrl));
                    webPayFragment.setOnPayResultCallbacks(WalletRechargeFragment.this);
                    webPayFragment.showDialog(getChildFragmentManager(), tag, args);
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Both failure paths show the same toast and re-enable the pay button, so the user
                // can retry.
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
                tvPay.setClickable(true);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
                tvPay.setClickable(true);
            }
        });
    }

    @Override
    public void onPayResult(int code) {
        // Only code 1 counts as success. The status query also needs a stored order number; if
        // either is missing, a payment-failed toast is shown instead.
        boolean isPaySuccess = code == 1;
        LogHelper.d("钱包充值支付结果：" + (isPaySuccess ? "支付完成" : "支付失败"));
        if (isPaySuccess && !TextHelper.isEmpty(orderNumber)) {
            getOrderPaymentResult(orderNumber);
        } else {
            ToastHelper.show("支付失败");
        }
    }

    /**
     * Asks the server for the final state of the order, using the session token and the order
     * number kept from the recharge reply.
     */
    private void getOrderPaymentResult(String orderNo) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("ordernumber", orderNo);
        ClientRequest.with().post(HostConstants.getRechargeOrderStatus, params, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {
            @Override
            public ResultBody<Pair<Integer, String>> prepare(String rawResult) throws Throwable {
                // Same envelope as the recharge reply. From "data" it reads "status" (default 0)
                // and "money" (default ""), pairing them as status and new balance.
                JSONObject rawObject = new JSONObject(rawResult);
                int code = rawObject.optInt("code");
                String msg = rawObject.optString("msg");
                ResultBody<Pair<Integer, String>> resultBody;

                if (!rawObject.has("data") || rawObject.optJSONObject("data") == null) {
                    resultBody = ResultBody.create(code, msg);
                } else {
                    JSONObject data = rawObject.optJSONObject("data");
                    int status = data != null ? data.optInt("status") : 0;
                    String balance = data != null ? data.optString("money") : "";
                    Pair<Integer, String> result = Pair.create(status, balance);
                    resultBody = ResultBody.create(result, code, msg);
                }
                return resultBody;
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                // The balance is updated and the callback run only when both the response code and
                // the order status equal 1. A status other than 1 shows a recharge-failed toast,
                // and a non-1 code shows the server message.
                if (result.getCode() == 1) {
                    if (result.getData().first == 1) {
                        tvCurrentBalance.setText(result.getData().second);
                        if (onPayResultCallback != null) {
                            onPayResultCallback.run();
                        }
                        ToastHelper.show("充值成功");
                    } else {
                        ToastHelper.show("充值失败");
                    }
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An HttpException shows its own message, while any other error or a cancellation
                // shows a generic recharge-failed toast. The pay button needs no reset here
                // because the recharge callbacks already re-enabled it.
                if (ex instanceof HttpException) {
                    ToastHelper.show(ex.getMessage());
                } else {
                    ToastHelper.show("充值失败");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("充值失败");
            }
        });
    }
}
