/*
 * Shows a wallet screen with two balances from one request and a paged, filterable list of records
 * from another, with pull-to-refresh and load-more driving the list. initData fires both requests.
 * onRefresh, onLoadmore, the filter popup and a successful recharge each set viewRefreshState
 * before calling getWalletRecordList, which reads that field for the page it sends and again in
 * its callback to decide between replacing and appending. The welfare rules, real-name and
 * recharge screens open as child fragments in containerView, which is cleared and shown first and
 * then hidden by their back callbacks. Recharge is gated on login, real-name data and an age of at
 * least 18 taken from the ID card.
 */
package com.ixtalor.sdk.ui.wallet;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.IdCardHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PagingHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.core.widget.spring.SimpleFooter;
import com.ixtalor.sdk.core.widget.spring.SimpleHeader;
import com.ixtalor.sdk.core.widget.spring.SpringView;
import com.ixtalor.sdk.ui.account.RealNameAuthFragment;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.WalletDetail;
import com.ixtalor.sdk.ui.data.model.WalletRecordList;
import com.ixtalor.sdk.ui.wallet.adapter.WalletDetailsAdapter;
import com.ixtalor.sdk.ui.wallet.adapter.WalletRecordTypeAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 跨区钱包详情页
 */
public class WalletFragment extends BaseFragment implements
        SpringView.OnFreshListener {
    /**
     * Turns viewRefreshState into the page number sent with each record request.
     */
    private final PagingHelper paging = PagingHelper.create();
    /**
     * Receives each record page through setDataChanged, with a flag that says whether to replace
     * the list or append to it.
     */
    private final WalletDetailsAdapter adapter = new WalletDetailsAdapter();
    /**
     * Supplies filter items as pairs: first is the label put in tvCondition, second is the value
     * sent as the "code" parameter.
     */
    private final WalletRecordTypeAdapter filterAdapter = new WalletRecordTypeAdapter();
    /**
     * The popup this instance showed last; dismissFilterWindow acts on it.
     */
    private PopupWindow popWnd;  //筛选条件弹窗
    /**
     * Set only by a detail response whose code is 1, so it stays null until one succeeds;
     * showWalletRecharge checks for that.
     */
    private WalletDetail walletDetail;

    private TextView balanceView;  //跨区币
    private TextView welfareCoinView; //福利币
    private TextView tvCondition; //筛选条件TextView
    private SpringView springView; //下拉刷新挂件
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;

    /**
     * Filter value sent as "code" with every record request; it starts as "all" and is replaced
     * when a filter item is picked.
     */
    private String code = "all";
    /**
     * Mode of the current record request, read when building the page parameter and again when the
     * response arrives, so changing it while a request is in flight changes how that response is
     * applied.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    /**
     * Lets a click on tvCondition toggle the popup; the popup's dismiss listener also clears it,
     * so closing by item pick stays in sync.
     */
    private boolean isShowPopwind = false;

    /**
     * Optional; when null, the toolbar's back click only closes the filter popup.
     */
    private Runnable onBackCallback;
    /**
     * Hosts whichever child screen is open; it is emptied and shown before a screen replaces into
     * it, and hidden when that screen reports back.
     */
    private FrameLayout containerView;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_wallet";
    }

    @Override
    protected void initView(View viewRoot) {
        final MaterialToolBar toolbar = findViewById(viewRoot, "wallet_toolbar");
        toolbar.setTitleSize(16.f);
        toolbar.setTitleCentered(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host callback runs first, then any open filter popup is closed so it doesn't
                // outlive the screen.
                if(onBackCallback != null) {
                    onBackCallback.run();
                }
                dismissFilterWindow();
            }
        });

        containerView = findViewById(viewRoot, "wallet_container");
        balanceView = findViewById(viewRoot, "xt_tv_over");
        welfareCoinView = findViewById(viewRoot, "xt_tv_welfare_coin");
        tvCondition = findViewById(viewRoot, "xt_tv_condition");

        // 跨区币明细
        springView = findViewById(viewRoot, "xt_wallet_spring");
        // Registering this fragment means a pull down calls onRefresh and a pull up calls
        // onLoadmore.
        springView.setListener(this);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new SimpleHeader(getActivity()));
        springView.setFooter(new SimpleFooter(getActivity()));

        final ListView listView = findViewById(viewRoot, "xt_wallet_list");
        listView.setAdapter(adapter);

        layoutNoDataRoot = findViewById(viewRoot, "xt_layout_no_data_root");
        tvNoData = findViewById(viewRoot, "xt_tv_no_data");


        //筛选条件
        tvCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing branch: dismissing also fires the popup's dismiss listener, which
                // repeats the flag reset and arrow change done here, while this branch still
                // resets them when popWnd is null.
                if (isShowPopwind) {
                    isShowPopwind = false;
                    if (popWnd != null) {
                        popWnd.dismiss();
                    }
                    setTextDrawableRight(getDrawable("xt_wallet_down"),tvCondition);
                } else {
                    isShowPopwind = true;
                    // Each open builds a fresh PopupWindow anchored under tvCondition, and the
                    // arrow flips to point up.
                    showFilterWindow(tvCondition);
                    setTextDrawableRight(getDrawable("xt_wallet_up"),tvCondition);
                }
            }
        });

        //查看福利币规则说明
        welfareCoinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFilterWindow();
                // Views left from an earlier child screen are removed before the welfare
                // description replaces into the container.
                containerView.removeAllViews();
                containerView.setVisibility(View.VISIBLE);
                final WelfareDescriptionFragment welfareDescription = new WelfareDescriptionFragment();
                // commitAllowingStateLoss lets the transaction go through even after state is
                // saved, at the cost of it not being restored.
                getChildFragmentManager().beginTransaction()
                        .replace(containerView.getId(), welfareDescription)
                        .commitAllowingStateLoss();
                welfareDescription.setOnBackCallback(new Runnable() {
                    @Override
                    public void run() {
                        containerView.removeAllViews();
                        containerView.setVisibility(View.GONE);
                    }
                });
            }
        });

        // 跨区币充值 实名认证
        //充值判断是否实名认证
        ViewHelper.setSingleClick(findViewById(viewRoot, "xt_tv_pay"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFilterWindow();

                // Order of checks: no account or empty token gives a login toast; a missing real
                // name or ID card gives the authentication prompt; an age under 18 gives a
                // blocking notice; only then does recharge open.
                Account account = AccountManager.with().getAccount();
                if (account != null && !TextHelper.isEmpty(account.getToken())) {
                    // Runs of spaces are stripped, so "1234 5678" becomes "12345678", and an ID
                    // made only of spaces counts as empty in the next check.
                    String idCard = account.getIdCard().replaceAll(" +", "");

                    if (TextHelper.isEmpty(account.getRealName()) || TextHelper.isEmpty(idCard)) {
                        new MsgAlertDialog.Builder()
                                .setTitle("提示")
                                .setMessage("您还未进行实名认证，请先认证!")
                                .setOnCancelListener("稍后认证")
                                .setOnConfirmListener("去认证", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Confirming the prompt opens the real-name screen in the
                                        // container; cancelling just closes the dialog.
                                        showRealNameAuth();
                                    }
                                })
                                .show(getChildFragmentManager());
                    } else {
                        // 获取年龄
                        int age = IdCardHelper.getAgeByCard(idCard);

                        // The under-18 dialog has its cancel button disabled, leaving only the
                        // close button, and recharge is not opened.
                        if (age < 18) {
                            new MsgAlertDialog.Builder()
                                    .setTitle("提示")
                                    .setMessage("您未满18周岁，根据有关法规您不可进行充值!")
                                    .setCancelButtonEnable(false)
                                    .setOnConfirmListener("关闭")
                                    .show(getChildFragmentManager());
                        } else {
                            //充值
                            showWalletRecharge();
                        }
                    }
                } else {
                    ToastHelper.show("请先登录");
                }
            }
        });
    }

    //实名认证
    private void showRealNameAuth() {
        // Same container pattern as the welfare screen: clear, show, replace, then hide again when
        // the auth screen calls back.
        containerView.removeAllViews();
        containerView.setVisibility(View.VISIBLE);
        final RealNameAuthFragment realNameAuth = new RealNameAuthFragment();
        getChildFragmentManager().beginTransaction()
                .replace(containerView.getId(), realNameAuth)
                .commitAllowingStateLoss();
        realNameAuth.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });
    }

    private void showWalletRecharge() {
        containerView.removeAllViews();
        containerView.setVisibility(View.VISIBLE);
        final WalletRechargeFragment walletRecharge = new WalletRechargeFragment();
        // Passes the balance string from the last successful wallet detail response to the
        // recharge screen, or none while no response has succeeded.
        walletRecharge.setArguments(WalletRechargeFragment.toBundle(
                walletDetail != null ? walletDetail.getMoney() : null));
        getChildFragmentManager().beginTransaction()
                .replace(containerView.getId(), walletRecharge)
                .commitAllowingStateLoss();
        walletRecharge.setOnPayResultCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
                //充值成功之后、重新获取一次余额，记录从第 1 页重新加载
                viewRefreshState = ViewRefreshState.Refresh;
                // initData fetches the balances again and reloads the records in Refresh mode, so
                // the new balance and records show without a manual pull.
                initData();
            }
        });
        walletRecharge.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initData() {
        // 福利币，跨区货币
        getWalletDetail();
        // 积分明细记录
        getWalletRecordList();
    }

    /**
     * 获取余额 积分
     */
    private void getWalletDetail() {
        // Without a token no request is sent, and the balances keep whatever they showed before.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            ClientRequest.with()
                    .post(HostConstants.getWalletUserInfo,
                            params,
                            new Callback.PrepareCallback<String, ResultBody<WalletDetail>>() {
                        @Override
                        public ResultBody<WalletDetail> prepare(String result) throws Throwable {
                            return WalletDetail.format(result);
                        }

                        @Override
                        public void onSuccess(ResultBody<WalletDetail> detailResultBody) {
                            // Code 1 marks success; any other code only toasts the server message
                            // and leaves walletDetail and both views unchanged.
                            if (detailResultBody.getCode() == 1) {
                                walletDetail = detailResultBody.getData();
                                welfareCoinView.setText(walletDetail.getWelfare());
                                balanceView.setText(walletDetail.getMoney());
                            } else {
                                ToastHelper.show(detailResultBody.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            // Network errors and cancellation give the same toast and only log the
                            // message; the balance views are not cleared.
                            ToastHelper.show("网络异常");
                            LogHelper.e(throwable.getMessage());
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException e) {
                            ToastHelper.show("网络异常");
                            LogHelper.e(e.getMessage());
                        }
                    });
        }
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // Refresh mode sends the page paging gives for a refresh and makes the response replace
        // the list.
        viewRefreshState = ViewRefreshState.Refresh;
        getWalletRecordList(); // 获取积分明细记录（筛选）
    }

    // 上拉加载更多
    @Override
    public void onLoadmore() {
        // LoadMore is the only mode whose response is appended instead of replacing the list.
        viewRefreshState = ViewRefreshState.LoadMore;
        getWalletRecordList(); // 获取积分明细记录（筛选）
    }

    /**
     * 获取 跨区币明细
     */
    private void getWalletRecordList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
        } else {
            final Map<String, String> params = new HashMap<>();
            params.put("code", code);
            params.put("token", token);
            // The page depends on the mode set just before this call, so callers must set
            // viewRefreshState first.
            params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
            ClientRequest.with()
                    .post(HostConstants.getParkingList,
                            params,
                            new Callback.PrepareCallback<String, ResultBody<List<WalletRecordList>>>() {
                        @Override
                        public ResultBody<List<WalletRecordList>> prepare(String result) throws Throwable {
                            return WalletRecordList.format(result);
                        }

                        @Override
                        public void onSuccess(ResultBody<List<WalletRecordList>> moneyListResultBody) {
                            // Header and footer animations stop before the code is checked, so
                            // they also end when the server returns a failure code.
                            springView.onFinishFreshAndLoad();
                            if (moneyListResultBody.getCode() == 1) {
                                List<WalletRecordList> listResultData = moneyListResultBody.getData();
                                // Every mode except LoadMore (Refresh, Append, Default) replaces
                                // the list; for example, picking a filter sets Append, so that
                                // filter's records replace the old ones.
                                boolean isRefresh = viewRefreshState != ViewRefreshState.LoadMore;
                                adapter.setDataChanged(listResultData, isRefresh);
                                // The empty-state view is only updated on a replace; an empty
                                // load-more page leaves the existing list on screen.
                                if (isRefresh) {
                                    if (!listResultData.isEmpty()) {
                                        layoutNoDataRoot.setVisibility(View.GONE);
                                        springView.setVisibility(View.VISIBLE);
                                    } else {
                                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                                        tvNoData.setText("暂无数据");
                                        springView.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                ToastHelper.show(moneyListResultBody.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            LogHelper.e(throwable.getMessage());
                            springView.onFinishFreshAndLoad();
                            // A failed load-more is reported as the end of the data; failed
                            // refreshes and filter loads are only logged.
                            if (viewRefreshState == ViewRefreshState.LoadMore) {
                                ToastHelper.show("没有更多了~");
                            }
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException e) {
                            LogHelper.e(e.getMessage());
                            springView.onFinishFreshAndLoad();
                            if (viewRefreshState == ViewRefreshState.LoadMore) {
                                ToastHelper.show("没有更多了~");
                            }
                        }
                    });

        }
    }

    // 筛选弹窗
    private void showFilterWindow(final TextView tvCondition) {
        //筛选弹窗布局
        View upView = LayoutInflater.from(getActivity())
                .inflate(ResHelper.getLayout(getActivity(), "xt_popwind_wallet_type"), null);
        // The popup's list uses the shared filterAdapter, so the items stay the same across
        // openings.
        ListView listView = ResHelper.findViewById(upView, "list");
        listView.setAdapter(filterAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //获取选择的type
                Pair<String, String> filterItem = filterAdapter.getItem(position);
                // Append makes the filtered response replace the list and update the empty-state
                // view, as in onSuccess.
                viewRefreshState = ViewRefreshState.Append;
                tvCondition.setText(filterItem.first);
                // code is updated before the request is built, so the new filter is the one sent.
                code = filterItem.second;
                getWalletRecordList();
                // Dismissing here fires the dismiss listener, which clears isShowPopwind and
                // restores the down arrow.
                dismissFilterWindow();
            }
        });

        // popWnd is overwritten on each opening, so dismissFilterWindow only reaches the latest
        // popup.
        popWnd = new PopupWindow(getActivity()); //弹窗
        popWnd.setOutsideTouchable(false); // 不响应弹窗外部的触摸
        popWnd.setContentView(upView);
        //弹出框的宽度跟TextView一样
        popWnd.setWidth(tvCondition.getWidth());
        popWnd.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popWnd.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //show出来
        popWnd.showAsDropDown(tvCondition, -20, -30);

        // Set after showing; it runs for every dismiss path (item pick, toggle, back, view
        // teardown) and keeps the flag and arrow consistent.
        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPopwind = false;
                setTextDrawableRight(getDrawable("xt_wallet_down"), tvCondition);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is closed when the view goes away so it does not stay attached to an anchor
        // that no longer exists.
        dismissFilterWindow();
    }

    private void dismissFilterWindow() {
        // The isShowing check makes repeated calls harmless, and a null popWnd means no popup was
        // ever opened.
        if(popWnd != null && popWnd.isShowing()) {
            popWnd.dismiss();
        }
    }

    private void setTextDrawableRight(Drawable drawableRight, TextView tvCondition) {
        //设置上去
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        tvCondition.setCompoundDrawables(null, null, drawableRight, null);
    }

}
