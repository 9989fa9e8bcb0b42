/*
 * Shows a full-screen order confirmation for an in-game purchase and takes the player from order
 * creation to a payment result. `initData` reads the `OrderBody` and asks the server to create a
 * pre-payment order. `setOrderBody` then loads vouchers and coupons and recomputes the amount due
 * through a fixed chain: voucher, coupon, discount, balance. Each deduction is one entry in the
 * shared map `payMethodMerged`, keyed by pay code, and the sum of those entries is taken off
 * `orderPayPrice`. The pay button checks mobile and security-code setup, optionally asks for a pay
 * code, lets the player pick a method for any remainder, then requests pay URLs and opens a QR or
 * web payment. Real-name failures go through a failure dialog and the auth providers, which retry
 * order creation afterwards, and every finished or cancelled path ends in `onPayResult`.
 */
package com.ixtalor.sdk.ui.goods;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.KeyValue;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.StatusBarHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.WaterMarkHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnLogoutCallbacks;
import com.ixtalor.sdk.open.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.ui.addiction.AntiAddictionProvider;
import com.ixtalor.sdk.ui.addiction.IAntiAddictionProvider;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.GamePropOrder;
import com.ixtalor.sdk.ui.data.model.GameRechargeUseCoupon;
import com.ixtalor.sdk.ui.data.model.GameRechargeUseVoucher;
import com.ixtalor.sdk.ui.data.model.OrderPayMerged;
import com.ixtalor.sdk.ui.data.model.OrderPayUrl;
import com.ixtalor.sdk.ui.data.model.PayMethodOptions;
import com.ixtalor.sdk.ui.goods.adapter.OrderPayCouponAdapter;
import com.ixtalor.sdk.ui.goods.adapter.OrderPayVoucherAdapter;
import com.ixtalor.sdk.ui.payment.PayCompletedAlertDialog;
import com.ixtalor.sdk.ui.payment.PayMethodSelectorDialog;
import com.ixtalor.sdk.ui.payment.ScanQRCodePayDialog;
import com.ixtalor.sdk.ui.payment.SecurityPayCodeDialog;
import com.ixtalor.sdk.ui.payment.WebPayFragment;
import com.ixtalor.sdk.ui.payment.callback.OnPayResultCallback;
import com.ixtalor.sdk.ui.realname.IRealNameAuthProvider;
import com.ixtalor.sdk.ui.realname.OnRealNameAuthResultCallback;
import com.ixtalor.sdk.ui.realname.RealNameAuthProvider;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the real-name callback so auth dialogs can report back and retry the order, and the
 * pay-result callback so a child `WebPayFragment` can end the recharge through `onPayResult`.
 */
public class RechargeFragment extends BaseDialogFragment
        implements OnRealNameAuthResultCallback, OnPayResultCallback {

    /**
     * These codes are matched against the server's extended pay list and also serve as keys in
     * `payMethodMerged`; `KEY_MONEY_PAY` holds the balance deduction and `KEY_BALANCE_PAY` holds
     * the voucher deduction, as the update methods below show.
     */
    private static final String KEY_MONEY_PAY = "moneypay";       //余额支付
    private static final String KEY_DISCOUNT_PAY = "discountpay"; //折扣支付
    private static final String KEY_COUPON_PAY = "couponpay";     //使用优惠券
    private static final String KEY_BALANCE_PAY = "balancepay";   //使用代金卷

    /**
     * 构建充值参数
     */
    public static Bundle toBundle(OrderBody body) {
        // The key written here must match the one `initData` reads back, or the fragment starts
        // without an order.
        Bundle bundle = new Bundle();
        bundle.putParcelable("order_pay_params", body);
        return bundle;
    }

    private final OrderPayVoucherAdapter voucherAdapter = new OrderPayVoucherAdapter();
    private final OrderPayCouponAdapter couponAdapter = new OrderPayCouponAdapter();
    /**
     * Maps a pay code to the amount that part covers, with amounts stored as strings; summing its
     * values gives the total already deducted, and the whole map is serialized into the pay
     * request's `payList`.
     */
    private final ConcurrentHashMap<String, OrderPayMerged> payMethodMerged = new ConcurrentHashMap<>();
    /**
     * A single failure dialog instance is reused, so callers dismiss it when it is visible before
     * showing it again.
     */
    private final OrderCreateFailureDialog createFailureDialog = new OrderCreateFailureDialog();
    /**
     * Both lists are replaced when the order is created and later handed to the method selector as
     * the base and extended options.
     */
    private final List<PayMethodOptions.PayList> payList = new ArrayList<>();
    private final List<PayMethodOptions.PayList> payExtendList = new ArrayList<>();

    private IAntiAddictionProvider iAntiAddictionAction; //防沉迷相关
    private IRealNameAuthProvider iRealNameAuthAction;   //实名相关
    private LoadingDialogWrapper loadingDialog;

    private ImageView ivGameIcon;
    private TextView tvGameName,
            tvPropsName,
            tvOrderNumber,
            tvDiscount,
            tvDiscountPrice,
            tvPayPrice,
            tvOver,
            tvWelfareCoin,
            tvOverPayPrice,
            tvOrderPrice,
            tvPay,
            tvVoucherNum,
            tvCouponNum;

    private RelativeLayout layoutVoucherPay,
            layoutCouponPay,
            layoutDiscountPay,
            layoutOverPay;
    private ListView listViewVoucher, listViewCoupon;

    /**
     * The setter clears this set before adding, so it holds at most one listener; `onDestroyView`
     * empties it so nothing is notified after the view is gone.
     */
    private final CopyOnWriteArraySet<OnRechargeResultCallbacks> onRechargeResultCallbacks = new CopyOnWriteArraySet<>();
    /**
     * Kept as the server's string and parsed through `BigDecimalHelper` each time it is compared,
     * so a non-positive value hides and disables balance pay.
     */
    private String balance = "0.00";
    /**
     * A discount on a 10-point scale: 10 means no discount, and the discount step applies only for
     * values strictly between 0 and 10, e.g. 8 means the player pays 80%.
     */
    private double app_discount = 10;
    /**
     * Empty until order creation succeeds; it is sent as `ordernumber` when requesting pay URLs
     * and passed to the QR dialog.
     */
    private String ordernumber = "";
    /**
     * Set once from the product price in `initData` and used as the base for every deduction, the
     * remainder and the voucher and coupon queries.
     */
    private double orderPayPrice;
    /**
     * Decides what the pay button does: before the order exists it retries `createPaidOrder`, and
     * afterwards it starts payment.
     */
    private boolean isCreateOrderCompleted = false;

    /**
     * Filled from the extended pay list in `refreshPayMethodEnableStatus`; a code the server
     * leaves out keeps its earlier value, false at first.
     */
    private boolean isBalancePayEnable = false,
            isDiscountPayEnable = false,
            isCouponPayEnable = false,
            isVoucherPayEnable = false;

    @Override
    protected String getLayoutResName() {
        return "xt_activity_order_pay";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.FullScreen.AlertDialog";
    }

    @Override
    protected void initView(final View view) {
        // Outside taps cannot close the dialog; the back key is handled by the key listener set in
        // `initData`, so every user exit reports a result.
        setCancelable(false);

        this.loadingDialog = LoadingDialogWrapper.create(getActivity());

        MaterialToolBar toolBar = findViewById(view, "game_order_pay_toolbar");
        toolBar.setTitle("订单确认");
        toolBar.setTitleSize(16);
        // Closing from the toolbar counts as a cancel: `onPayResult(0)` notifies the caller and
        // dismisses.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.d("取消充值!");
                onPayResult(0);
            }
        });

        // The screen background is watermarked with the current account's username.
        String userName = AccountManager.with().getUsername();
        ViewGroup waterMarkLayout = findViewById(view, "xt_layout_watermark");
        WaterMarkHelper.setWaterMarkBackground(waterMarkLayout, userName);

        tvOver = findViewById(view, "xt_tv_over");
        tvWelfareCoin = findViewById(view, "xt_tv_welfare_coin");
        ivGameIcon = findViewById(view, "xt_iv_game_icon");
        tvOrderNumber = findViewById(view, "xt_tv_order_number");
        tvGameName = findViewById(view, "xt_tv_game_name");
        tvPropsName = findViewById(view, "xt_tv_props_name");
        tvOrderPrice = findViewById(view, "xt_tv_price");

        layoutVoucherPay = findViewById(view, "xt_layout_voucher_pay");
        layoutCouponPay = findViewById(view, "xt_layout_coupon_pay");
        layoutDiscountPay = findViewById(view, "xt_layout_discount_pay");
        tvDiscount = findViewById(view, "xt_tv_discount");
        tvDiscountPrice = findViewById(view, "xt_tv_discount_price");
        layoutOverPay = findViewById(view, "xt_layout_over_pay");
        tvOverPayPrice = findViewById(view, "xt_tv_over_pay_price");

        tvPayPrice = findViewById(view, "xt_tv_pay_amount");
        tvPay = findViewById(view, "xt_tv_pay");

        tvVoucherNum = findViewById(view, "xt_tv_voucher_num");
        listViewVoucher = findViewById(view, "xt_list_view_voucher");
        listViewVoucher.setAdapter(voucherAdapter);

        tvCouponNum = findViewById(view, "xt_tv_coupon_num");
        listViewCoupon = findViewById(view, "xt_list_view_coupon");
        listViewCoupon.setAdapter(couponAdapter);

        // Runs after all the views are looked up, because the listeners read those fields.
        initListener();
    }

    private void initListener() {
        //代金卷展开或者收起
        tvVoucherNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the count toggles the voucher list and swaps the arrow icon to match the
                // new state.
                if (listViewVoucher.getVisibility() == View.VISIBLE) {
                    listViewVoucher.setVisibility(View.GONE);
                    setTextDrawableRight(getDrawable("xt_wallet_down"), tvVoucherNum);
                } else {
                    listViewVoucher.setVisibility(View.VISIBLE);
                    setTextDrawableRight(getDrawable("xt_wallet_up"), tvVoucherNum);
                }
            }
        });

        //选择了哪一张代金卷，只能选一种，是单选
        listViewVoucher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter applies the single-choice selection and then runs the callback,
                // which restarts the price chain from the voucher step, so coupon, discount and
                // balance are all recomputed.
                voucherAdapter.setVoucherSelectStatus(position, new Runnable() {
                    @Override
                    public void run() {
                        GameRechargeUseVoucher data = voucherAdapter.getSelected();
                        updatePayPriceVoucher(data);
                    }
                });
            }
        });

        //优惠卷展开或者收起
        tvCouponNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listViewCoupon.getVisibility() == View.VISIBLE) {
                    listViewCoupon.setVisibility(View.GONE);
                    setTextDrawableRight(getDrawable("xt_wallet_down"), tvCouponNum);
                } else {
                    listViewCoupon.setVisibility(View.VISIBLE);
                    setTextDrawableRight(getDrawable("xt_wallet_up"), tvCouponNum);
                }
            }
        });

        //选择了哪一张优惠卷，只能选一种，是单选
        listViewCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A coupon change restarts the chain at the coupon step, keeping the voucher entry
                // already in the map and recomputing discount and balance.
                couponAdapter.setCouponSelectStatus(position, new Runnable() {
                    @Override
                    public void run() {
                        GameRechargeUseCoupon data = couponAdapter.getSelected();
                        updatePayPriceCoupon(data);
                    }
                });
            }
        });

        //余额支付
        layoutOverPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselecting removes the balance entry here; selecting only sets the flag, and
                // `updatePayPriceOrder` adds the entry when balance pay is enabled and the balance
                // is above zero.
                if (layoutOverPay.isSelected()) {
                    layoutOverPay.setSelected(false);
                    payMethodMerged.remove(KEY_MONEY_PAY);
                } else {
                    layoutOverPay.setSelected(true);
                }
                updatePayPriceOrder();
            }
        });

        //如果订单已经创建成功，是唤出支付方式，还是提醒绑定手机号，还是检验支付密码？
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the order exists this retries creation. When balance or a voucher is
                // used, the account needs a bound mobile and a security code before the password
                // check; otherwise payment goes straight to the third-party step with an empty pay
                // token.
                if (isCreateOrderCompleted) {
                    if (payMethodMerged.containsKey(KEY_MONEY_PAY) || payMethodMerged.containsKey(KEY_BALANCE_PAY)) {
                        if (!AccountManager.with().hasMobile()) {
                            showConfirmDialog("还未绑定手机号，现在去绑定?");
                        } else if (!AccountManager.with().hasSecurityCode()) {
                            showConfirmDialog("还未设置安全密码，现在去设置?");
                        } else {
                            checkSecurityPayCode();
                        }
                    } else {
                        showThirdPartyPay("");
                    }
                } else {
                    createPaidOrder();
                }
            }
        });
    }

    /**
     * 设置右边的图标
     */
    private void setTextDrawableRight(Drawable drawable, TextView textView) {
        // A null drawable leaves the view's current icon as it is.
        if (drawable != null) {
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    @Override
    protected void initData() {
        // The window size is applied here and again in `onResume` and on configuration changes,
        // because the dialog window may not be ready or may be resized.
        setDialogWindowSize();

        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // The order must be supplied through `toBundle`; the fields shown in the header and every
        // later request read from it.
        this.orderBody = args.getParcelable("order_pay_params");

        // The payable price starts as the full product price, and the header amount and the pay
        // amount show the same value until deductions arrive.
        this.orderPayPrice = orderBody.getProductPrice().doubleValue();

        tvOrderNumber.setText(String.format("订单编号:  %s", orderBody.getCpNumber()));
        tvGameName.setText(orderBody.getGameName());
        tvPropsName.setText(orderBody.getProductName());
        // Both amounts use `moneyFormat` with `isSub` true, which nudges values with more than two
        // decimals before truncating (see `moneyFormat`).
        tvOrderPrice.setText(String.format("￥%s", moneyFormat(orderBody.getProductPrice().doubleValue(), true)));
        tvPayPrice.setText(String.format("￥%s", moneyFormat(orderPayPrice, true)));

        //创建实名与防沉迷相关
        iAntiAddictionAction = new AntiAddictionProvider();
        // The real-name provider reports back to this fragment, so completing auth leads to
        // `onRealNameAuthCompleted` and another order attempt.
        iRealNameAuthAction = new RealNameAuthProvider();
        iRealNameAuthAction.setOnRealNameAuthResultCallback(this);

        // Order creation is the first request; its success handler starts the voucher, coupon and
        // price updates.
        createPaidOrder();

        CoreDispatcher.with().register(new OnLogoutCallbacks() {
            @Override
            public void onCallback(int resultCode) {
                // The listener is never removed: a recharge already closed or detached is skipped.
                if (isAdded()) RechargeFragment.this.dismiss();
            }
        });

        // The back key is consumed and treated as a cancel, so the dialog never closes without
        // notifying the recharge callbacks.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    RechargeFragment.this.onPayResult(0);
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnRechargeResultCallbacks(OnRechargeResultCallbacks callback) {
        // Clearing first means a new listener replaces the previous one rather than being added
        // alongside it.
        onRechargeResultCallbacks.clear();
        onRechargeResultCallbacks.add(callback);
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize();
    }

    @Override
    public void onDestroyView() {
        // Listeners are dropped when the view goes away, so a late network callback reaching
        // `onPayResult` notifies no one.
        onRechargeResultCallbacks.clear();
        super.onDestroyView();
    }

    /**
     * 设置充值对话框尺寸
     */
    private void setDialogWindowSize() {
        // Each level is null-checked because this can run before the dialog, its window or the
        // content view exists; the status bar becomes translucent white and the window fills the
        // screen.
        if (getDialog() != null) {
            Window win = getDialog().getWindow();
            if (win != null) {
                StatusBarHelper.translucent(win, Color.WHITE);
                win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (getView() != null) {
                    getView().setBackgroundColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * 创建订单
     */
    private void createPaidOrder() {
        LogHelper.e("创建预支付单");

        final Account account = AccountManager.with().getAccount();

        // Only an account whose id-card status is non-zero and which is not real-name
        // authenticated is stopped here; it gets the failure dialog instead of a request.
        if (account != null && (account.getIdCardStatus() != 0
                && !account.isRealNameAuth())) {
            LogHelper.e("玩家未实名，创建预支付单失败！");
            showOrderCreateFailureDialog();
            return;
        }

        final String uid = AccountManager.with().getUid();
        // With no account the token is empty, so the check below returns without any request or
        // message.
        final String token = account != null ? account.getToken() : "";

        if (!TextHelper.isNotEmpty(token) || !TextHelper.isNotEmpty(uid))
            return;

        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        map.put("cpnumber", orderBody.getCpNumber());
        map.put("goods_name", orderBody.getProductName());
        map.put("goods_desc", orderBody.getProductDesc());
        map.put("orderamount", String.valueOf(orderBody.getProductPrice()));
        // The server checks the order against the player's uid and token and returns order number,
        // discount, balance and pay lists on success.
        ClientRequest.with().post(HostConstants.createSpendOrderNews,
                map, new Callback.PrepareCallback<String, ResultBody<GamePropOrder>>() {
                    @Override
                    public ResultBody<GamePropOrder> prepare(String result) throws Throwable {
                        return GamePropOrder.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<GamePropOrder> result) {
                        // Code 1 fills in the order. 301 shows the real-name failure dialog, 302
                        // checks the play-time limit using this response's message, and 1001
                        // reports an expired token; anything else is shown as a toast.
                        if (result.getCode() == 1) {
                            setOrderBody(result.getData());
                        } else {
                            if (result.getCode() == 301) {
                                showOrderCreateFailureDialog();
                                return;
                            } else if (result.getCode() == 302) {
                                checkPlayerOnlineTime(result.getMsg());
                                return;
                            } else if (result.getCode() == 1001) {
                                TokenExceedAlertDialog.show(getActivity());
                            } else {
                                ToastHelper.show(result.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastHelper.show("网络异常");
                        LogHelper.e(ex.getMessage());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("网络异常");
                        LogHelper.e(cex.getMessage());
                    }
                });
    }

    /**
     * 创建订单失败对话框
     */
    private void showOrderCreateFailureDialog() {
        // Dismisses a visible instance before showing again, then attaches the listeners after
        // `showDialog`, so the reused dialog always carries the current handlers.
        if (createFailureDialog.isVisible()) {
            createFailureDialog.dismissAllowingStateLoss();
        }
        createFailureDialog.showDialog(getFragmentManager());
        createFailureDialog.setOnToAuthListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An account without real-name auth gets the auth dialog in visitor mode; an
                // authenticated one fetches its identity code from the server with the stored name
                // and id card.
                if (!AccountManager.with().isRealNameAuth()) {
                    iRealNameAuthAction.setVisitors(true)
                            .setOnlineTimeOut(false)
                            .showRealNameAuthDialog(getActivity(), false);
                } else {
                    getUserPi();
                }
            }
        });
        createFailureDialog.setOnCancelAuthListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining auth ends the recharge as a failure.
                RechargeFragment.this.onPayResult(0);
            }
        });
    }

    @Override
    public void onRealNameAuthCompleted(int authState, String pi, String realName, String idCard) {
        // After auth the failure dialog is closed and the order is requested again, which now
        // passes the real-name check.
        if (createFailureDialog.isVisible()) {
            createFailureDialog.dismissAllowingStateLoss();
        }
        LogHelper.e("实名认证完成");
        createPaidOrder();
    }

    @Override
    public void showAntiAddictionAlertDialog() {
        if (createFailureDialog.isVisible()) {
            createFailureDialog.dismissAllowingStateLoss();
        }
        String idCard = AccountManager.with().getIdCard();
        // The first flag says whether an id card is stored for the account.
        iAntiAddictionAction.showAntiAddictionAlertDialog(getActivity(), !idCard.isEmpty(), true);
    }

    @Override
    public void onRealNameAuthCancel(boolean type, boolean isVisitors, boolean isOnlineTimeOut) {
        // Cancelling auth only closes the failure dialog; the order stays uncreated, and the pay
        // button retries creation later.
        if (createFailureDialog.isVisible()) {
            createFailureDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * 获取用户身份ID
     */
    private void getUserPi() {
        // Without an account or token nothing is sent and no result is published.
        final Account account = AccountManager.with().getAccount();
        if (account == null || !TextHelper.isNotEmpty(account.getToken())) {
            return;
        }
        final String realName = account.getRealName();
        final String idCard = account.getIdCard();
        HashMap<String, String> map = new HashMap<>();
        map.put("idcard", idCard);
        map.put("realname", realName);
        map.put("token", account.getToken());
        ClientRequest.with().post(HostConstants.getUserPi,
                map, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {
                    @Override
                    public ResultBody<Pair<Integer, String>> prepare(String result) throws Throwable {
                        // The `data` object yields the pair (`real_status`, `pi`); when `data` is
                        // missing, the body carries only code and message.
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                            JSONObject json = jsonObject.optJSONObject("data");
                            int realStatus = json.optInt("real_status");
                            String pi = json.optString("pi");
                            return ResultBody.create(Pair.create(realStatus, pi), code, msg);
                        }
                        return ResultBody.create(code, msg);
                    }

                    @Override
                    public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                        // On success the name, id card and returned `pi` are written to the local
                        // account before publishing the result; every other outcome, including
                        // network errors, goes to the failure path.
                        if (result.getCode() == 1) {
                            final String pi = result.getData().second;
                            AccountManager.with().modifyAccount(
                                    new KeyValue("real_name", realName),
                                    new KeyValue("id_card", idCard),
                                    new KeyValue("pi", pi));
                            setRealNameAuthCompleted(account);
                        } else setRealNameAuthFailure();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        setRealNameAuthFailure();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        setRealNameAuthFailure();
                    }
                });
    }

    /**
     * 实名认证完成
     */
    private void setRealNameAuthCompleted(Account account) {
        // Publishes a successful auth result (code 1) to the dispatcher from the stored account
        // and play token, then closes the failure dialog and retries order creation.
        final AuthResult authResult = new AuthResult();
        authResult.setCode(1);
        authResult.setUid(AccountManager.with().getUid());
        authResult.setNickname(account.getNickname());
        authResult.setToken(AccountManager.with().getUserPlayToken());
        authResult.setIdCard(account.getIdCard());
        authResult.setRealName(account.getRealName());
        CoreDispatcher.with().setRealNameAuthResult(authResult);
        if (createFailureDialog.isVisible()) {
            createFailureDialog.dismissAllowingStateLoss();
        }
        createPaidOrder();
    }

    /**
     * 实名认证失败
     */
    private void setRealNameAuthFailure() {
        // Publishes a failed auth result with code -1 and shows the failure dialog again so the
        // player can retry or cancel.
        CoreDispatcher.with().setRealNameAuthResult(AuthResult.buildRealNameAuthResult(-1));
        showOrderCreateFailureDialog();
    }

    /**
     * 获取到需要支付的总额了
     */
    private void setOrderBody(GamePropOrder data) {
        LogHelper.e("预支付单创建完成，设置订单数据");
        // Set first so the pay button switches from re-creating the order to paying.
        isCreateOrderCompleted = true;
        ordernumber = data.getOrderNumber();
        ImageManagerImpl.with().bind(ivGameIcon,
                data.getGameIcon(), ApplicationWrapper.getImageDefaultOption());

        //折扣
        app_discount = BigDecimalHelper.format(data.getAppDiscount().getValue()).doubleValue();
        String welfare = data.getWelfare();
        balance = data.getBalance();
        //福币
        tvOver.setText(balance);
        tvWelfareCoin.setText(welfare);
        // The lists are replaced rather than appended, so a repeated successful creation does not
        // duplicate methods in the selector.
        payList.clear();
        payList.addAll(data.getPayList());
        payExtendList.clear();
        payExtendList.addAll(data.getPayListExtend());
        // Only the extended list decides which deduction rows are enabled; the base list goes only
        // to the method selector.
        refreshPayMethodEnableStatus(data.getPayListExtend());
    }

    /**
     * 刷新支付方式对应的布局状态
     */
    private void refreshPayMethodEnableStatus(List<PayMethodOptions.PayList> data) {
        boolean isBalancePayVisible = true;
        // Later entries with the same code overwrite earlier ones, and unknown codes are ignored.
        for (PayMethodOptions.PayList extend : data) {
            switch (extend.getPayCode()) {
                case KEY_MONEY_PAY:
                    isBalancePayEnable = extend.isPayStatus();
                    break;
                case KEY_DISCOUNT_PAY:
                    isDiscountPayEnable = extend.isPayStatus();
                    break;
                case KEY_COUPON_PAY:
                    isCouponPayEnable = extend.isPayStatus();
                    break;
                case KEY_BALANCE_PAY:
                    isVoucherPayEnable = extend.isPayStatus();
                    break;
                default:
                    break;
            }
        }

        layoutVoucherPay.setVisibility(isVoucherPayEnable ? View.VISIBLE : View.GONE);
        // Fetching vouchers also triggers the coupon fetch, which is how the price chain first
        // runs; without vouchers the coupon fetch, or else the chain itself, starts here.
        if (isVoucherPayEnable) getVoucherList();
        else if (isCouponPayEnable) getCouponList();
        else updatePayPriceVoucher(null);
        layoutCouponPay.setVisibility(isCouponPayEnable ? View.VISIBLE : View.GONE);
        // The discount row is hidden when discounts are disabled or the value is exactly 10; e.g.
        // 8.0 shows as "折扣(8.0折)" because `%s` prints the double as is.
        if (!isDiscountPayEnable || app_discount == 10) {
            layoutDiscountPay.setVisibility(View.GONE);
        } else {
            layoutDiscountPay.setVisibility(View.VISIBLE);
            tvDiscount.setText(String.format("折扣(%s折)", app_discount));
        }

        // The balance row appears only when balance pay is enabled and the parsed balance is above
        // zero, and it is preselected whenever it is visible.
        double balanceDouble = BigDecimalHelper.format(balance).doubleValue();
        if (!isBalancePayEnable || !(balanceDouble > 0.00)) {
            isBalancePayVisible = false;
        }

        layoutOverPay.setVisibility(isBalancePayVisible ? View.VISIBLE : View.GONE);
        layoutOverPay.setSelected(isBalancePayVisible);
    }

    /**
     * 获取代金卷列表
     */
    private void getVoucherList() {
        // Fetches the first page of vouchers usable for this order amount; with no token nothing
        // is sent, so neither the coupons nor the price chain are started from here.
        final String token = AccountManager.with().getToken();
        if (!TextHelper.isNotEmpty(token))
            return;
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("page", "1");
        map.put("orderamount", String.valueOf(orderPayPrice));
        ClientRequest.with().post(HostConstants.getVouchersList, map, new Callback.PrepareCallback<String,
                ResultBody<Pair<Integer, List<GameRechargeUseVoucher>>>>() {
            @SuppressWarnings("Duplicates")
            @Override
            public ResultBody<Pair<Integer, List<GameRechargeUseVoucher>>> prepare(String result) throws Throwable {
                LogHelper.d("代金券：" + result);
                return GameRechargeUseVoucher.format(result);
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, List<GameRechargeUseVoucher>>> result) {
                // The coupon fetch is started before the voucher result is handled, so the coupons
                // load whatever the voucher response code is.
                if (isCouponPayEnable) getCouponList();
                if (result.getCode() == 1) {
                    final int vouchers_num = result.getData().first;
                    // The count shown is the server's total, which may differ from the size of the
                    // returned page.
                    tvVoucherNum.setText(String.format("共%s张可用", vouchers_num));
                    List<GameRechargeUseVoucher> tempData = result.getData().second;
                    if (tempData == null || tempData.isEmpty()) {
                        listViewVoucher.setVisibility(View.GONE);
                        setTextDrawableRight(getDrawable("xt_wallet_down"), tvVoucherNum);
                    } else {
                        listViewVoucher.setVisibility(View.VISIBLE);
                        setTextDrawableRight(getDrawable("xt_wallet_up"), tvVoucherNum);
                        if (tempData.size() > 0) {
                            // The first voucher is preselected, so the initial price already uses
                            // a voucher when one is available.
                            GameRechargeUseVoucher data = tempData.get(0);
                            data.setSelected(true);
                        }
                        voucherAdapter.setData(tempData);
                    }
                } else {
                    tvVoucherNum.setText("共0张可用");
                    listViewVoucher.setVisibility(View.GONE);
                }

                // The chain runs with whatever the adapter currently has selected, so the coupon,
                // discount and balance rows stay consistent with the voucher row.
                updatePayPriceVoucher(voucherAdapter.getSelected());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("代金券：" + ex.getMessage());
                tvVoucherNum.setText("共0张可用");
                // On failure the adapter is emptied before the recompute, so the chain runs with
                // whatever the emptied adapter reports as selected; the coupon fetch follows
                // afterwards.
                voucherAdapter.clear();
                listViewVoucher.setVisibility(View.GONE);
                updatePayPriceVoucher(voucherAdapter.getSelected());
                if (isCouponPayEnable) getCouponList();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e("代金券：" + cex.getMessage());
                tvVoucherNum.setText("共0张可用");
                voucherAdapter.clear();
                listViewVoucher.setVisibility(View.GONE);
                updatePayPriceVoucher(voucherAdapter.getSelected());
                if (isCouponPayEnable) getCouponList();
            }
        });
    }

    /**
     * 获取优惠卷列表
     */
    private void getCouponList() {
        // Same paging and amount parameters as the voucher query; with no token the coupon step is
        // skipped.
        final String token = AccountManager.with().getToken();
        if (!TextHelper.isNotEmpty(token)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("page", "1");
        map.put("orderamount", String.valueOf(orderPayPrice));
        ClientRequest.with().post(HostConstants.getCouponList, map, new Callback.PrepareCallback<String,
                ResultBody<Pair<Integer, List<GameRechargeUseCoupon>>>>() {
            @Override
            public ResultBody<Pair<Integer, List<GameRechargeUseCoupon>>> prepare(String result) throws Throwable {
                return GameRechargeUseCoupon.format(result);
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, List<GameRechargeUseCoupon>>> result) {
                if (result.getCode() == 1) {
                    final int coupon_num = result.getData().first;
                    tvCouponNum.setText(String.format("共%s张可用", coupon_num));
                    List<GameRechargeUseCoupon> tempData = result.getData().second;
                    if (tempData == null || tempData.isEmpty()) {
                        listViewCoupon.setVisibility(View.GONE);
                        setTextDrawableRight(getDrawable("xt_wallet_down"), tvCouponNum);
                    } else {
                        listViewCoupon.setVisibility(View.VISIBLE);
                        setTextDrawableRight(getDrawable("xt_wallet_up"), tvCouponNum);
                        if (tempData.size() > 0) {
                            // The first coupon is preselected, mirroring the voucher list.
                            GameRechargeUseCoupon data = tempData.get(0);
                            data.setSelected(true);
                        }
                        couponAdapter.setData(tempData);
                    }

                    //如果有一张优惠券差不多够支付了，代金卷就不能使用了，订单需要支付的总额 - 优惠卷多少，是小于等于0的话，直接就不勾选代金卷了
                    GameRechargeUseCoupon defaultSelectItem = couponAdapter.getSelected();
                    // Example: with a price of 6.00 and a preselected coupon of 10.00, the voucher
                    // selection is cleared and its entry removed, since the coupon alone covers
                    // the order.
                    if (defaultSelectItem != null) {
                        double couponAmountDouble = BigDecimalHelper.format(defaultSelectItem.getAmount()).doubleValue();
                        if (couponAmountDouble >= orderBody.getProductPrice().doubleValue()) {
                            voucherAdapter.resetSelectStatus();
                            updatePayPriceVoucher(null);
                        }
                    }

                } else {
                    tvCouponNum.setText("共0张可用");
                }
                // Runs after any voucher reset above, so the coupon entry, discount and balance
                // are computed from the final selections.
                updatePayPriceCoupon(couponAdapter.getSelected());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("优惠券：" + ex.getMessage());
                tvCouponNum.setText("共0张可用");
                // On failure the coupon adapter is emptied and the chain runs with its remaining
                // selection.
                couponAdapter.clear();
                listViewCoupon.setVisibility(View.GONE);
                updatePayPriceCoupon(couponAdapter.getSelected());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e("优惠券：" + cex.getMessage());
                tvCouponNum.setText("共0张可用");
                couponAdapter.clear();
                listViewCoupon.setVisibility(View.GONE);
                updatePayPriceCoupon(couponAdapter.getSelected());
            }
        });
    }

    /**
     * 检查玩家是否在线时间已经到达上限
     */
    private void checkPlayerOnlineTime(final String msg) {
        // Asks the server for the anti-addiction status after order creation returned 302; with no
        // token nothing happens.
        final String token = AccountManager.with().getToken();
        if (!TextHelper.isNotEmpty(token))
            return;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        ClientRequest.with().post(HostConstants.getUserIndulgeNew,
                params, new Callback.PrepareCallback<String, ResultBody<Integer>>() {
                    @Override
                    public ResultBody<Integer> prepare(String result) throws Throwable {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        // The nested `data.code` becomes the body's data; without a `data` object
                        // it is left unset.
                        if (!jsonObject.has("data") || jsonObject.optJSONObject("data") == null) {
                            return ResultBody.create(code, msg);
                        } else {
                            int status = jsonObject.optJSONObject("data").optInt("code");
                            return ResultBody.create(status, code, msg);
                        }
                    }

                    @Override
                    public void onSuccess(ResultBody<Integer> result) {
                        // A code of 1 with a non-zero status means the play-time limit applies.
                        // Otherwise the message from the order-creation response, passed in as
                        // `msg`, is shown rather than this response's message.
                        if (result.getCode() == 1 && result.getData() != 0) {
                            showRealNamePlayerOnlineTimeOutDialog();
                        } else {
                            ToastHelper.show(msg);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastHelper.show("网络异常");
                        LogHelper.e(ex.getMessage());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("网络异常");
                        LogHelper.e(cex.getMessage());
                    }
                });
    }

    private void showRealNamePlayerOnlineTimeOutDialog() {
        iAntiAddictionAction
                .setVisitors(false)
                .setOnlineTimeOut(false)
                .setTimeOutType(false)
                .showRealNamePlayerOnlineTimeOutDialog(getActivity());
        // The recharge is dismissed directly after showing the time-out dialog, so the recharge
        // callbacks are not called on this path.
        dismiss();
    }

    /**
     * 更新订单需要支付的总额
     */
    private void updatePayPriceVoucher(final GameRechargeUseVoucher data) {
        // The balance and discount entries depend on everything before them in the chain, so they
        // are dropped here and rebuilt by the later steps.
        payMethodMerged.remove(KEY_MONEY_PAY);
        payMethodMerged.remove(KEY_DISCOUNT_PAY);
        // The voucher entry's amount is the voucher's remaining balance, tagged with the voucher
        // id.
        if (isVoucherPayEnable && data != null) {
            payMethodMerged.put(KEY_BALANCE_PAY, OrderPayMerged.create(KEY_BALANCE_PAY,
                    data.getSurplusBalance(), String.valueOf(data.getId())));
        } else {
            payMethodMerged.remove(KEY_BALANCE_PAY);
        }
        // Continues the chain with the current coupon selection, which then goes on to discount
        // and balance.
        updatePayPriceCoupon(couponAdapter.getSelected());
    }

    private void updatePayPriceCoupon(final GameRechargeUseCoupon data) {
        payMethodMerged.remove(KEY_MONEY_PAY);
        payMethodMerged.remove(KEY_DISCOUNT_PAY);
        // The coupon entry carries the coupon's face amount and id; without an enabled, selected
        // coupon any old entry is removed.
        if (isCouponPayEnable && data != null) {
            payMethodMerged.put(KEY_COUPON_PAY, OrderPayMerged.create(KEY_COUPON_PAY,
                    data.getAmount(), String.valueOf(data.getId())));
        } else {
            payMethodMerged.remove(KEY_COUPON_PAY);
        }
        updatePayPriceDiscount();
    }

    private void updatePayPriceDiscount() {
        // Values outside (0, 10) or a disabled discount remove the entry and show a zero discount.
        if (!isDiscountPayEnable || !(app_discount > 0.00 && app_discount < 10.00)) {
            payMethodMerged.remove(KEY_DISCOUNT_PAY);
            tvDiscountPrice.setText("-￥0.00");
        } else {
            double unit_discount_amount = 0.0;
            // Sums the voucher and coupon entries; the balance and discount entries were removed
            // earlier in the chain, so only earlier deductions count.
            for (Map.Entry<String, OrderPayMerged> entry : payMethodMerged.entrySet()) {
                OrderPayMerged payMerged = entry.getValue();
                unit_discount_amount = BigDecimalHelper.add(unit_discount_amount,
                        BigDecimalHelper.format(payMerged.getPayAmount()));
            }

            OrderPayMerged payMerged = new OrderPayMerged();
            payMerged.setPayCode(KEY_DISCOUNT_PAY);
            // Example: price 100, voucher 20, coupon 10 and discount 8 give a remainder of 70; 70
            // × 0.8 = 56 is still payable, so the entry and the row hold 70 − 56 = 14, the amount
            // taken off. When the vouchers and coupons already cover the price, the entry is 0.00.
            if (unit_discount_amount >= orderPayPrice) {
                tvDiscountPrice.setText("-￥0.00");
                payMerged.setPayAmount("0.00");
            } else {
                double diff_amount = BigDecimalHelper.subtract(orderPayPrice, unit_discount_amount);
                double subDiscount = BigDecimalHelper.multiply(app_discount, 0.1);
                double discount_amount = BigDecimalHelper.multiply(diff_amount, subDiscount);
                double result = BigDecimalHelper.subtract(diff_amount, discount_amount);
                payMerged.setPayAmount(String.valueOf(result));
                tvDiscountPrice.setText(String.format("-￥%s", moneyFormat(result, false)));
            }

            payMethodMerged.put(KEY_DISCOUNT_PAY, payMerged);
        }
        // Balance is always the last step, so it only covers what vouchers, coupons and the
        // discount leave.
        updatePayPriceOrder();
    }

    /**
     * 更新订单需要支付的总额
     */
    private void updatePayPriceOrder() {
        // Totals every deduction in the map; when reached through the chain, the balance entry was
        // already removed, so it does not count itself.
        double unit_discount_amount = 0.0;
        for (Map.Entry<String, OrderPayMerged> entry : payMethodMerged.entrySet()) {
            OrderPayMerged payMerged = entry.getValue();
            unit_discount_amount = BigDecimalHelper.add(unit_discount_amount, BigDecimalHelper.format(payMerged.getPayAmount()));
        }

        double balanceDouble = BigDecimalHelper.format(balance).doubleValue();
        // Balance is skipped when disabled, zero or deselected; the pay amount is then the price
        // minus the other deductions, floored at 0.00 in the display, and the icon shows
        // unchecked.
        if (!isBalancePayEnable || !(balanceDouble > 0.00) || !layoutOverPay.isSelected()) {
            payMethodMerged.remove(KEY_MONEY_PAY);
            tvOverPayPrice.setText("-￥0.00");
            setTextDrawableRight(getDrawable("xt_wallet_pay_type_normal"), tvOverPayPrice);
            if (unit_discount_amount >= orderPayPrice) {
                tvPayPrice.setText("￥0.00");
            } else {
                //付款金额就是所有算完的金额
                tvPayPrice.setText(String.format("￥%s", moneyFormat(BigDecimalHelper.subtract(orderPayPrice,
                        unit_discount_amount), true)));
            }
        } else {
            OrderPayMerged payMerged = new OrderPayMerged();
            payMerged.setPayCode(KEY_MONEY_PAY);
            if (unit_discount_amount >= orderPayPrice) {
                payMerged.setPayAmount("0.0");
                tvOverPayPrice.setText("-￥0.00");
                tvPayPrice.setText("￥0.00");
            } else {
                // Example: price 100 with 44 already deducted leaves 56. A balance of 80 covers
                // all of it (entry 56, pay ￥0.00), while a balance of 20 gives an entry of 20 and
                // a pay amount of ￥36.
                double discount_amount = BigDecimalHelper.subtract(orderPayPrice, unit_discount_amount);
                if (balanceDouble >= discount_amount) {
                    payMerged.setPayAmount(String.valueOf(discount_amount));
                    tvOverPayPrice.setText(String.format("-￥%s", moneyFormat(discount_amount, true)));
                    tvPayPrice.setText("￥0.00");
                } else {
                    payMerged.setPayAmount(balanceDouble + "");
                    tvOverPayPrice.setText(String.format("-￥%s", moneyFormat(balanceDouble, true)));
                    tvPayPrice.setText(String.format("￥%s", moneyFormat(BigDecimalHelper.subtract(discount_amount,
                            balanceDouble), true)));
                }
            }
            setTextDrawableRight(getDrawable("xt_wallet_pay_type_check"), tvOverPayPrice);
            // The entry is always written on this branch, even as "0.0" when other deductions
            // already cover the price.
            payMethodMerged.put(KEY_MONEY_PAY, payMerged);
        }
    }

    /**
     * 验证安全支付码
     */
    private void checkSecurityPayCode() {
        // Asks whether the account may pay without entering its security code; with no token the
        // pay button does nothing.
        final String token = AccountManager.with().getToken();
        if (!TextHelper.isNotEmpty(token)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        ClientRequest.with().post(HostConstants.checkFreePassword, map,
                new Callback.PrepareCallback<String, ResultBody<Boolean>>() {
                    @Override
                    public ResultBody<Boolean> prepare(String result) throws Throwable {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        if (!jsonObject.has("data") || jsonObject.optJSONObject("data") == null) {
                            return ResultBody.create(code, msg);
                        } else {
                            // The body's data is `data.status`; a missing `data` object leaves it
                            // unset.
                            boolean status = jsonObject.optJSONObject("data").optBoolean("status");
                            return ResultBody.create(status, code, msg);
                        }
                    }

                    @Override
                    public void onSuccess(ResultBody<Boolean> result) {
                        if (result.getCode() == 1) {
                            // Password-free accounts go straight to payment with an empty pay
                            // token; otherwise the code dialog collects one. Non-1 codes end
                            // silently.
                            if (result.getData()) {
                                showThirdPartyPay("");
                            } else {
                                showSecurityPayCodeDialog();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastHelper.show("网络异常");
                        LogHelper.e(ex.getMessage());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("网络异常");
                        LogHelper.e(cex.getMessage());
                    }
                });
    }

    private void showConfirmDialog(String message) {
        new MsgAlertDialog.Builder()
                .setTitle("提示")
                .setMessage(message)
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming opens the SDK menu, where the binding or setup happens, and
                        // dismisses the recharge without reporting a result.
                        XTSDKApi.with().showMenu(true);
                        RechargeFragment.this.dismiss();
                    }
                })
                .show(getFragmentManager());
    }

    /**
     * 显示安全密码支付对话框
     */
    private void showSecurityPayCodeDialog() {
        SecurityPayCodeDialog securityPayCodeDialog = new SecurityPayCodeDialog();
        securityPayCodeDialog.showDialog(getFragmentManager(), SecurityPayCodeDialog.class.getSimpleName());
        securityPayCodeDialog.setOnCallback(new Callback.Callable<String>() {
            @Override
            public void call(String result) {
                // The code entered by the player becomes the pay token for the pay-URL request.
                showThirdPartyPay(result);
            }
        });
    }

    /**
     * 唤出第三方支付
     */
    private void showThirdPartyPay(final String pay_token) {
        // Third-party entries from an earlier attempt are removed first, so they are not counted
        // as deductions when the remainder is recomputed.
        payMethodMerged.remove(Constant.PAYMENT_METHOD_ALIPAY);
        payMethodMerged.remove(Constant.PAYMENT_METHOD_WECHAT);

        double unit_discount_amount = 0.00;
        for (Map.Entry<String, OrderPayMerged> entry : payMethodMerged.entrySet()) {
            OrderPayMerged payMerged = entry.getValue();
            unit_discount_amount = BigDecimalHelper.add(unit_discount_amount, BigDecimalHelper.format(payMerged.getPayAmount()));
        }

        // A positive remainder needs a third-party method chosen in the selector; when deductions
        // cover everything, the pay URLs are requested at once with `is_client` set to "1".
        if (BigDecimalHelper.subtract(orderPayPrice, unit_discount_amount) > 0) {
            // The deducted total is captured at this point, so the third-party amount stays the
            // remainder at the moment the selector opened.
            final double discountedAmount = unit_discount_amount;
            PayMethodOptions payMethodOptions = new PayMethodOptions(payList, payExtendList);
            Bundle bundle = PayMethodSelectorDialog.toBundle(payMethodOptions);
            String tag = PayMethodSelectorDialog.class.getSimpleName();
            PayMethodSelectorDialog paymentMethodSelector = new PayMethodSelectorDialog();
            paymentMethodSelector.showDialog(getFragmentManager(), tag, bundle);
            paymentMethodSelector.setOnCallback(new Callback.Callable<PayMethodOptions.PayList>() {
                @Override
                public void call(PayMethodOptions.PayList result) {
                    // At most one of the two third-party codes is kept before the chosen method's
                    // entry is added.
                    if (payMethodMerged.containsKey(Constant.PAYMENT_METHOD_ALIPAY)) {
                        payMethodMerged.remove(Constant.PAYMENT_METHOD_WECHAT);
                    }

                    if (payMethodMerged.containsKey(Constant.PAYMENT_METHOD_WECHAT)) {
                        payMethodMerged.remove(Constant.PAYMENT_METHOD_ALIPAY);
                    }
                    String pay_code = result.getPayCode();
                    double payAmount = BigDecimalHelper.subtract(orderPayPrice, discountedAmount);
                    payMethodMerged.put(pay_code, OrderPayMerged.create(pay_code, String.valueOf(payAmount)));
                    // The install check decides both the `is_client` flag and, in `startNowPay`,
                    // whether payment opens in an app or as a QR code.
                    boolean installedAliPayOrWechatPay = checkHasAliPayOrWeChatPay(result);
                    getOrderPayUrl(pay_token, installedAliPayOrWechatPay);
                }
            });
        } else {
            getOrderPayUrl(pay_token, false);
        }
    }

    /**
     * 如果此时选的是微信支付或者支付宝支付，判断是否安装了微信或者支付宝
     *
     * @return true 已安装对应的客户端，false 未安装或者该支付方式不可用
     */
    public boolean checkHasAliPayOrWeChatPay(PayMethodOptions.PayList data) {
        final boolean isWeChatPay = data.getPayCode().equals(Constant.PAYMENT_METHOD_WECHAT);
        // True only when the chosen method is enabled and its app is installed: WeChat codes check
        // for WeChat, and any other code checks for Alipay.
        return isWeChatPay && data.isPayStatus()
                ? Constant.isWeChatInstalled()
                : (!isWeChatPay && data.isPayStatus()) && Constant.isAliPayInstalled();
    }

    /**
     * 获取订单的支付地址
     */
    private void getOrderPayUrl(String pay_token, final boolean hasAliPayOrWeChatPay) {
        Map<String, String> map = new HashMap<>();
        map.put("order_type", "spend");
        map.put("pay_token", pay_token);
        map.put("ordernumber", ordernumber);
        // "0" is sent when the matching app is installed and "1" otherwise.
        map.put("is_client", hasAliPayOrWeChatPay ? "0" : "1");
        map.put("token", AccountManager.with().getToken());
        // The whole deduction map, third-party entry included, is serialized as the breakdown of
        // how the order is paid.
        map.put("payList", OrderPayMerged.toConverter(payMethodMerged));
        // The loading dialog is dismissed in every callback below, including errors and
        // cancellation.
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.payOrderNew, map,
                new Callback.PrepareCallback<String, ResultBody<List<OrderPayUrl>>>() {
                    @Override
                    public ResultBody<List<OrderPayUrl>> prepare(String result) throws Throwable {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        // Each element of the `data` array becomes a name/result pair; without an
                        // array the body carries only code and message.
                        if (!jsonObject.has("data") || jsonObject.optJSONArray("data") == null) {
                            return ResultBody.create(code, msg);
                        } else {
                            List<OrderPayUrl> data = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
                                String name = jsonArray.optJSONObject(i).optString("name");
                                String results = jsonArray.optJSONObject(i).optString("result");
                                data.add(OrderPayUrl.create(name, results));
                            }
                            return ResultBody.create(data, code, msg);
                        }
                    }

                    @Override
                    public void onSuccess(ResultBody<List<OrderPayUrl>> result) {
                        loadingDialog.dismiss();
                        // A failed request reports failure (0) and closes the recharge before
                        // showing the server message.
                        if (result.getCode() == 1) {
                            startNowPay(result.getData(), hasAliPayOrWeChatPay);
                        } else {
                            onPayResult(0);
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        onPayResult(0);
                        ToastHelper.show("网络异常");
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        onPayResult(0);
                        ToastHelper.show("网络异常");
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * 开始唤醒支付
     */
    private void startNowPay(List<OrderPayUrl> result, boolean hasAliPayOrWeChatPay) {
        List<OrderPayUrl> thirdPartyPayList = new ArrayList<>();
        for (OrderPayUrl payUrl : result) {
            // Only entries with a non-empty result for Alipay or WeChat need a third-party step;
            // other entries are ignored.
            if (TextHelper.isNotEmpty(payUrl.getResult()) && (payUrl.hasAliPay() || payUrl.hasWeChatPay())) {
                thirdPartyPayList.add(payUrl);
            }
        }

        // With no third-party entry left, the order was fully paid by balance, vouchers, coupons
        // or discount, so success (1) is reported at once.
        if (thirdPartyPayList.isEmpty()) {
            onPayResult(1);
        } else {
            if (!hasAliPayOrWeChatPay) {
                // The QR dialog is in WeChat mode when any entry is WeChat. Its result either
                // opens the completion dialog (success or failure) or, for an expired code, the
                // timeout notice.
                boolean isWeChatPay = isWeChatPayMethod(thirdPartyPayList);
                ScanQRCodePayDialog scanQRCodePayDialog = ScanQRCodePayDialog.show(getActivity(), isWeChatPay, ordernumber, thirdPartyPayList);
                scanQRCodePayDialog.setOnPayResultCallback(new Callback.Callable<ScanQRCodePayDialog.Result>() {
                    @Override
                    public void call(ScanQRCodePayDialog.Result result) {
                        if (result != ScanQRCodePayDialog.Result.EXCEED)
                            showPayCompletedDialog(result == ScanQRCodePayDialog.Result.COMPLETED);
                        else
                            showPayTimeoutDialog();
                    }
                });
            } else {
                String tag = WebPayFragment.class.getSimpleName();
                WebPayFragment webPayFragment = new WebPayFragment();
                // The web payment is a child of this fragment and reports through `onPayResult`,
                // which closes this recharge with the given code.
                webPayFragment.showDialog(getChildFragmentManager(), tag, WebPayFragment.toBundle(thirdPartyPayList));
                webPayFragment.setOnPayResultCallbacks(this);
            }
        }
    }

    /**
     * 是否是微信支付方式
     */
    private boolean isWeChatPayMethod(List<OrderPayUrl> data) {
        for (OrderPayUrl pay : data) {
            if (TextHelper.isNotEmpty(pay.getResult()) && pay.hasWeChatPay()) return true;
        }
        return false;
    }

    /**
     * 支付结果
     */
    private void showPayCompletedDialog(boolean isSuccess) {
        PayCompletedAlertDialog paymentCompletedDialog = PayCompletedAlertDialog.show(getFragmentManager(), isSuccess);
        paymentCompletedDialog.setOnCompletedCallback(new Callback.Callable<Boolean>() {
            @Override
            public void call(Boolean result) {
                // The completion dialog's boolean is mapped to the result code, 1 for true and 0
                // for false.
                onPayResult(result ? 1 : 0);
            }
        });
    }

    /**
     * 二维码到期，重新支付提醒
     */
    private void showPayTimeoutDialog() {
        // Only a notice is shown; the recharge stays open, so the player can press pay again to
        // get a new code.
        new MsgAlertDialog.Builder()
                .setTitle("提示")
                .setMessage("二维码已失效，请重新支付！")
                .setCancelButtonEnable(false)
                .show(getFragmentManager());

    }

    /**
     * 支付结果
     *
     * @param code 0 失败；1 成功
     */
    @Override
    public void onPayResult(int code) {
        // Clears the deductions, then notifies before `dismiss`, since tearing down the view
        // empties the callback set in `onDestroyView`.
        payMethodMerged.clear();
        for (OnRechargeResultCallbacks callbacks : onRechargeResultCallbacks) {
            callbacks.onResult(code);
        }
        dismiss();
    }

    private String moneyFormat(double money, boolean isSub) {
        // Digits after the point are counted from `Double.toString`, so e.g. 12.345 has three.
        String moneyText = String.valueOf(money);
        // decimalPlaces counts the digits after the point in Double.toString form, and is 0 when
        // there is no point.
        int decimalPlaces = moneyText.indexOf(".") == -1 ? 0 : (moneyText.length() - moneyText.indexOf(".") - 1);
        // Example with `isSub` true: 12.345 becomes about 12.355 and is truncated to "12.35"; 14.0
        // has one decimal, is not adjusted, and prints as "14" because `#.##` drops trailing
        // zeros.
        if (decimalPlaces > 2 && isSub) {
            money += 0.01;
        }
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        // `RoundingMode.DOWN` truncates toward zero, so without the adjustment 12.349 would print
        // as "12.34".
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        return decimalFormat.format(money);
    }

    /**
     * Set in `initData` from the arguments and read by order creation, the header and the coupon
     * check.
     */
    private OrderBody orderBody;

}
