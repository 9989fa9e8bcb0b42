/*
 * Shows and edits the signed-in user's account screen. initView looks up every view by resource
 * name and wires the listeners, then initData reads tvVersionCode, so initView must run first.
 * initData draws the cached Account from AccountManager and sends two token requests: one
 * refreshes the profile and one fetches coupon, balance and gift totals. onClick either opens a
 * dialog or loads one child page into containerView, and that page's back callback hides the
 * overlay and can re-render a status row from AccountManager. Changing the avatar runs picture
 * selection, compression, file upload and then a portrait update, in that order.
 */
package com.ixtalor.sdk.ui.account;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.compress.LuBan;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.CircleImageView;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.TripleBody;
import com.ixtalor.sdk.ui.gift.GiftCenterFragment;
import com.ixtalor.sdk.ui.order.OrderListFragment;
import com.ixtalor.sdk.ui.ticket.TicketListFragment;
import com.ixtalor.sdk.ui.wallet.WalletFragment;

import java.io.File;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Header views. username gets its click listener only in setAccountInfo, because that listener
     * captures the username string it copies.
     */
    private TextView username;
    private TextView sub_account;
    private ImageView change_sub_account;
    private CircleImageView headIcon;
    private TextView nickname;

    /**
     * Counters filled by getDiscountTotalCount; tvVersionCode is set once in initData.
     */
    private TextView tvTicketCount;
    private TextView tvOverage;
    private TextView tvGiftCount;
    private TextView tvVersionCode;

    /**
     * Tappable summary tiles; each opens its list page inside containerView through onClick.
     */
    private LinearLayout xt_ll_ticket_over;
    private LinearLayout xt_ll_wallet_over;
    private LinearLayout xt_ll_gift_over;
    private RelativeLayout xt_ll_order_over;

    /**
     * Settings rows. Each opens a child page, except the level-2 password row, which is blocked
     * while no mobile number is bound.
     */
    private RelativeLayout rlUpdatePassword;
    private RelativeLayout rlBindingPhone;
    private RelativeLayout rlTrumpetManage;
    private RelativeLayout rlVerified;
    private RelativeLayout rlSetLevel2Password;

    /**
     * Status labels drawn by the set...Result helpers, both when the account loads and when a
     * child page reports back.
     */
    private TextView tvIsBindPhone;
    private TextView tvVerifiedFlag;
    private TextView tvIsSetLevel2Password;

    private Switch swAutoLogin;
    private Switch floatWindowSwitch;
    /**
     * Overlay that holds one child fragment at a time over this screen; every back callback
     * empties it and sets it to GONE.
     */
    private FrameLayout containerView;

    @Override
    protected String getLayoutResName() {
        // The layout is resolved by resource name, just as every view below is found by its string
        // id.
        return "xt_fragment_account";
    }

    @Override
    protected void initView(View view) {
        // Every view field is assigned here. onClick compares the clicked id against these fields,
        // so they must all be set before any click arrives.
        containerView = findViewById(view, "account_container");

        username = findViewById(view, "xt_tv_username");
        sub_account = findViewById(view, "xt_tv_sub_account");
        change_sub_account = findViewById(view, "xt_iv_change_sub_account");
        // Clicks on registered views go to this class's onClick, which tells the targets apart by
        // view id.
        change_sub_account.setOnClickListener(this);

        headIcon = findViewById(view, "xt_iv_head_icon");
        headIcon.setOnClickListener(this);
        nickname = findViewById(view, "xt_tv_nick_name");
        nickname.setOnClickListener(this);

        xt_ll_ticket_over = findViewById(view, "xt_ll_ticket_over");
        xt_ll_ticket_over.setOnClickListener(this);
        tvTicketCount = findViewById(view, "xt_tv_ticket_count");

        xt_ll_wallet_over = findViewById(view, "xt_ll_wallet_over");
        xt_ll_wallet_over.setOnClickListener(this);
        tvOverage = findViewById(view, "xt_tv_overage");

        xt_ll_gift_over = findViewById(view, "xt_ll_gift_over");
        xt_ll_gift_over.setOnClickListener(this);
        tvGiftCount = findViewById(view, "xt_tv_gift_count");

        xt_ll_order_over = findViewById(view, "xt_ll_order_over");
        xt_ll_order_over.setOnClickListener(this);
        rlUpdatePassword = findViewById(view, "xt_rl_update_password");
        rlUpdatePassword.setOnClickListener(this);
        rlBindingPhone = findViewById(view, "xt_rl_binding_phone");
        rlBindingPhone.setOnClickListener(this);
        tvIsBindPhone = findViewById(view, "tv_bind_flag");
        rlTrumpetManage = findViewById(view, "xt_rl_trumpet_manage");
        rlTrumpetManage.setOnClickListener(this);
        rlVerified = findViewById(view, "xt_rl_verified");
        rlVerified.setOnClickListener(this);
        tvVerifiedFlag = findViewById(view, "tv_verified_flag");
        rlSetLevel2Password = findViewById(view, "xt_rl_set_level2_password");
        rlSetLevel2Password.setOnClickListener(this);
        tvIsSetLevel2Password = findViewById(view, "tv_set_level2_password_flag");
        swAutoLogin = findViewById(view, "xt_sw_auto_login");
        swAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The auto-login flag is stored per account, keyed by the account id as a string.
                // It is read back with a default of true in setAccountInfo. With no account stored
                // there is nothing to store it for.
                Account account = AccountManager.with().getAccount();
                if (account != null) {
                    PreferencesHelper.getDefault().put(String.valueOf(account.getId()), isChecked);
                }
            }
        });

        floatWindowSwitch = findViewById(view, "xt_float_window_switch");
        // The switch starts from the SDK's current float-window state. It is set before the
        // listener is attached at the next step, so this setChecked does not run
        // setFloatWindowSwitch.
        boolean isShowingFloatWindow = XTSDKApi.with().isShowingFloatWindow();
        floatWindowSwitch.setChecked(isShowingFloatWindow);

        // Stores the current state under the shared preference key, so the stored value matches
        // what the switch shows.
        PreferencesHelper.getDefault().put("xian_tu_float_window_action", isShowingFloatWindow);

        floatWindowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogHelper.d("悬浮球设置：" + isChecked);
                setFloatWindowSwitch(isChecked);
            }
        });
        tvVersionCode = findViewById(view, "xt_tv_version");
    }

    /**
     * Switching on shows the float window at once and stores true. Switching off does nothing
     * until the user answers a confirmation dialog. The dialog is shown through the child fragment
     * manager.
     */
    private void setFloatWindowSwitch(boolean isChecked) {
        if (isChecked) {
            XTSDKApi.with().showFloatWindow(true);
            PreferencesHelper.getDefault().put("xian_tu_float_window_action", true);
        } else {
            new MsgAlertDialog.Builder()
                    .setTitle("提醒")
                    .setMessage("关闭后不再显示，游戏重启后可恢复!")
                    .setOnCancelListener("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling puts the switch back on. That fires the listener again
                            // with true, which shows the window again and stores true.
                            floatWindowSwitch.setChecked(true);
                        }
                    }).setOnConfirmListener("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On confirm, the stored flag is cleared first, then the float window and its
                    // menu are hidden.
                    PreferencesHelper.getDefault().put("xian_tu_float_window_action", false);
                    XTSDKApi.with().showFloatWindow(false);
                    XTSDKApi.with().showMenu(false);
                    // The switch is already off at this point. CompoundButton notifies its
                    // listener only when the state changes, so this call does not re-enter
                    // setFloatWindowSwitch.
                    floatWindowSwitch.setChecked(false);
                }
            }).show(getChildFragmentManager());
        }
    }

    @Override
    protected void initData() {
        // The version label comes from a string literal, not from the app's package info.
        tvVersionCode.setText(String.format("版本号：v%s", "2.1.5"));
        Account account = AccountManager.with().getAccount();
        // An account is only shown when it has a non-empty token. Without one, the views keep
        // their layout defaults and no request is sent.
        if (account != null && TextHelper.isNotEmpty(account.getToken())) {
            // The cached account is drawn first so the screen is filled while the requests run. A
            // successful getAccountInfo then redraws it with server data.
            setAccountInfo(account);
            // Both requests share this map, which holds only the token.
            HashMap<String, String> map = new HashMap<>();
            map.put("token", account.getToken());
            getAccountInfo(map);
            getDiscountTotalCount(map);
        }
    }

    /**
     * Posts the token to the user-info endpoint and parses the reply with Account.format. Code 1
     * redraws the screen, code 1001 shows the token-expired dialog, and any other code shows the
     * server message. Errors and cancellations are only logged, so the cached values stay on
     * screen.
     */
    private void getAccountInfo(HashMap<String, String> map) {
        ClientRequest.with().post(HostConstants.getUserInfo, map, new Callback.PrepareCallback<String, ResultBody<Account>>() {
            @Override
            public ResultBody<Account> prepare(String result) throws Throwable {
                return Account.format(result);
            }

            @Override
            public void onSuccess(ResultBody<Account> result) {
                if (result.getCode() == 1) {
                    setAccountInfo(result.getData());
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e(cex.getMessage());
            }
        });
    }

    /**
     * Fills the header, avatar, status rows and auto-login switch from one Account. It is called
     * with the cached account and again with the server copy.
     */
    private void setAccountInfo(Account data) {
        nickname.setText(data.getNickname());

        final String userName = data.getUsername();
        this.username.setText(userName);
        // The listener is replaced on every call, so a tap always copies the latest username and
        // then shows a toast once the copy is done.
        this.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(userName, new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功");
                    }
                });
            }
        });

        // The secondary account label comes from AccountManager, not from the Account passed in.
        sub_account.setText(AccountManager.with().getSecondaryAccountNickname());

        String portrait = data.getPortrait();
        // A null or empty portrait shows the bundled SDK logo instead of loading an image.
        if (TextHelper.isNotEmpty(portrait)) {
            ImageManagerImpl.with().bind(headIcon, portrait, ApplicationWrapper.getImageDefaultOption());
        } else {
            // The drawable is looked up by name through getDrawableId, in the same way as the
            // layout and views.
            headIcon.setImageResource(getDrawableId("xt_icon_sdk_logo"));
        }

        setBindMobileResult(data);
        setSecurityCodeResult(data);
        setRealNameAuthResult(data);

        // The flag defaults to true, so an account with no stored value shows auto-login as on.
        // The listener from initView is already attached, so a change here also writes the flag
        // under the id of AccountManager's account.
        swAutoLogin.setChecked(PreferencesHelper.getDefault().getBoolean(String.valueOf(data.getId()), true));
    }

    /**
     * Posts the token to the totals endpoint and packs the reply into a TripleBody: coupon count
     * first, balance second, gift count third. Only code 1 updates the counters. Other codes,
     * errors and cancellations leave them unchanged and show nothing to the user.
     */
    private void getDiscountTotalCount(HashMap<String, String> map) {
        ClientRequest.with().post(HostConstants.getTotal, map, new Callback.PrepareCallback<String, ResultBody<TripleBody<Integer, Double, Integer>>>() {
            @Override
            public ResultBody<TripleBody<Integer, Double, Integer>> prepare(String result) throws Throwable {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                // data must be a JSON object. If it is missing, null or of another type, the
                // result carries only the code and the message.
                if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                    JSONObject dataJson = jsonObject.optJSONObject("data");

                    // Each value is read as a string and parsed through BigDecimalHelper.format.
                    // The server can therefore send numbers or numeric strings.
                    String couponCount = dataJson != null ? dataJson.optString("cardtotal") : "0";
                    String balanceCount = dataJson != null ? dataJson.optString("money") : "0";
                    String giftCount = dataJson != null ? dataJson.optString("gifttotal") : "0";
                    TripleBody<Integer, Double, Integer> totals = TripleBody.create(BigDecimalHelper.format(couponCount).intValue(), BigDecimalHelper.format(balanceCount).doubleValue(), BigDecimalHelper.format(giftCount).intValue());
                    return ResultBody.create(totals, code, msg);
                } else {
                    return ResultBody.create(code, msg);
                }
            }

            @Override
            public void onSuccess(ResultBody<TripleBody<Integer, Double, Integer>> result) {
                if (result.getCode() == 1) {
                    int couponCount = result.getData().first;
                    int giftCount = result.getData().third;
                    // The balance is formatted with two decimals and RoundingMode.DOWN, so extra
                    // digits are dropped rather than rounded up.
                    tvOverage.setText(BigDecimalHelper.formatAmount(result.getData().second, 2, true, RoundingMode.DOWN));
                    // Counts above 99 are capped for display: 100 shows "99+", while 99 shows
                    // "99".
                    tvTicketCount.setText(couponCount > 99 ? "99+" : String.valueOf(couponCount));
                    tvGiftCount.setText(giftCount > 99 ? "99+" : String.valueOf(giftCount));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e(cex.getMessage());
            }
        });
    }

    /**
     * Dispatches by comparing the clicked view's id with each field's id. Page branches all follow
     * one pattern: clear and show containerView, replace its content with a new fragment, then
     * register a back callback that clears and hides it again.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == change_sub_account.getId()) {
            // Confirming logs out through XTSDKApi. This dialog uses getFragmentManager, while the
            // other dialogs use the child fragment manager.
            new MsgAlertDialog.Builder()
                    .setTitle("切换账号")
                    .setMessage("是否退出当前账号")
                    .setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            XTSDKApi.with().logout();
                        }
                    }).show(getFragmentManager());
        } else if (v.getId() == nickname.getId()) {
            // The result callback is set after showDialog. On completion it only changes the label
            // and does not reload the account.
            ModifyNickNameDialog dialog = new ModifyNickNameDialog();
            dialog.showDialog(getChildFragmentManager(), ModifyNickNameDialog.class.getSimpleName());
            dialog.setOnCompletedCallback(new Callback.Callable<String>() {
                @Override
                public void call(String result) {
                    nickname.setText(result);
                }
            });
        } else if (v.getId() == headIcon.getId()) {
            // The picked file is checked first: a null file or an empty path ends with a failure
            // toast and nothing is uploaded.
            XTSDKApi.with().showPicture(new OnPictureSelectedCallbacks() {
                @Override
                public void onResult(File fileResult) {
                    if (fileResult == null || TextHelper.isEmpty(fileResult.getAbsolutePath())) {
                        LogHelper.e("修改头像异常：拍照或选择的图片对应的File为空!");
                        ToastHelper.show("修改头像失败!");
                    } else {
                        try {
                            // LuBan compresses the image and returns the new file. A null return
                            // falls back to uploading the original, and an exception aborts with a
                            // failure toast.
                            File file = LuBan.with(getActivity()).get(fileResult.getAbsolutePath());
                            if (file == null) {
                                LogHelper.e("压缩图片失败，上传原图作为头像!");
                                uploadFileToService(fileResult.getAbsoluteFile());
                            } else {
                                LogHelper.e("压缩图片成功，上传压缩后的图片作为头像!");
                                uploadFileToService(file.getAbsoluteFile());
                            }
                        } catch (Exception e) {
                            ToastHelper.show("修改头像失败!");
                            LogHelper.e("修改头像异常：" + e.getMessage());
                        }

                    }
                }
            });
        } else if (v.getId() == xt_ll_ticket_over.getId()) {
            // Any views left in the container are removed before the new fragment is added.
            containerView.removeAllViews();
            containerView.setVisibility(View.VISIBLE);
            TicketListFragment fragment = new TicketListFragment();
            // commitAllowingStateLoss lets the transaction run even after the host's state is
            // saved. The cost is that the change can be lost if that state is later restored.
            getChildFragmentManager().beginTransaction().replace(containerView.getId(), fragment).commitAllowingStateLoss();
            // commit only schedules the transaction, so the callback is set before the child
            // fragment runs and can call it.
            fragment.setOnBackCallback(new Runnable() {
                @Override
                public void run() {
                    containerView.removeAllViews();
                    containerView.setVisibility(View.GONE);
                }
            });
        } else if (v.getId() == xt_ll_wallet_over.getId()) {
            // Same overlay pattern as the ticket page, hosting the wallet.
            containerView.removeAllViews();
            containerView.setVisibility(View.VISIBLE);
            WalletFragment fragment = new WalletFragment();
            getChildFragmentManager().beginTransaction().replace(containerView.getId(), fragment).commitAllowingStateLoss();
            fragment.setOnBackCallback(new Runnable() {
                @Override
                public void run() {
                    containerView.removeAllViews();
                    containerView.setVisibility(View.GONE);
                }
            });
        } else if (v.getId() == xt_ll_gift_over.getId()) {
            // Same overlay pattern, hosting the gift center.
            containerView.removeAllViews();
            containerView.setVisibility(View.VISIBLE);
            GiftCenterFragment fragment = new GiftCenterFragment();
            getChildFragmentManager().beginTransaction().replace(containerView.getId(), fragment).commitAllowingStateLoss();
            fragment.setOnBackCallback(new Runnable() {
                @Override
                public void run() {
                    containerView.removeAllViews();
                    containerView.setVisibility(View.GONE);
                }
            });
        } else if (v.getId() == xt_ll_order_over.getId()) {
            // Same overlay pattern, hosting the order list.
            containerView.removeAllViews();
            containerView.setVisibility(View.VISIBLE);
            OrderListFragment fragment = new OrderListFragment();
            getChildFragmentManager().beginTransaction().replace(containerView.getId(), fragment).commitAllowingStateLoss();
            fragment.setOnBackCallback(new Runnable() {
                @Override
                public void run() {
                    containerView.removeAllViews();
                    containerView.setVisibility(View.GONE);
                }
            });
        } else if (v.getId() == rlUpdatePassword.getId()) {
            // Same overlay pattern for changing the password; the back callback redraws nothing.
            containerView.removeAllViews();
            containerView.setVisibility(View.VISIBLE);
            ModifyPasswordFragment fragment = new ModifyPasswordFragment();
            getChildFragmentManager().beginTransaction().replace(containerView.getId(), fragment).commitAllowingStateLoss();
            fragment.setOnBackCallback(new Runnable() {
                @Override
                public void run() {
                    containerView.removeAllViews();
                    containerView.setVisibility(View.GONE);
                }
            });
        } else if (v.getId() == rlBindingPhone.getId()) {
            containerView.removeAllViews();
            containerView.setVisibility(View.VISIBLE);
            BindMobileFragment fragment = new BindMobileFragment();
            getChildFragmentManager().beginTransaction().replace(containerView.getId(), fragment).commitAllowingStateLoss();
            fragment.setOnBackCallback(new Runnable() {
                @Override
                public void run() {
                    containerView.removeAllViews();
                    containerView.setVisibility(View.GONE);
                    // After closing the page, the binding label is redrawn from AccountManager's
                    // stored account, which the child page may have updated.
                    setBindMobileResult(AccountManager.with().getAccount());
                }
            });
        } else if (v.getId() == rlTrumpetManage.getId()) {
            containerView.removeAllViews();
            containerView.setVisibility(View.VISIBLE);
            SecondaryAccountListFragment fragment = new SecondaryAccountListFragment();
            getChildFragmentManager().beginTransaction().replace(containerView.getId(), fragment).commitAllowingStateLoss();
            fragment.setOnBackCallback(new Runnable() {
                @Override
                public void run() {
                    containerView.removeAllViews();
                    containerView.setVisibility(View.GONE);
                    // The secondary account label is reread so a switch made on that page shows up
                    // here.
                    sub_account.setText(AccountManager.with().getSecondaryAccountNickname());
                }
            });
        } else if (v.getId() == rlVerified.getId()) {
            containerView.removeAllViews();
            containerView.setVisibility(View.VISIBLE);
            RealNameAuthFragment fragment = new RealNameAuthFragment();
            getChildFragmentManager().beginTransaction().replace(containerView.getId(), fragment).commitAllowingStateLoss();
            fragment.setOnBackCallback(new Runnable() {
                @Override
                public void run() {
                    containerView.removeAllViews();
                    containerView.setVisibility(View.GONE);
                    // The real-name label is redrawn from the stored account after the page
                    // closes.
                    setRealNameAuthResult(AccountManager.with().getAccount());
                }
            });
        } else if (v.getId() == rlSetLevel2Password.getId()) {
            // Setting a level-2 password needs a bound mobile. AccountManager is asked directly,
            // not the label on screen.
            if (!AccountManager.with().hasMobile()) {
                ToastHelper.show("请先绑定手机号");
            } else {
                containerView.removeAllViews();
                containerView.setVisibility(View.VISIBLE);
                SettingSecurityCodeFragment fragment = new SettingSecurityCodeFragment();
                getChildFragmentManager().beginTransaction().replace(containerView.getId(), fragment).commitAllowingStateLoss();
                // Backing out only closes the overlay and leaves the status label as it was.
                fragment.setOnBackCallback(new Runnable() {
                    @Override
                    public void run() {
                        containerView.removeAllViews();
                        containerView.setVisibility(View.GONE);
                    }
                });
                // This callback runs when the code was actually changed: it closes the overlay and
                // redraws the status from the stored account.
                fragment.setOnSecurityCodeChangedCallback(new Runnable() {
                    @Override
                    public void run() {
                        containerView.removeAllViews();
                        containerView.setVisibility(View.GONE);
                        setSecurityCodeResult(AccountManager.with().getAccount());
                    }
                });
            }
        }
    }

    /**
     * First step of the avatar change. It uploads the file with the current token and reads the
     * returned URL. Code 1 passes that URL to uploadAvatarToService. Any other code, an error or a
     * cancellation shows a failure toast.
     */
    private void uploadFileToService(File result) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        ClientRequest.with().upload(params, result, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                // When data is present, only its first entry is used. An empty array, or data that
                // is not an array, gives an empty string.
                if (jsonObject.has("data")) {
                    List<String> urls = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // The null check is in the loop bound, so data that is not an array gives zero
                    // iterations.
                    for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
                        urls.add(jsonArray.optString(i));
                    }
                    return ResultBody.create(urls.isEmpty() ? "" : urls.get(0), code, msg);
                } else {
                    return ResultBody.create(code, msg);
                }
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (result.getCode() == 1) {
                    uploadAvatarToService(result.getData());
                } else {
                    ToastHelper.show("修改头像失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("修改头像失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("修改头像失败");
            }
        });
    }

    /**
     * Second step: it saves the uploaded URL as the account portrait. Only code 1 rebinds headIcon
     * to that same URL. Any other code shows the server message.
     */
    private void uploadAvatarToService(final String uri) {
        HashMap<String, String> map = new HashMap<>();
        map.put("portrait", uri);
        map.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.uploadPortrait, map, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                if (result.getCode() == 1) {
                    ImageManagerImpl.with().bind(headIcon, uri, ApplicationWrapper.getImageDefaultOption());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("修改头像失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("修改头像失败");
            }
        });
    }

    /**
     * The three status helpers accept null and then show the negative state. Callers can therefore
     * pass AccountManager's account straight in. The colour resource is chosen by name to match
     * the state.
     */
    private void setBindMobileResult(Account account) {
        boolean hasMobile = account != null && account.hasMobile();
        tvIsBindPhone.setText(hasMobile ? "已绑定" : "未绑定");
        tvIsBindPhone.setTextColor(ResHelper.getColor(getActivity(), hasMobile ? "xt_color_login_normal" : "xt_color_accent"));
    }

    /**
     * Same pattern as the binding label, for the real-name state.
     */
    private void setRealNameAuthResult(Account account) {
        boolean isRealNameAuth = account != null && account.isRealNameAuth();
        tvVerifiedFlag.setText(isRealNameAuth ? "已填写" : "去填写");
        tvVerifiedFlag.setTextColor(ResHelper.getColor(getActivity(), isRealNameAuth ? "xt_color_login_normal" : "xt_color_accent"));
    }

    /**
     * Same pattern, for whether a level-2 password is set.
     */
    private void setSecurityCodeResult(Account account) {
        boolean hasSecurityCode = account != null && account.hasSecurityCode();
        tvIsSetLevel2Password.setText(hasSecurityCode ? "已设置" : "未设置");
        tvIsSetLevel2Password.setTextColor(ResHelper.getColor(getActivity(), hasSecurityCode ? "xt_color_login_normal" : "xt_color_accent"));
    }

}
