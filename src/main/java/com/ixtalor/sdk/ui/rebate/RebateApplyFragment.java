/*
 * Fills in and submits a game rebate claim, either new or repeated, prefilled from a
 * RebateApplyList passed in the arguments. The user first picks a secondary account from a server
 * list, then a recharge start date. Each of these choices requests that account's recharge amount
 * since that date, which sets the amount field and gameRechargeAmount. Submit checks the fields in
 * a fixed order, posts them, and on success shows RebateApplyCompletedDialog; its OK notifies
 * RebateApplyDispatcher and leaves through the back callback. selectedGameAccountId,
 * gameStartRechargeDate and gameRechargeAmount are the state these steps share.
 */
package com.ixtalor.sdk.ui.rebate;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.DateHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.SoftKeyboardHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.common.AccountSelectorDialog;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.TimeSelectorDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RebateApplyFragment extends BaseFragment {

    /**
     * Bundle keys written by toBundle and read back in initData.
     */
    private final static String EXTRA_REBATE_APPLY = "rebate_apply";
    private static final String EXTRA_REBATE_REAPPLY = "rebate_reapply";

    public static Bundle toBundle(RebateApplyList data) {
        return toBundle(data, false);
    }

    /**
     * The reapply flag decides which id goes into bt_id on submit: getId when false, getBtId when
     * true.
     */
    public static Bundle toBundle(RebateApplyList data, boolean reapply) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_REBATE_APPLY, data);
        bundle.putBoolean(EXTRA_REBATE_REAPPLY, reapply);
        return bundle;
    }


    /**
     * Run by setOnBackStack, which is reached from the toolbar navigation and from the success
     * dialog's OK; if unset, neither path leaves the screen.
     */
    private Runnable onBackCallback;

    public void setOnBackCallback(Runnable callback) {
        this.onBackCallback = callback;
    }


    /**
     * Shown around the account-list fetch and the submit request, but not around the
     * recharge-amount refresh.
     */
    private LoadingDialogWrapper loadingDialog;

    private TextView gameNameView;
    private TextView gameAccountView;
    private EditText gameServiceEditView;
    private EditText gameRoleNameEditView;
    private EditText gameRoleIdEditView;
    private TextView rechargeStartTimeView;
    private TextView rechargeAmountView;
    private EditText propsEditView;
    private TextView propsCountView;
    private EditText noteEditView;
    private TextView descriptionView;


    private boolean isReapply;
    /**
     * Read by the account fetch, refresh and submit without a null check, so those paths need the
     * arguments to carry EXTRA_REBATE_APPLY.
     */
    private RebateApplyList gameBody;
    private String selectedGameAccountId;
    /**
     * Parsed by BigDecimalHelper.format. It is null until first loaded and is set to 0 when a
     * refresh reports failure; submit rejects null or any value of 0 or less.
     */
    private Number gameRechargeAmount;
    /**
     * Unix time in seconds, where 0 means no date chosen; refresh and submit both treat any value
     * of 0 or less as missing.
     */
    private long gameStartRechargeDate = 0;


    @Override
    protected String getLayoutResName() {
        return "xt_fragment_rebate_apply";
    }

    @Override
    protected void initView(View view) {
        view.setBackgroundColor(Color.WHITE);
        loadingDialog = LoadingDialogWrapper.create(getActivity());

        MaterialToolBar toolBar = findViewById(view, "rebate_apply_toolbar");
        toolBar.setTitle("返利申请");
        toolBar.setTitleSize(16);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnBackStack();
            }
        });

        // 游戏名称
        gameNameView = findViewById(view, "rebate_apply_game_name_edit");
        // 游戏账号
        gameAccountView = findViewById(view, "rebate_apply_game_account_selector");
        // 游戏区服
        gameServiceEditView = findViewById(view, "rebate_apply_game_service_edit");
        // 游戏角色名称
        gameRoleNameEditView = findViewById(view, "rebate_apply_game_role_name_edit");
        // 游戏角色专属ID
        gameRoleIdEditView = findViewById(view, "rebate_apply_game_role_id_edit");
        // 充值起始时间
        rechargeStartTimeView = findViewById(view, "rebate_apply_recharge_start_time");
        // 充值金额
        rechargeAmountView = findViewById(view, "rebate_apply_recharge_amount_edit");
        // 申请道具
        propsEditView = findViewById(view, "rebate_apply_props_edit");
        propsCountView = findViewById(view, "rebate_apply_props_edit_count");
        // 备注
        noteEditView = findViewById(view, "rebate_apply_note_edit");
        descriptionView = findViewById(view, "rebate_apply_description");


        ViewHelper.setSingleClick(gameAccountView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentGameAccountList();
            }
        });
        ViewHelper.setSingleClick(rechargeStartTimeView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeSelectorDialog();
            }
        });
        ViewHelper.setOnAfterTextChangedListener(propsEditView, new Callback.Callable<String>() {
            @Override
            public void call(String result) {
                // The counter only reports length: 15 characters shows "15/200".
                propsCountView.setText(String.format("%s/200", result.length()));
            }
        });

        ViewHelper.setSingleClick(findViewById(view, "rebate_apply_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRebateApply();
            }
        });
    }

    @Override
    protected void initData() {
        descriptionView.setText(getRebateApplyDescription());

        // 根据Bundle参数设置UI属性
        final Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        isReapply = bundle.getBoolean(EXTRA_REBATE_REAPPLY);

        gameBody = bundle.getParcelable(EXTRA_REBATE_APPLY);
        if (gameBody != null) {
            // 游戏名称
            String gameName = gameBody.getGameName();
            gameNameView.setText(gameName);
            // 游戏账号
            String nickName = gameBody.getNickname();
            gameAccountView.setText(nickName);
            // The prefilled uid lets refresh and submit run without the user picking the account
            // again.
            selectedGameAccountId = gameBody.getUid();
            // 游戏区服
            String gameServer = gameBody.getGameServer();
            gameServiceEditView.setText(gameServer);
            // 游戏角色名称
            String roleName = gameBody.getRoleName();
            gameRoleNameEditView.setText(roleName);
            // 游戏角色专属ID
            String roleId = gameBody.getRoleId();
            gameRoleIdEditView.setText(roleId);
            // 充值起始时间
            Date startDate = DateHelper.findDateByTimestamp(gameBody.getStartTime());
            rechargeStartTimeView.setText(DateHelper.formatDate(startDate, "yyyy-MM-dd"));
            // Milliseconds become seconds, e.g. 1700000000000 ms becomes 1700000000; an
            // unparseable start time leaves 0, so the user must pick a date.
            gameStartRechargeDate = startDate != null ? startDate.getTime() / 1000 : 0;
            // 申请道具
            String applyProps = gameBody.getApplyProp().replaceAll(" +", "");
            propsEditView.setText(applyProps);
            // 备注
            String remarks = gameBody.getRemarks().replaceAll(" +", "");
            noteEditView.setText(remarks);
            // 充值金额
            rechargeAmountView.setText("");
            rechargeAmountView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gameRechargeAmount = BigDecimalHelper.format(gameBody.getRechargeMoney());
                    // Scale 2 with RoundingMode.DOWN truncates, so 12.349 is shown as 12.34 after
                    // the currency symbol.
                    String formatAmount = BigDecimalHelper.formatAmount(gameRechargeAmount, 2, RoundingMode.DOWN);
                    rechargeAmountView.setText(String.format("%s%s", BigDecimalHelper.getCurrencySymbol(), formatAmount));
                }
            }, 100);
        }
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden before super tears the view down, while getView still returns it.
        SoftKeyboardHelper.hideSoftInput(getView());
        super.onDestroyView();
    }

    // 获取返利申请相关注意
    public String getRebateApplyDescription() {
        String[] strings = ResHelper.getStringArray(getActivity(), "xt_rebate_apply_description");
        // The capacity is only an initial size. Lines are joined with newlines and no trailing
        // one, so {"a","b"} gives "a\nb".
        StringBuilder builder = new StringBuilder(strings.length);
        for (int i = 0; i < strings.length; i++) {
            builder.append(strings[i]);
            if (i != strings.length - 1) {
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    // 获取该游戏下申请返利的账号名称
    private void getCurrentGameAccountList() {
        String currentToken = AccountManager.with().getToken();
        // Without a token, no request is made and the selector never opens.
        if (TextHelper.isEmpty(currentToken)) {
            ToastHelper.show("请先登录!");
            return;
        }
        String gameId = String.valueOf(gameBody.getGameId());
        Map<String, String> params = new HashMap<>();
        params.put("token", currentToken);
        params.put("game_id", gameId);
        loadingDialog.show();
        // The parsed data is a Pair; only its first element, the account list, is used here.
        ClientRequest.with().post(HostConstants.getSubList, params, new Callback.PrepareCallback<String, ResultBody<Pair<List<SecondaryAccount>, Integer>>>() {
            @Override
            public ResultBody<Pair<List<SecondaryAccount>, Integer>> prepare(String result) throws Throwable {
                return SecondaryAccount.format(result);
            }

            @Override
            public void onSuccess(ResultBody<Pair<List<SecondaryAccount>, Integer>> result) {
                loadingDialog.dismiss();
                // The server message is logged at error level on every response, successful or
                // not.
                LogHelper.e(result.getMsg());
                // A code of 1 means success for every endpoint this class calls; any other code
                // shows the server message instead of the selector.
                if (result.getCode() == 1) {
                    showGameAccountListDialog(result.getData().first);
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
                loadingDialog.dismiss();
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                loadingDialog.dismiss();
                LogHelper.e(cex.getMessage());
            }
        });

    }

    private void showGameAccountListDialog(List<SecondaryAccount> body) {
        String tag = AccountSelectorDialog.class.getSimpleName();
        Bundle bundle = AccountSelectorDialog.toBundle(body);
        AccountSelectorDialog dialog = new AccountSelectorDialog();
        dialog.showDialog(getChildFragmentManager(), tag, bundle);
        // A null selection leaves the previously chosen account in place and only shows a toast.
        dialog.setOnCallback(new Callback.Callable<SecondaryAccount>() {
            @Override
            public void call(SecondaryAccount result) {
                if (result == null) {
                    ToastHelper.show("请选择充值小号");
                } else {
                    selectedGameAccountId = result.getUid();
                    gameAccountView.setText(result.getNickname());
                    // Reuses the current start date; the refresh returns early if no date has been
                    // chosen yet.
                    refreshGameAccountRechargeAmount();
                }
            }
        });
    }

    private void showTimeSelectorDialog() {
        // The account must come first because the amount refresh needs both the account and the
        // date.
        if (TextHelper.isEmpty(selectedGameAccountId)) {
            ToastHelper.show("请先选择小号!");
            return;
        }
        TimeSelectorDialog.getDefault(getChildFragmentManager(), "充值起始时间")
                .setOnCompletedCallbacks(new Callback.Callable<String>() {
                    @Override
                    public void call(String result) {
                        Date resultDate = DateHelper.findDateByTimestamp(result);
                        // An unparseable result gives 0 ms, so gameStartRechargeDate becomes 0 and
                        // refresh and submit both treat the date as missing.
                        final long timeMillis = resultDate != null ? resultDate.getTime() : 0;
                        String formatDate = DateHelper.formatDate(timeMillis, "yyyy-MM-dd");
                        rechargeStartTimeView.setText(formatDate);
                        gameStartRechargeDate = timeMillis / 1000;
                        refreshGameAccountRechargeAmount();
                    }
                });
    }


    // 根据充值起始时间刷新游戏小号充值金额
    private void refreshGameAccountRechargeAmount() {
        // Returns silently unless both an account and a positive start date exist, so a refresh
        // happens only after the second of the two is set.
        if (TextHelper.isEmpty(selectedGameAccountId) || gameStartRechargeDate <= 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", selectedGameAccountId);
        // Always sends gameBody.getId, whatever the reapply flag is.
        params.put("id", String.valueOf(gameBody.getId()));
        params.put("token", AccountManager.with().getToken());
        params.put("game_id", String.valueOf(gameBody.getGameId()));
        params.put("starttime", String.valueOf(gameStartRechargeDate));
        ClientRequest.with().post(HostConstants.getGameAccountRechargeAmount, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                ResultBody<String> body;
                // When data is an object, its money string becomes the result, and a missing money
                // key yields an empty string; otherwise the body carries no data.
                if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                    String rechargeAmount = jsonObject.optJSONObject("data").optString("money");
                    body = ResultBody.create(rechargeAmount, code, msg);
                } else {
                    body = ResultBody.create(code, msg);
                }
                return body;
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (result.getCode() == 1) {
                    gameRechargeAmount = BigDecimalHelper.format(result.getData());
                    String formatAmount = BigDecimalHelper.formatAmount(gameRechargeAmount, 2, RoundingMode.DOWN);
                    rechargeAmountView.setText(String.format("%s%s", BigDecimalHelper.getCurrencySymbol(), formatAmount));
                } else {
                    // Resetting to 0 makes a later submit stop at the zero-amount check.
                    gameRechargeAmount = 0;
                    ToastHelper.show(result.getMsg());
                }
            }

            // Errors and cancellations leave gameRechargeAmount unchanged; no loading dialog was
            // shown, so none is dismissed.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常!");
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常!");
                LogHelper.e(cex.getMessage());
            }
        });
    }

    // 提交返利申请
    private void submitRebateApply() {
        // Unlike the account fetch, submit does not check the token before building the request.
        String token = AccountManager.with().getToken();
        String gameId = String.valueOf(gameBody.getGameId());

        // Checks run in order: account, server, role name, role id, start date, amount. The first
        // failure shows a toast and stops, so only one message appears at a time.
        if (TextHelper.isEmpty(selectedGameAccountId)) {
            ToastHelper.show("请选择充值小号");
            return;
        }

        // Spaces are stripped before the empty check, so a field holding only spaces counts as
        // empty.
        String gameService = TextHelper.getEditText(gameServiceEditView).replaceAll(" +", "");
        if (TextHelper.isEmpty(gameService)) {
            ToastHelper.show("请正确填写充值所在区服");
            return;
        }

        String roleName = TextHelper.getEditText(gameRoleNameEditView).replaceAll(" +", "");
        if (TextHelper.isEmpty(roleName)) {
            ToastHelper.show("请输入游戏内角色名称");
            return;
        }

        String roleId = TextHelper.getEditText(gameRoleIdEditView).replaceAll(" +", "");
        if (TextHelper.isEmpty(roleId)) {
            ToastHelper.show("请输入游戏内角色专属ID");
            return;
        }

        if (gameStartRechargeDate <= 0) {
            ToastHelper.show("请选择起始时间");
            return;
        }
        String startTime = String.valueOf(gameStartRechargeDate);

        if (gameRechargeAmount == null || gameRechargeAmount.doubleValue() <= 0) {
            ToastHelper.show("充值金额不能为0");
            return;
        }
        // Sent as the double's string form: 12.5 becomes "12.5" and 100 becomes "100.0".
        String rechargeAmount = String.valueOf(gameRechargeAmount.doubleValue());

        // Props and remarks skip the empty check; they are still stripped of spaces and sent,
        // possibly as empty strings.
        String applyProps = TextHelper.getEditText(propsEditView).replaceAll(" +", "");
        // 申请道具可以为空

        String remarks = TextHelper.getEditText(noteEditView).replaceAll(" +", "");
        // 备注可以为空

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", selectedGameAccountId);
        params.put("bt_status", "1");
        params.put("game_server", gameService);
        params.put("role_id", roleId);
        params.put("game_id", gameId);
        params.put("role_name", roleName);
        params.put("recharge_money", rechargeAmount);
        params.put("apply_prop", applyProps);
        params.put("remarks", remarks);
        // A new application sends gameBody.getId; a reapplication sends gameBody.getBtId.
        params.put("bt_id", String.valueOf(!isReapply ? gameBody.getId() : gameBody.getBtId()));
        params.put("starttime", startTime);
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.rebateApply, params, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                loadingDialog.dismiss();
                // On a failure code, the form stays filled and only the server message is shown.
                if (result.getCode() == 1) {
                    showApplySuccessDialog();
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failure dismisses the loading dialog and logs; there is no toast, and
                // the form stays filled so the user can submit again.
                loadingDialog.dismiss();
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
                LogHelper.e(cex.getMessage());
            }
        });
    }

    private void showApplySuccessDialog() {
        // 确认后通知刷新申请列表并返回
        RebateApplyCompletedDialog dialog = new RebateApplyCompletedDialog();
        String tag = RebateApplyCompletedDialog.class.getSimpleName();
        dialog.showDialog(getChildFragmentManager(), tag);
        // The callback is attached after showDialog; it only runs when OK is tapped, so attaching
        // it here is in time.
        dialog.setOnCallback(new Runnable() {
            @Override
            public void run() {
                // The list is notified before leaving, so the screen it returns to can refresh.
                RebateApplyDispatcher.with().notifyResult();
                setOnBackStack();
            }
        });
    }

    private void setOnBackStack() {
        // The keyboard is hidden before the back callback runs, while this fragment's view still
        // exists.
        SoftKeyboardHelper.hideSoftInput(getView());
        if (onBackCallback != null) {
            onBackCallback.run();
        }
    }

}
