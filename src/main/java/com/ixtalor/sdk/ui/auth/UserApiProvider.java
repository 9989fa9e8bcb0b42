/*
 * Runs the login flow for one Activity. It first shows a permission and agreement prompt. It then
 * shows either a timed auto-login dialog or an account-switcher dialog, fetches the account's
 * secondary-account list, and logs into one secondary account. Finally it loads the real-name
 * configuration and reports success through CoreDispatcher. Each step is a ClientRequest POST
 * whose callback picks the next dialog or request, so control moves as a chain of callbacks.
 * Dialogs are Fragments tagged with their class simple names, which lets later steps find and
 * close them. A main-looper LoginHandler delivers the delayed auto-login message back to accept.
 */
package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.View;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.ex.HttpException;
import com.ixtalor.sdk.core.permissions.PermissionHelper;
import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.core.util.DateHelper;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.KeyValue;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.open.data.RoleBody;
import com.ixtalor.sdk.ui.agreement.PermissionsPromptDialog;
import com.ixtalor.sdk.ui.auth.callback.OnSecondaryAccountListCallback;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.UnopenedServiceDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.SdkConfiguration;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The provider is also the OnConsumer<Message> that its LoginHandler forwards messages to, so the
 * delayed auto-login ends up in accept below.
 */
public class UserApiProvider implements IUserApiProvider, OnConsumer<Message> {

    /**
     * Every dialog is shown through this Activity's platform FragmentManager. The field is final
     * and set once in the constructor, so the getActivity() null checks below only take effect
     * when the provider was built with a null Activity.
     */
    private final Activity activity;
    private final LoadingDialogWrapper loadingDialog;
    /**
     * Holds the handler that carries the delayed auto-login message. The constructor fills it, and
     * getHandler rebuilds it if it is ever empty.
     */
    private final AtomicReference<LoginHandler> loginHandler = new AtomicReference<>();

    /**
     * The Message.what value for the delayed auto-login. It is posted by the auto-login dialog's
     * start callback and removed when switching accounts and in onDestroy.
     */
    private static final int ACTION_AUTO_LOGIN_ACCOUNT = 10001;
    /**
     * Each dialog kind uses its class simple name as its fragment tag. findFragmentByTag in
     * removeDialogByTag and dismissAllDialog relies on these tags, so a dialog shown without one
     * of them is never closed by those methods.
     */
    private static final String TAG_AUTO_LOGIN = AutoLoginDialog.class.getSimpleName();
    private static final String TAG_AUTH_SWITCHER = AuthSwitcherDialog.class.getSimpleName();
    private static final String TAG_UNOPENED_SERVICE = UnopenedServiceDialog.class.getSimpleName();
    private static final String TAG_SECONDARY_ACCOUNT = SecondaryAccountListDialog.class.getSimpleName();
    private static final String TAG_CREATE_SECONDARY_ACCOUNT = CreateSecondaryAccountDialog.class.getSimpleName();

    /**
     * The handler is built before the loading dialog. Its callback is this instance, so messages
     * it delivers reach accept.
     */
    public UserApiProvider(Activity activity) {
        this.activity = activity;
        this.loginHandler.set(buildHandler());
        this.loadingDialog = LoadingDialogWrapper.create(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    private FragmentManager getFragmentManager() {
        return getActivity().getFragmentManager();
    }

    private LoginHandler buildHandler() {
        LoginHandler loginHandler = new LoginHandler();
        loginHandler.setOnCallback(this);
        return loginHandler;
    }

    /**
     * Lazily recreates and stores a handler if the reference is empty, so callers never get null.
     */
    private LoginHandler getHandler() {
        LoginHandler handler = loginHandler.get();
        if (handler == null) {
            handler = buildHandler();
            loginHandler.set(handler);
        }
        return handler;
    }

    @Override
    public void login(OnAuthCallbacks authCallbacks) {
        CoreDispatcher.with().register(authCallbacks);
        boolean hasPermissions = PermissionHelper.hasPermissions(getActivity(), Constant.PERMISSION);
        boolean isShowPermissionDialog = PreferencesHelper.getDefault()
                .getBoolean("show_permissions_dialog");
        // The default equals the value compared below, so an absent key counts as a match. Only a
        // stored value other than "2.1.5" forces the prompt.
        String lastCacheSdkVersion = PreferencesHelper.getDefault()
                .getString("sdk_last_cache_version", "2.1.5");
        LogHelper.d("检测权限与协议协议是否授权:" + hasPermissions);
        // All three must hold to skip the prompt: permissions are granted, the stored flag is
        // true, and the cached version matches. For example, on a fresh install the flag reads
        // false, so the prompt appears even if the permissions are already granted.
        if (hasPermissions && isShowPermissionDialog && lastCacheSdkVersion.equals("2.1.5")) {
            PreferencesHelper.getDefault()
                    .put("sdk_last_cache_version", "2.1.5");
            LogHelper.d("已授权，弹出登录弹框");
            showAuthDialog();
        } else {
            LogHelper.d("弹出权限与协议协议弹框");
            PermissionsPromptDialog permissionsDialog = new PermissionsPromptDialog();
            permissionsDialog.showDialog(getFragmentManager());
            // Confirming stores both keys, so the next login skips the prompt as long as the
            // permissions are still held.
            permissionsDialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferencesHelper.getDefault()
                            .put("sdk_last_cache_version", "2.1.5");
                    PreferencesHelper.getDefault()
                            .put("show_permissions_dialog", true);
                    LogHelper.d("授权完成，弹出登录弹框");
                    showAuthDialog();
                }
            });
            // Cancelling only notifies the decline. No auth dialog is shown, and the flow ends
            // here.
            permissionsDialog.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoreDispatcher.with().notifyDeclinePrivacyAgreement();
                }
            });
        }
    }

    @Override
    public void showAuthDialog() {
        // Auto-login needs both a non-empty stored token and a true preference keyed by the
        // account id as a string. For example, an account with id 42 is checked under the key
        // "42". If either is missing, the switcher dialog is shown instead.
        Account account = AccountManager.with().getAccount();
        boolean isToken = (account != null && TextHelper.isNotEmpty(account.getToken()));
        boolean isAutoLogin = account != null && PreferencesHelper.getDefault()
                .getBoolean(String.valueOf(account.getId()), false);
        if (isAutoLogin && isToken) {
            showAutoLoginDialog();
        } else {
            showAuthSwitcherDialog();
        }
    }

    private void showAutoLoginDialog() {
        if (getActivity() == null) {
            LogHelper.d("显示自动登录弹框时，所在Activity销毁!");
            CoreDispatcher.with().notifyLoginFailure("登录失败!");
        } else {
            try {
                LogHelper.d("弹出自动登录弹框");
                // Removes a still-visible earlier copy before adding a new one under the same tag,
                // so two copies do not stack.
                removeDialogByTag(TAG_AUTO_LOGIN);
                AutoLoginDialog dialog = new AutoLoginDialog();
                dialog.showDialog(getFragmentManager(), TAG_AUTO_LOGIN);
                // Callbacks are attached after showDialog. They take effect only when the dialog
                // invokes them later.
                dialog.setOnStartAutoLoginCallback(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.d("开始自动登录...");
                        // The auto-login fires 3000 ms after the dialog reports its start. Because
                        // the handler runs on the main looper, accept runs on the UI thread.
                        getHandler().sendEmptyMessageDelayed(ACTION_AUTO_LOGIN_ACCOUNT, 3000);
                    }
                });
                dialog.setOnSwitcherAccountCallback(new Runnable() {
                    @Override
                    public void run() {
                        // Switching clears the stored account and secondary account, then removes
                        // the queued message. Without that removal, an auto-login posted within
                        // the last 3000 ms would still fire after the user chose another account.
                        AccountManager.with().clearAccount();
                        AccountManager.with().clearSecondaryAccount();
                        getHandler().removeMessages(ACTION_AUTO_LOGIN_ACCOUNT);
                        LogHelper.d("暂停自动登录，切换账号");
                        showAuthSwitcherDialog();
                    }
                });
            } catch (Exception e) {
                LogHelper.e("弹出自动登录弹框异常：" + e.getMessage());
                CoreDispatcher.with().notifyLoginFailure("登录失败!");
            }
        }
    }

    @Override
    public void accept(Message message) {
        if (message.what == ACTION_AUTO_LOGIN_ACCOUNT) {
            String token = AccountManager.with().getToken();
            if (TextHelper.isNotEmpty(token)) {
                getSecondaryAccountList(token);
            } else {
                LogHelper.d("自动登录时，token为空...");
                CoreDispatcher.with().notifyLoginFailure("登录失败");
                dismissAllDialog();
            }
        }
    }

    private void showAuthSwitcherDialog() {
        if (getActivity() == null) {
            LogHelper.e("显示登录弹框时，所在Activity销毁!");
            CoreDispatcher.with().notifyLoginFailure("登录失败!");
        } else {
            try {
                LogHelper.d("弹出登录弹框");
                removeDialogByTag(TAG_AUTH_SWITCHER);
                AuthSwitcherDialog dialog = new AuthSwitcherDialog();
                dialog.showDialog(getFragmentManager(), TAG_AUTH_SWITCHER);
                // The switcher dialog supplies the token from its own sign-in. That token starts
                // the secondary-account list request.
                dialog.setOnStartGetSecondaryAccountListCallback(new OnConsumer<String>() {
                    @Override
                    public void accept(String token) {
                        getSecondaryAccountList(token);
                    }
                });
                dialog.setOnAuthFailureCallback(new OnConsumer<String>() {
                    @Override
                    public void accept(String msg) {
                        CoreDispatcher.with().notifyLoginFailure(msg);
                    }
                });
            } catch (Exception e) {
                LogHelper.e("弹出登录弹框异常：" + e.getMessage());
                CoreDispatcher.with().notifyLoginFailure("登录失败!");
            }
        }
    }

    /**
     * 获取小号列表
     */
    private void getSecondaryAccountList(final String token) {
        // Posts the token to getSubList and parses the reply into a list plus an Integer. On code
        // 1, the uid to log into comes from three sources in order: a stored
        // "secondary_account_uid" preference, then the list's default account, and otherwise the
        // list dialog is shown. Code 1001 shows the TokenExceedAlertDialog and closes the flow
        // dialogs. Any other code goes to addSecondaryAccount with an empty nickname.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Every callback below dismisses this loading dialog, including the error and cancel
        // paths.
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.getSubList, params,
                new Callback.PrepareCallback<String, ResultBody<Pair<List<SecondaryAccount>, Integer>>>() {
                    @Override
                    public ResultBody<Pair<List<SecondaryAccount>, Integer>> prepare(String response) throws Throwable {
                        return SecondaryAccount.format(response);
                    }

                    @Override
                    public void onSuccess(ResultBody<Pair<List<SecondaryAccount>, Integer>> result) {
                        loadingDialog.dismiss();
                        if (result.getCode() == 1) {
                            List<SecondaryAccount> accountList = result.getData().first;
                            String switchSecondaryAccountUid = PreferencesHelper.getDefault()
                                    .getString("secondary_account_uid");
                            // A stored uid takes priority over the list's default.
                            // loginSecondaryAccount removes that key on any onSuccess reply, so it
                            // is used for one login attempt.
                            if (TextHelper.isNotEmpty(switchSecondaryAccountUid)) {
                                loginSecondaryAccount(switchSecondaryAccountUid);
                            } else {
                                SecondaryAccount defaultAccount = SecondaryAccount.getDefaultAccount(accountList);
                                if (defaultAccount != null) {
                                    loginSecondaryAccount(defaultAccount.getUid());
                                } else {
                                    // The Integer half of the pair is handed to the list dialog as
                                    // its firstUserPlay argument.
                                    showSecondaryAccountDialog(accountList, result.getData().second);
                                }
                            }
                        } else if (result.getCode() == 1001) {
                            TokenExceedAlertDialog.show(getActivity());
                            dismissAllDialog();
                        } else {
                            // An empty nickname makes addSecondaryAccount generate one. Its
                            // success path calls this method again, so an account with no
                            // secondary accounts gets one created and then listed.
                            addSecondaryAccount("");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        // An HttpException's own message is passed to the failure callback. Any
                        // other error is reported with a fixed text.
                        if (throwable instanceof HttpException) {
                            String message = throwable.getMessage();
                            CoreDispatcher.with().notifyLoginFailure(message);
                        } else {
                            CoreDispatcher.with().notifyLoginFailure("登录失败");
                        }
                        loadingDialog.dismiss();
                        dismissAllDialog();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cancelledException) {
                        CoreDispatcher.with().notifyLoginFailure("登录失败");
                        loadingDialog.dismiss();
                        dismissAllDialog();
                    }
                });
    }

    /**
     * 显示小号列表
     */
    private void showSecondaryAccountDialog(List<SecondaryAccount> data, int firstUserPlay) {
        // Closes every visible flow dialog before showing the list, rather than removing only an
        // earlier list dialog by tag.
        if (getActivity() == null) {
            LogHelper.d("显示小号列表弹框时，所在Activity销毁!");
            CoreDispatcher.with().notifyLoginFailure("登录失败!");
        } else {
            try {
                LogHelper.d("弹出小号列表弹框");
                dismissAllDialog();
                Bundle bundle = SecondaryAccountListDialog.toBundle(data, firstUserPlay);
                SecondaryAccountListDialog dialog = new SecondaryAccountListDialog();
                dialog.showDialog(getFragmentManager(), TAG_SECONDARY_ACCOUNT, bundle);
                // The list dialog's three actions route back into this class: switching accounts,
                // opening the add dialog, and logging into the chosen uid.
                dialog.setCallback(new OnSecondaryAccountListCallback() {
                    @Override
                    public void onSwitcherAccount() {
                        LogHelper.d("小号列表——>切换账号");
                        showAuthSwitcherDialog();
                    }

                    @Override
                    public void onAddSecondaryAccount() {
                        LogHelper.d("小号列表——>添加账号");
                        showAddSecondaryAccountDialog();
                    }

                    @Override
                    public void onLoginSecondaryAccount(String uid) {
                        LogHelper.d("小号列表——>登录小号");
                        loginSecondaryAccount(uid);
                    }
                });
            } catch (Exception e) {
                LogHelper.e("弹出小号列表弹框异常：" + e.getMessage());
                CoreDispatcher.with().notifyLoginFailure("登录失败!");
            }
        }
    }

    /**
     * 显示添加小号的弹框
     */
    private void showAddSecondaryAccountDialog() {
        if (getActivity() == null) {
            LogHelper.d("显示添加小号弹框时，所在Activity销毁!");
            CoreDispatcher.with().notifyLoginFailure("登录失败!");
        } else {
            try {
                LogHelper.d("弹出添加小号弹框");
                // Only a visible copy is removed. A hidden one stays registered under the tag.
                removeDialogByTag(TAG_CREATE_SECONDARY_ACCOUNT);
                CreateSecondaryAccountDialog dialog = new CreateSecondaryAccountDialog();
                dialog.showDialog(getFragmentManager(), TAG_CREATE_SECONDARY_ACCOUNT);
                dialog.setOnCallback(new Callback.Callable<String>() {
                    @Override
                    public void call(String nick) {
                        LogHelper.d("添加小号弹框——>添加小号");
                        // The nickname typed by the user goes straight to addSecondaryAccount. An
                        // empty entry falls back to a generated name there.
                        addSecondaryAccount(nick);
                    }
                });
                dialog.setOnSwitchAccountCallback(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.d("添加小号弹框——>切换小号");
                        // Switching from the add dialog fetches the list again with whatever token
                        // is stored at that moment.
                        getSecondaryAccountList(AccountManager.with().getToken());
                    }
                });
            } catch (Exception e) {
                LogHelper.e("弹出添加小号弹框异常：" + e.getMessage());
                CoreDispatcher.with().notifyLoginFailure("登录失败!");
            }
        }
    }

    /**
     * 添加小号
     */
    private void addSecondaryAccount(String nick) {
        // The token is captured once, so the list fetch after a successful add uses the same token
        // that created the account.
        final String token = AccountManager.with().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("mac", DeviceHelper.getMacAddress());
        // For example, an empty nick becomes "xh" followed by the 8-character string from
        // getRandomCode(8). A non-empty nick is sent unchanged.
        String nickname = TextHelper.isNotEmpty(nick) ? nick : "xh" + TextHelper.getRandomCode(8);
        params.put("nickname", nickname);
        loadingDialog.show();
        // Unlike the list and login requests, the failure paths here dismiss only the loading
        // dialog. Any open flow dialog stays on screen.
        ClientRequest.with().post(HostConstants.userPlayRegister, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String response) throws Throwable {
                return ResultBody.format(response);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialog.dismiss();
                if (result.getCode() == 1) {
                    // A successful add restarts the list step. That list then either logs into a
                    // default or stored uid or shows the list dialog.
                    getSecondaryAccountList(token);
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                    dismissAllDialog();
                } else {
                    CoreDispatcher.with().notifyLoginFailure(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (throwable instanceof HttpException) {
                    String message = throwable.getMessage();
                    CoreDispatcher.with().notifyLoginFailure(message);
                } else {
                    CoreDispatcher.with().notifyLoginFailure("添加小号失败!");
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
                CoreDispatcher.with().notifyLoginFailure("添加小号失败!");
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 小号登录
     */
    private void loginSecondaryAccount(String uid) {
        // Posts the uid and the stored token to userPlayLogin, parsing the data as a
        // SecondaryAccountLoginResult.
        final String token = AccountManager.with().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.userPlayLogin, params, new Callback.PrepareCallback<String, ResultBody<SecondaryAccountLoginResult>>() {
            @Override
            public ResultBody<SecondaryAccountLoginResult> prepare(String response) throws Throwable {
                return SecondaryAccountLoginResult.format(response);
            }

            @Override
            public void onSuccess(ResultBody<SecondaryAccountLoginResult> result) {
                // The stored uid is cleared before the code is checked, so it is dropped on every
                // reply that reaches onSuccess, successful or not.
                PreferencesHelper.getDefault().remove("secondary_account_uid");
                loadingDialog.dismiss();
                // On code 1 the secondary account is saved before obtainConfiguration runs. The
                // dialogs then close right away, while the configuration request is still in
                // flight.
                if (result.getCode() == 1) {
                    SecondaryAccountLoginResult account = result.getData();
                    AccountManager.with().saveSecondaryAccount(account);
                    obtainConfiguration(AuthResult.buildRealNameAuthResult(account));
                    dismissAllDialog();
                } else if (result.getCode() == 2) {
                    String time = DateHelper.formatDate(Integer.valueOf(result.getData().getFirstTime()), "yyyy.MM.dd HH:mm:ss");
                    showUnopenedServiceDialog(getActivity(), time, result.getMsg());
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                    dismissAllDialog();
                } else {
                    CoreDispatcher.with().notifyLoginFailure(result.getMsg());
                    dismissAllDialog();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LogHelper.e("小号登录失败：" + throwable.getMessage());
                if (throwable instanceof HttpException) {
                    String message = throwable.getMessage();
                    CoreDispatcher.with().notifyLoginFailure(message);
                } else {
                    CoreDispatcher.with().notifyLoginFailure("登录失败");
                }
                loadingDialog.dismiss();
                dismissAllDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
                LogHelper.e("取消小号登录：" + cancelledException.getMessage());
                CoreDispatcher.with().notifyLoginFailure("登录失败");
                loadingDialog.dismiss();
                dismissAllDialog();
            }
        });
    }

    /**
     * 实名认证的配置
     */
    private void obtainConfiguration(final AuthResult result) {
        // Shows no loading dialog. On code 1 it copies five configuration fields into the stored
        // account and fills the id card and real name of the AuthResult. It notifies login success
        // first, and only then starts the real-name status check with the same result and
        // configuration.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.newRealname_find, params, new Callback.PrepareCallback<String,
                ResultBody<SdkConfiguration>>() {

            @Override
            public ResultBody<SdkConfiguration> prepare(String content) throws Throwable {
                return SdkConfiguration.format(content);
            }

            @Override
            public void onSuccess(ResultBody<SdkConfiguration> data) {
                if (data.getCode() == 1) {
                    SdkConfiguration configuration = data.getData();
                    AccountManager.with().modifyAccount(
                            new KeyValue("pi", configuration.getPi()),
                            new KeyValue("id_card", configuration.getIdCard()),
                            new KeyValue("real_name", configuration.getRealName()),
                            new KeyValue("is_report", configuration.getIsReport()),
                            new KeyValue("id_card_status", configuration.getIdCardStatus())
                    );
                    // The report flag is the inverse comparison of isReport with zero. For
                    // example, isReport 0 sets it to true, and any other value sets it to false.
                    AccountManager.with().setPiReport(configuration.getIsReport() == 0);
                    result.setIdCard(configuration.getIdCard());
                    result.setRealName(configuration.getRealName());
                    CoreDispatcher.with().notifyLoginSuccess(result);
                    CoreDispatcher.with().checkRealNameAuthStatus(activity, result, configuration);
                } else {
                    LogHelper.e("获取配置信息：" + data.getMsg());
                    // A non-1 code reports the server message as a login failure. The account
                    // fields already saved by loginSecondaryAccount are left as they are.
                    CoreDispatcher.with().notifyLoginFailure(data.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LogHelper.e("获取配置信息：" + throwable.getMessage());
                if (throwable instanceof HttpException) {
                    String message = throwable.getMessage();
                    CoreDispatcher.with().notifyLoginFailure(message);
                } else {
                    CoreDispatcher.with().notifyLoginFailure("登录失败!");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
                LogHelper.e("获取配置信息：" + cancelledException.getMessage());
                CoreDispatcher.with().notifyLoginFailure("登录失败!");
            }
        });
    }

    private void showUnopenedServiceDialog(Activity activity, String time, String msg) {
        // Returns silently on a null activity or an empty time, with no failure notification. The
        // same happens when showing throws, because the exception is only logged.
        if (activity == null || TextHelper.isEmpty(time)) {
            return;
        }
        try {
            LogHelper.d("弹出暂未开服弹框");
            removeDialogByTag(TAG_UNOPENED_SERVICE);
            Bundle bundle = UnopenedServiceDialog.toBundle(time, msg);
            UnopenedServiceDialog dialog = new UnopenedServiceDialog();
            // Uses the FragmentManager of the activity passed in, not the one from getActivity().
            dialog.showDialog(activity.getFragmentManager(), TAG_UNOPENED_SERVICE, bundle);
            // Exiting from this dialog is forwarded to the exit-game callbacks registered with
            // CoreDispatcher.
            dialog.setOnExitGameCallbacks(new OnExitGameCallbacks() {
                @Override
                public void onCallback() {
                    CoreDispatcher.with().notifyOnExitGameCallbacks();
                }
            });
        } catch (Exception e) {
            LogHelper.d("暂未开服弹出异常：" + e.getMessage());
        }
    }

    @Override
    public void setUserPlayerCharacters(RoleBody body, final OnUserPlayerCharactersCallbacks callbacks) {
        // Returns without calling the callbacks unless both the account and the secondary account
        // exist. The account's token and the secondary account's user-play token must also be
        // non-empty. Once the check passes, the request sends the account token and the secondary
        // uid, not the user-play token.
        Account account = AccountManager.with().getAccount();
        SecondaryAccountLoginResult secondaryAccount = AccountManager.with().getSecondaryAccount();
        if (account == null || secondaryAccount == null || !TextHelper.isNotEmpty(account.getToken())
                || !TextHelper.isNotEmpty(secondaryAccount.getUserPlayToken())) {
            return;
        }
        // Every RoleBody getter is put into the map as-is, so any null field is sent as a null map
        // value.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", account.getToken());
        params.put("uid", secondaryAccount.getUid());
        params.put("serverid", body.getServerId());
        params.put("servername", body.getServerName());
        params.put("roleid", body.getRoleId());
        params.put("rolename", body.getRoleName());
        params.put("rolelevel", body.getRoleLevel());
        params.put("roleviplevel", body.getRoleVipLevel());
        params.put("rolegold", body.getRoleGold());
        params.put("rolediamond", body.getRoleDiamond());
        params.put("roleprofession", body.getRoleProfession());
        params.put("reincarnationlevel", body.getReincarnationLevel());
        params.put("combat", body.getCombat());
        params.put("extend", body.getExtend());
        ClientRequest.with().post(HostConstants.setUserPlayInfo, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String content) throws Throwable {
                return ResultBody.format(content);
            }

            @Override
            public void onSuccess(ResultBody<String> data) {
                // The callbacks may be null. Every path checks for that before reporting.
                if (callbacks != null) {
                    if (data.getCode() == 1) {
                        callbacks.onSuccess();
                    } else {
                        // Any code other than 1 reports a fixed message, not the server's msg.
                        callbacks.onFailure("角色信息回传失败!");
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Only an HttpException passes its own message through. Other errors and
                // cancellation use the fixed text.
                if (throwable instanceof HttpException) {
                    String message = throwable.getMessage();
                    if (callbacks != null) {
                        callbacks.onFailure(message);
                    }
                } else {
                    if (callbacks != null) {
                        callbacks.onFailure("角色信息回传失败!");
                    }
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
                if (callbacks != null) {
                    callbacks.onFailure("角色信息回传失败!");
                }
            }
        });
    }

    @Override
    public void logout(final String token) {
        // An empty token is ignored, and no request is sent.
        if (TextHelper.isEmpty(token)) {
            return;
        }
        // Runs 500 ms later through TaskControllerImpl. The login-time request is posted first and
        // the logout request right after it, without waiting for the first reply. Both share the
        // same params map.
        TaskControllerImpl.with().postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                notifyService(HostConstants.getUserLogintimeSum, params, true);
                notifyService(HostConstants.logout, params, false);
            }
        }, 500);
    }

    /**
     * The boolean only chooses the log wording: true for the login-time request and false for
     * logout. All outcomes are only logged at error level, and no caller is told the result.
     */
    private void notifyService(String url, Map<String, String> params, final boolean type) {
        ClientRequest.with().post(url, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String data) throws Throwable {
                return ResultBody.format(data);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (result.getCode() == 1) {
                    LogHelper.e((type ? "请求下线成功：" : "退出登录成功：") + result.getMsg());
                } else {
                    LogHelper.e((type ? "请求下线失败：" : "退出登录失败：") + result.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LogHelper.e(throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
                LogHelper.e(cancelledException.getMessage());
            }
        });
    }

    @Override
    public void onDestroy() {
        // A pending auto login goes with the activity.
        getHandler().removeMessages(ACTION_AUTO_LOGIN_ACCOUNT);
        // Closes the flow dialogs once the pending message is gone, so the delayed auto-login
        // cannot reopen anything afterwards.
        dismissAllDialog();
    }

    /**
     * Looks up each of the five flow tags and dismisses only visible BaseDialogFragment instances.
     * dismissAllowingStateLoss lets this run from network callbacks that may arrive after the
     * Activity has saved its state.
     */
    private void dismissAllDialog() {
        Fragment f;
        if ((f = getFragmentManager().findFragmentByTag(TAG_AUTH_SWITCHER)) != null
                && f.isVisible() && (f instanceof BaseDialogFragment)) {
            ((BaseDialogFragment) f).dismissAllowingStateLoss();
        }
        if ((f = getFragmentManager().findFragmentByTag(TAG_AUTO_LOGIN)) != null
                && f.isVisible() && (f instanceof BaseDialogFragment)) {
            ((BaseDialogFragment) f).dismissAllowingStateLoss();
        }
        if ((f = getFragmentManager().findFragmentByTag(TAG_SECONDARY_ACCOUNT)) != null
                && f.isVisible() && (f instanceof BaseDialogFragment)) {
            ((BaseDialogFragment) f).dismissAllowingStateLoss();
        }
        if ((f = getFragmentManager().findFragmentByTag(TAG_CREATE_SECONDARY_ACCOUNT)) != null
                && f.isVisible() && (f instanceof BaseDialogFragment)) {
            ((BaseDialogFragment) f).dismissAllowingStateLoss();
        }
        if ((f = getFragmentManager().findFragmentByTag(TAG_UNOPENED_SERVICE)) != null
                && f.isVisible() && (f instanceof BaseDialogFragment)) {
            ((BaseDialogFragment) f).dismissAllowingStateLoss();
        }
    }

    /**
     * Removes the fragment through a transaction committed with state loss allowed. A fragment
     * that is present but not visible is left alone.
     */
    private void removeDialogByTag(String tag) {
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
            getFragmentManager().beginTransaction().remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Bound to the main looper, so handleMessage, and through it accept, runs on the UI thread
     * where dialogs can be shown.
     */
    public static class LoginHandler extends Handler {

        private OnConsumer<Message> onCallback;

        public LoginHandler() {
            super(Looper.getMainLooper());
            removeMessages(ACTION_AUTO_LOGIN_ACCOUNT);
        }

        public void setOnCallback(OnConsumer<Message> onCallback) {
            this.onCallback = onCallback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no callback set, messages are handled by the base Handler and then dropped.
            if (onCallback != null) {
                onCallback.accept(msg);
            }
        }
    }
}
