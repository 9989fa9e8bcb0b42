/*
 * Shows the logged-in user's secondary accounts in a list and lets the user add, edit, delete,
 * mark as default and switch to one. Every server call posts the stored login token and shows the
 * shared loading dialog. Each of the three outcomes (success, error, cancel) dismisses that
 * dialog. Add and edit open a child SecondaryAccountModifyFragment inside an overlay container.
 * When a change is saved, the list is fetched again and the overlay is hidden. Switching goes
 * through a switcher dialog and then either starts the SDK auto-login or posts a login for the
 * chosen uid. The result is reported to CoreDispatcher as an AuthResult.
 */
package com.ixtalor.sdk.ui.account;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.ui.account.adapter.SecondaryAccountManagerAdapter;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecondaryAccountListFragment extends BaseFragment {

    /**
     * Created in initView. Every request method calls show() on it, so initView must have run
     * before any request starts.
     */
    private LoadingDialogWrapper loadingDialog;
    /**
     * Created with the fragment rather than in initView, so initData can register row callbacks on
     * it regardless of when the view is built.
     */
    private final SecondaryAccountManagerAdapter adapter = new SecondaryAccountManagerAdapter();
    /**
     * Hosts the add/edit child fragment. It is VISIBLE while that fragment is shown and GONE after
     * it finishes or the user goes back.
     */
    private FrameLayout containerView;
    /**
     * May stay null. The toolbar's navigation click then does nothing, because this fragment never
     * pops itself.
     */
    private Runnable onBackCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_secondary_account_list";
    }

    @Override
    protected void initView(View layout) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());

        MaterialToolBar toolBar = findViewById(layout, "secondary_account_list_toolbar");
        toolBar.setTitleSize(16.0f);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onBackCallback) {
                    onBackCallback.run();
                }
            }
        });

        containerView = findViewById(layout, "secondary_account_container");

        ListView listView = findViewById(layout, "secondary_account_list_view");
        listView.setAdapter(adapter);

        ViewHelper.setSingleClick(findViewById(layout, "secondary_account_list_add"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSecondaryAccount();
            }
        });

        ViewHelper.setSingleClick(findViewById(layout, "secondary_account_list_switcher"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchSecondaryAccount();
            }
        });

    }

    @Override
    protected void initData() {
        // The row callbacks below are registered on the adapter after the fetch is started; the
        // fetch needs no callback to fill the list.
        getSecondaryAccountList();

        adapter.setOnSetDefaultAccountCallback(new Callback.Callable<SecondaryAccount>() {
            @Override
            public void call(SecondaryAccount result) {
                setDefaultAccount(result);
            }
        });

        adapter.setOnModifyAccountCallback(new Callback.Callable<SecondaryAccount>() {
            @Override
            public void call(SecondaryAccount result) {
                modifySecondaryAccount(result);
            }
        });

        adapter.setOnDeleteAccountCallback(new Callback.Callable<SecondaryAccount>() {
            @Override
            public void call(SecondaryAccount result) {
                deleteSecondaryAccount(result);
            }
        });
    }

    /**
     * Rejects a call without a token, then one without an account. It posts the account id, with
     * the account's own default flag as "is_all". On code 1 it updates that row in the adapter
     * with the same flag instead of fetching the list again. Any other code shows the server's
     * message.
     */
    private void setDefaultAccount(final SecondaryAccount account) {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        if (null == account) {
            ToastHelper.show("请选择要设置的小号");
            return;
        }

        loadingDialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("id", String.valueOf(account.getId()));
        map.put("is_all", String.valueOf(account.getIsDefault()));
        ClientRequest.with().post(HostConstants.userPlayTransfer, map, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String result) throws Throwable {
                // Parses the raw response string into a ResultBody before onSuccess receives it.
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                loadingDialog.dismiss();
                if (result.getCode() == 1) {
                    adapter.setDefaultSecondaryAccount(account, account.getIsDefault());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Requires a token and an account. It opens the edit fragment with the account packed into its
     * arguments by toBundle.
     */
    private void modifySecondaryAccount(final SecondaryAccount result) {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        if (null == result) {
            ToastHelper.show("请选择要修改的小号");
            return;
        }

        // Clears any views left over from an earlier overlay before this fragment is placed in it.
        containerView.removeAllViews();
        containerView.setVisibility(View.VISIBLE);

        SecondaryAccountModifyFragment modifyFragment = new SecondaryAccountModifyFragment();
        modifyFragment.setArguments(SecondaryAccountModifyFragment.toBundle(result));
        // A FragmentManager commit is scheduled, not run at once, so the callbacks set just after
        // it are in place before the child fragment runs.
        getChildFragmentManager().beginTransaction()
                .replace(containerView.getId(), modifyFragment)
                .commitAllowingStateLoss();

        modifyFragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                // Going back only hides the overlay. The list is not fetched again because nothing
                // changed.
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });

        modifyFragment.setOnModifyAccountCallback(new Runnable() {
            @Override
            public void run() {
                // After a successful edit, the list is fetched again so the row shows the server's
                // data, then the overlay is closed.
                getSecondaryAccountList();
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Deletion takes two dialogs. First a confirmation dialog opens. Its confirm button then opens
     * SecondaryAccountDeleteDialog, which receives the account through toBundle. Cancelling the
     * first dialog changes nothing.
     */
    private void deleteSecondaryAccount(final SecondaryAccount result) {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        if (null == result) {
            ToastHelper.show("请选择要删除的小号");
            return;
        }

        new MsgAlertDialog.Builder()
                .setTitle("删除小号提示")
                .setMessage("小号一旦删除不可恢复,是否删除当前小号?")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSecondaryAccountDeleteDialog(result);
                    }
                })
                .show(getChildFragmentManager());
    }

    private void showSecondaryAccountDeleteDialog(final SecondaryAccount result) {
        Bundle bundle = SecondaryAccountDeleteDialog.toBundle(result);
        SecondaryAccountDeleteDialog deleteDialog = new SecondaryAccountDeleteDialog();
        deleteDialog.showDialog(getChildFragmentManager(), SecondaryAccountDeleteDialog.class.getSimpleName(), bundle);
        // The dialog is shown before this callback is attached. When it completes, the list is
        // fetched again so the deleted row disappears.
        deleteDialog.setOnCompletedCallback(new Runnable() {
            @Override
            public void run() {
                getSecondaryAccountList();
            }
        });
    }

    /**
     * Works like modifySecondaryAccount, except that the edit fragment gets no arguments and
     * completion arrives through the add callback. Only a token is required.
     */
    private void addSecondaryAccount() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        containerView.removeAllViews();
        containerView.setVisibility(View.VISIBLE);

        SecondaryAccountModifyFragment modifyFragment = new SecondaryAccountModifyFragment();
        getChildFragmentManager().beginTransaction()
                .replace(containerView.getId(), modifyFragment)
                .commitAllowingStateLoss();

        modifyFragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });

        modifyFragment.setOnAddAccountCallback(new Runnable() {
            @Override
            public void run() {
                getSecondaryAccountList();
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uses whatever row the adapter reports as selected. Unlike the other actions, it does not
     * check for a token here. A selected account with status 0 is refused before any dialog opens.
     */
    private void switchSecondaryAccount() {
        SecondaryAccount account = adapter.getSelectedAccount();
        if (null == account) {
            ToastHelper.show("请选择要切换的小号");
            return;
        }

        if (account.getStatus() == 0) {
            ToastHelper.show("当前小号不可用");
            return;
        }

        Bundle bundle = SecondaryAccountSwitcherDialog.toBundle(account);
        SecondaryAccountSwitcherDialog switcherDialog = new SecondaryAccountSwitcherDialog();
        switcherDialog.showDialog(getChildFragmentManager(), SecondaryAccountSwitcherDialog.class.getSimpleName(), bundle);
        switcherDialog.setOnSwitcherAccountCallback(new Callback.Callable<SecondaryAccount>() {
            @Override
            public void call(SecondaryAccount result) {
                // The uid is stored only when it is non-empty. useSecondaryAccountLogin removes
                // the key again once the server answers.
                if (TextHelper.isNotEmpty(result.getUid())) {
                    PreferencesHelper.getDefault().put("secondary_account_uid", result.getUid());
                }
                // The SDK menu and the float window are hidden before either login path starts.
                XTSDKApi.with().showMenu(false);
                XTSDKApi.with().showFloatWindow(false);

                // CoreDispatcher's setting chooses the login path. If set, the SDK's own
                // auto-login handles the switch. Otherwise this fragment posts a login for the
                // chosen uid.
                if (CoreDispatcher.with().isAfterSwitchAccountAutoLogin()) {
                    XTSDKApi.with().startAutoLogin();
                } else {
                    useSecondaryAccountLogin(result.getUid());
                }
            }
        });
    }

    /**
     * Posts the chosen uid together with the current token. It reports the outcome only through
     * CoreDispatcher: code 2 with uid and token on success, code -2 on any failure.
     */
    private void useSecondaryAccountLogin(String uid) {
        String token = AccountManager.with().getToken();
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.userPlayLogin, map, new Callback.PrepareCallback<String, ResultBody<SecondaryAccountLoginResult>>() {

            @Override
            public ResultBody<SecondaryAccountLoginResult> prepare(String result) throws Throwable {
                return SecondaryAccountLoginResult.format(result);
            }

            @Override
            public void onSuccess(final ResultBody<SecondaryAccountLoginResult> resultBody) {
                // Removed on any server response, success or not. It is not removed on a network
                // error or a cancel.
                PreferencesHelper.getDefault().remove("secondary_account_uid");
                loadingDialog.dismiss();
                if (resultBody.getCode() == 1) {
                    final SecondaryAccountLoginResult result = resultBody.getData();
                    // The switch is reported only after the secondary account has been saved. The
                    // AuthResult's uid and user-play token come from the response, not from the
                    // consumer's argument.
                    AccountManager.with().saveSecondaryAccount(result, new OnConsumer<SecondaryAccountLoginResult>() {
                        @Override
                        public void accept(SecondaryAccountLoginResult r) {
                            LogHelper.d("切换成功后的小号：" + AccountManager.with().getSecondaryAccount().toString());
                            AuthResult authResult = new AuthResult();
                            authResult.setCode(2);
                            authResult.setUid(result.getUid());
                            authResult.setToken(result.getUserPlayToken());
                            CoreDispatcher.with().notifyOnSecondAccountSwitchCallbacks(authResult);
                        }
                    });
                } else {
                    // A response code other than 1 is reported as -2, the same value that network
                    // errors and cancels send below.
                    AuthResult authResult = new AuthResult(-2);
                    CoreDispatcher.with().notifyOnSecondAccountSwitchCallbacks(authResult);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("小号切换：" + ex.getMessage());
                loadingDialog.dismiss();
                AuthResult authResult = new AuthResult(-2);
                CoreDispatcher.with().notifyOnSecondAccountSwitchCallbacks(authResult);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e("小号切换：" + cex.getMessage());
                loadingDialog.dismiss();
                AuthResult authResult = new AuthResult(-2);
                CoreDispatcher.with().notifyOnSecondAccountSwitchCallbacks(authResult);
            }
        });
    }

    /**
     * Stops with a toast when there is no token. On code 1 only the list in the Pair is used; the
     * Integer beside it is ignored. The list goes through formatAccountList and replaces the
     * adapter's data. Other codes show the server's message.
     */
    private void getSecondaryAccountList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        loadingDialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        ClientRequest.with().post(HostConstants.getSubList, map, new Callback.PrepareCallback<String, ResultBody<Pair<List<SecondaryAccount>/*小号列表*/, Integer>>>() {
            @Override
            public ResultBody<Pair<List<SecondaryAccount>, Integer>> prepare(String result) throws Throwable {
                return SecondaryAccount.format(result);
            }

            @Override
            public void onSuccess(ResultBody<Pair<List<SecondaryAccount>, Integer>> result) {
                loadingDialog.dismiss();
                if (result.getCode() == 1) {
                    List<SecondaryAccount> accountList = result.getData().first;
                    adapter.setDataChanged(SecondaryAccount.formatAccountList(accountList));
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error and a cancel are handled alike: a toast, a log entry and
                // dismissing the loading dialog. The list stays as it was.
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

}
