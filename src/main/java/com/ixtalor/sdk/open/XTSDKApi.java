/*
 * A process-wide singleton, obtained through with(), that games call for initialization, login,
 * menu, floating ball, recharge and exit. register() checks the activity and option and stores the
 * activity. It then builds the floating window and the user, notice and report providers, and
 * saves the option asynchronously. Only a successful save sets isRegisterCompleted, sets up host
 * URLs, starts the update check and posts onInitSuccess. Most calls check the provider fields for
 * null and only log when initialization has not run. The callback setters hand their listeners to
 * CoreDispatcher, and a hook on the activity's destroy undoes a completed registration.
 */
package com.ixtalor.sdk.open;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.ixtalor.sdk.core.lifecycle.ActivityLifecycleCompat;
import com.ixtalor.sdk.core.permissions.PermissionHelper;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.window.FloatWindow;
import com.ixtalor.sdk.core.window.IFloatWindowProvider;
import com.ixtalor.sdk.open.api.OnAntiAddictionCallbacks;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnAuthorizeCallbacks;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;
import com.ixtalor.sdk.open.api.OnInitCallbacks;
import com.ixtalor.sdk.open.api.OnLogoutCallbacks;
import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;
import com.ixtalor.sdk.open.api.OnRealNameAuthCallbacks;
import com.ixtalor.sdk.open.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.api.core.OnCoreCallbacks;
import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.open.data.RoleBody;
import com.ixtalor.sdk.ui.agreement.PermissionsPromptDialog;
import com.ixtalor.sdk.ui.auth.IUserApiProvider;
import com.ixtalor.sdk.ui.auth.UserApiProvider;
import com.ixtalor.sdk.ui.common.FloatingView;
import com.ixtalor.sdk.ui.common.INoticeApiProvider;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.common.NoticeApiProvider;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.db.OptionManager;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;
import com.ixtalor.sdk.ui.goods.RechargeFragment;
import com.ixtalor.sdk.ui.menu.MenuFragment;
import com.ixtalor.sdk.ui.picture.IPictureSelectorProvider;
import com.ixtalor.sdk.ui.picture.PictureSelectorProvider;
import com.ixtalor.sdk.ui.report.IReportTaskProvider;
import com.ixtalor.sdk.ui.report.ReportTaskProvider;
import com.ixtalor.sdk.ui.report.ReportTaskService;

import java.util.concurrent.atomic.AtomicReference;

/**
 * XTSDKApi 对外开放的api
 */
public class XTSDKApi implements IXTSDKApi, OnCoreCallbacks {

    /**
     * Static and false until initSdkOptions copies it from the option; each register call
     * overwrites it.
     */
    private static boolean isDebug;
    // Activity
    private final AtomicReference<Activity> activity = new AtomicReference<>();
    // 图片选择器
    private final IPictureSelectorProvider iPictureSelectorProvider;
    // 在初始化完成之前都是空的, 请检查参数是否正确
    private IReportTaskProvider iReportTaskProvider;
    /**
     * The three providers stay null until register reaches initSdkOptions, which is why callers
     * check them first.
     */
    private INoticeApiProvider iNoticeApiProvider;
    private IUserApiProvider iUserApiProvider;

    /**
     * Also null before register, so showFloatWindow and isShowingFloatWindow only log at that
     * point.
     */
    private IFloatWindowProvider iFloatWindowProvider;

    // XTSDK实例对象
    private static volatile IXTSDKApi manager;
    // 是否完成过注册
    private boolean isRegisterCompleted;

    /**
     * Registering with the dispatcher lets it call back into the OnCoreCallbacks methods this
     * class implements. The picture selector is the only provider that exists before register.
     */
    private XTSDKApi() {
        // 向事件分发器注册监听事件
        CoreDispatcher.with().register(this);
        iPictureSelectorProvider = new PictureSelectorProvider();
    }

    /**
     * 获得当前的 XTSDK 实例对象
     */
    public static IXTSDKApi with() {
        // Double-checked locking: the first check skips the lock once an instance exists, and
        // volatile makes the built instance fully visible to other threads.
        if (manager == null) {
            synchronized (XTSDKApi.class) {
                if (manager == null) {
                    manager = new XTSDKApi();
                }
            }
        }
        return manager;
    }

    /**
     * 当前 xtsdk 是否是 debug 模式
     */
    public static boolean isDebug() {
        return isDebug;
    }

    @Override
    public String getVersion() {
        return "2.1.5";
    }

    @Override
    public void register(Activity activity, String assetName) {
        register(activity, assetName, null);
    }

    @Override
    public void register(Activity activity, String assetName,
                         OnInitCallbacks callbacks) {
        // The asset name is turned into an Option here; if that gives null, the option check below
        // reports the failure.
        register(activity, Option.getOption(assetName), callbacks);
    }

    @Override
    public void register(Activity activity, Option option) {
        register(activity, option, null);
    }

    @Override
    public void register(Activity activity, Option option,
                         OnInitCallbacks callbacks) {
        // 绑定onDestroy函数
        if (activity == null) {
            // The activity is checked before the option, and each failure is logged and sent to
            // the callback at once, on the caller's thread.
            LogHelper.d("请检查SDK初始化参数activity == null");
            if (callbacks != null) {
                callbacks.onInitFailure("请检查SDK初始化参数activity == null");
            }
        } else if (option == null) {
            LogHelper.d("请检查SDK初始化参数option == null");
            if (callbacks != null) {
                callbacks.onInitFailure("请检查SDK初始化参数option == null");
            }
        } else {
            // Stored before initialization so that showMenu, recharge and the other getActivity
            // callers work from now on.
            this.activity.set(activity);
            // 注册全局上下文
            ApplicationWrapper.register(activity);

            initSdkOptions(activity, option, callbacks);

            // The destroy hook tears things down only after a completed registration, and clearing
            // the flag keeps a second destroy from repeating it. logout runs before
            // CoreDispatcher.onDestroy because logout still notifies listeners through the
            // dispatcher.
            new ActivityLifecycleCompat(activity) {
                @Override
                protected void onDestroy(Activity activity) {
                    LogHelper.d("销毁SDK所有引用!");
                    if (isRegisterCompleted) {
                        logout();
                        showMenu(false);
                        isRegisterCompleted = false;
                        // 释放一切引用
                        CoreDispatcher.with().onDestroy();
                        if (iUserApiProvider != null) {
                            iUserApiProvider.onDestroy();
                        }
                    }
                }
            };
        }
    }

    private Activity getActivity() {
        return activity.get();
    }

    private void initSdkOptions(final Activity activity, final Option option,
                                final OnInitCallbacks callbacks) {
        // The float window and providers are created at once, before the option save finishes, so
        // they exist even if the save later fails; only isRegisterCompleted waits for success.
        Log.d("XTSDK-v2.1.5", "========== 开始初始化SDK ===========");
        // 初始化调试模式
        isDebug = option.isDebug();

        // 初始化悬浮窗
        iFloatWindowProvider = createFloatWindow(activity).create();
        PreferencesHelper.getDefault().put("xian_tu_float_window_action", true);

        // 用户相关功能提供者
        iUserApiProvider = new UserApiProvider(activity);
        // 通知API功能提供者
        iNoticeApiProvider = new NoticeApiProvider();
        // 上报任务功能提供者
        iReportTaskProvider = new ReportTaskProvider(activity);

        // 保存SDK配置
        OptionManager.with().save(Option.checkOptionParams(option),
                new Option.OnOptionSaveCallback() {
                    @Override
                    public void onSuccess(Option option) {
                        // Set only here, so the destroy hook does nothing if the option save
                        // failed or has not finished.
                        isRegisterCompleted = true;
                        Log.d("XTSDK-v2.1.5", "========== SDK初始化完成 ==========");
                        // Once the option is logged, the host URLs are set from its IP address
                        // before the update check is requested.
                        LogHelper.d("SDK初始化参数：" + option.toString());

                        // 初始化链接地址
                        HostConstants.initUrl(option.getIpAddress());

                        // 检查版本更新信息
                        ClientRequest.with().getUpdateResult(activity);

                        // 发送结果到回调函数
                        TaskControllerImpl.with().post(new Runnable() {
                            @Override
                            public void run() {
                                // The result is handed on through TaskControllerImpl.post, not
                                // called directly from the save callback, and a null callbacks
                                // makes the posted task do nothing.
                                if (callbacks != null) {
                                    callbacks.onInitSuccess();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String msg) {
                        // 发送结果到回调函数
                        TaskControllerImpl.with().post(new Runnable() {
                            @Override
                            public void run() {
                                // msg is final so the posted task can capture it; the failure
                                // takes the same posting route as success.
                                if (callbacks != null) {
                                    callbacks.onInitFailure(msg);
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
        if (activity == null) {
            // With a null activity the result is dropped after logging; otherwise every result
            // goes to the picture selector.
            LogHelper.d("onActivityResult函数所需上下文为空!");
        } else {
            // 处理结果
            iPictureSelectorProvider.setOnActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 创建一个悬浮窗口
     */
    private IFloatWindowProvider createFloatWindow(Context context) {
        // The clickable FloatingView is the window's content; create() on the built window gives
        // the provider kept in iFloatWindowProvider.
        return new FloatWindow.Builder(context)
                .setContentView(createFloatWindowView(context))
                .setSidePattern(FloatWindow.SIDE_NEAREST)
                .setGravity(Gravity.START | Gravity.TOP)
                .setAlpha(1, 0.5f)
                .build();
    }

    /**
     * 创建悬浮窗内部显示图片
     */
    private FloatingView createFloatWindowView(Context context) {
        FloatingView floatingView = new FloatingView(context);
        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the floating ball opens the menu, which shows the auth dialog instead
                // when no auth token is held.
                showMenu(true);
            }
        });
        return floatingView;
    }

    @Override
    public void showFloatWindow(boolean isShowing) {
        if (iFloatWindowProvider == null) {
            // Called before register, this only logs and leaves nothing to show or hide.
            LogHelper.d("SDK初始化未完成!");
        } else {
            LogHelper.d((isShowing ? "显示" : "隐藏") + "SDK悬浮球");
            iFloatWindowProvider.setVisible(isShowing);
        }
    }

    @Override
    public boolean isShowingFloatWindow() {
        if (iFloatWindowProvider == null) {
            LogHelper.d("SDK初始化未完成!");
            // Before register this reports false and does not fail.
            return false;
        }
        return iFloatWindowProvider.isShowing();
    }

    @Override
    public void showMenu(boolean isOpen) {
        if (getActivity() == null) {
            LogHelper.d("showMenu函数所需上下文为空!");
        } else {
            LogHelper.d((isOpen ? "展开" : "关闭") + "SDK菜单");
            // Opening without an auth token shows the login dialog instead of the menu, but only
            // if the user provider exists; if it is null the menu opens anyway. Closing always
            // takes the fragment branch.
            if (isOpen && !AccountManager.with().isAuthToken() && iUserApiProvider != null) {
                iUserApiProvider.showAuthDialog();
            } else {
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                Fragment fragment = fragmentManager
                        .findFragmentByTag("xian_tu_menu_content");
                try {
                    if (isOpen) {
                        // A visible menu with the same tag is removed before a new one is shown
                        // under that tag; a menu that exists but is not visible is left in place.
                        if (fragment != null && fragment.isVisible()) {
                            fragmentManager
                                    .beginTransaction()
                                    .remove(fragment)
                                    .commitAllowingStateLoss();
                        }
                        new MenuFragment().showDialog(fragmentManager, "xian_tu_menu_content");
                    } else if (fragment != null && fragment.isVisible() && fragment instanceof MenuFragment) {
                        ((MenuFragment) fragment).dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    // Any exception from the fragment work is logged with the direction and
                    // swallowed, so the caller never sees it.
                    Log.e(this.getClass().getSimpleName(), (isOpen ? "show" : "dismiss") + " menu failure!");
                }
            }
        }
    }

    @Override
    public void showPrivacyAgreementDialog(Activity activity, final OnAuthorizeCallbacks callbacks) {
        if (activity == null) {
            LogHelper.d("showPrivacyAgreementDialog需要的上下文为空!");
        } else {
            // 检测权限与协议
            boolean hasPermissions = PermissionHelper.hasPermissions(activity, Constant.PERMISSION);
            // The dialog is skipped only when all three hold: permissions are granted, the confirm
            // flag has been stored, and the cached version equals the current one, which is also
            // the default when nothing is stored. After a confirm, a later call with permissions
            // granted goes straight to onGranted. A stored version that differs brings the dialog
            // back.
            boolean isShowPermissionDialog = PreferencesHelper
                    .getDefault().getBoolean("show_permissions_dialog");
            String lastCacheSdkVersion = PreferencesHelper.getDefault()
                    .getString("sdk_last_cache_version", "2.1.5");
            LogHelper.d("检测权限与协议协议是否授权:" + hasPermissions);
            if (hasPermissions
                    && isShowPermissionDialog
                    && lastCacheSdkVersion
                    .equals("2.1.5")) {
                PreferencesHelper.getDefault().put(
                        "sdk_last_cache_version", "2.1.5");
                LogHelper.d("已授权，并同意隐私协议!");
                if (callbacks != null) {
                    callbacks.onGranted();
                }
            } else {
                LogHelper.d("弹出权限与协议协议弹框");
                PermissionsPromptDialog permissionsPromptDialog = new PermissionsPromptDialog();
                permissionsPromptDialog.showDialog(activity.getFragmentManager());
                permissionsPromptDialog
                        .setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirm writes both keys that the check above reads; cancel
                                // writes nothing, so the dialog appears again on the next call.
                                PreferencesHelper.getDefault().put(
                                        "sdk_last_cache_version", "2.1.5");
                                PreferencesHelper.getDefault().put(
                                        "show_permissions_dialog", true);
                                LogHelper.d("授权完成，并同意隐私协议!");
                                if (callbacks != null) {
                                    callbacks.onGranted();
                                }
                            }
                        });
                permissionsPromptDialog
                        .setOnCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (callbacks != null) {
                                    callbacks.onDenied();
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void login(OnAuthCallbacks callbacks) {
        // Before register the callbacks are never called; the attempt is only logged.
        if (iUserApiProvider == null) {
            LogHelper.d("SDK初始化未完成!");
        } else {
            iUserApiProvider.login(callbacks);
        }
    }

    @Override
    public void logout() {
        // Logout first closes the menu and hides the ball, then reports offline, then notifies
        // listeners and the user provider with the token read beforehand.
        LogHelper.d("执行注销操作");
        // 隐藏菜单
        showMenu(false);
        // 隐藏悬浮球
        showFloatWindow(false);
        // 发送关闭信息
        if (iReportTaskProvider != null) {
            iReportTaskProvider.send(ReportTaskService.PLAYER_OFFLINE);
        }
        // 防止Token被清掉
        String token = AccountManager.with().getToken();
        // Listeners are notified with 1 and the saved token before the user provider runs its own
        // logout.
        CoreDispatcher.with().notifyOnLogoutCallbacks(1, token);
        if (iUserApiProvider != null) {
            iUserApiProvider.logout(token);
        }
    }

    @Override
    public void setOnLogoutCallbacks(OnLogoutCallbacks callbacks) {
        // The logout, account switch, anti-addiction, real-name and exit setters all just register
        // the listener with the shared dispatcher.
        CoreDispatcher.with().register(callbacks);
    }

    @Override
    public void setAfterSwitchAccountAutoLogin(boolean enable) {
        // Only forwarded; the dispatcher keeps this setting.
        CoreDispatcher.with().setAfterSwitchAccountAutoLogin(enable);
    }

    @Override
    public void startAutoLogin() {
        // The same auth dialog that showMenu uses when no auth token is held.
        if (iUserApiProvider == null) {
            LogHelper.d("SDK初始化未完成!");
        } else {
            iUserApiProvider.showAuthDialog();
        }
    }

    @Override
    public void setUserPlayerCharacters(RoleBody roleBody, OnUserPlayerCharactersCallbacks callbacks) {
        if (iUserApiProvider == null) {
            LogHelper.d("SDK初始化未完成!");
        } else {
            iUserApiProvider.setUserPlayerCharacters(roleBody, callbacks);
        }
    }

    @Override
    public void setOnSecondAccountSwitchCallbacks(OnSecondAccountSwitchCallbacks callbacks) {
        CoreDispatcher.with().register(callbacks);
    }

    @Override
    public void setOnAntiAddictionCallbacks(OnAntiAddictionCallbacks callbacks) {
        CoreDispatcher.with().register(callbacks);
    }

    @Override
    public void setOnRealNameAuthCallbacks(OnRealNameAuthCallbacks callbacks) {
        CoreDispatcher.with().register(callbacks);
    }

    @Override
    public void recharge(OrderBody orderBody, OnRechargeResultCallbacks callback) {
        // Recharge needs an auth token, a secondary account and a non-empty play token. If any is
        // missing, a toast is shown and the callback is never called.
        SecondaryAccountLoginResult secondaryAccount = AccountManager.with().getSecondaryAccount();
        if (!AccountManager.with().isAuthToken() || secondaryAccount == null ||
                TextHelper.isEmpty(secondaryAccount.getUserPlayToken())) {
            ToastHelper.show("请先登录");
        } else {
            // The order goes to the fragment as arguments, and the callback is attached before the
            // dialog is shown.
            Bundle bundle = RechargeFragment.toBundle(orderBody);
            String tag = RechargeFragment.class.getSimpleName();
            RechargeFragment fragment = new RechargeFragment();
            fragment.setOnRechargeResultCallbacks(callback);
            fragment.showDialog(getActivity().getFragmentManager(), tag, bundle);
        }
    }

    @Override
    public void showPicture(OnPictureSelectedCallbacks onPictureSelectedCallbacks) {
        // The stored activity is passed as it is, so before register it is null.
        iPictureSelectorProvider.show(getActivity(), onPictureSelectedCallbacks);
    }

    @Override
    public void showExitGameAlertDialog() {
        // With no stored activity this returns quietly and shows no dialog.
        if (getActivity() == null) {
            return;
        }

        FragmentManager fragmentManager = getActivity().getFragmentManager();
        MsgAlertDialog.Builder builder = new MsgAlertDialog.Builder();
        builder.setTitle("退出游戏")
                .setMessage("是否退出游戏")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Confirming only notifies the exit listeners; ending the app is left to
                        // them, for example by calling exit().
                        CoreDispatcher.with().notifyOnExitGameCallbacks();
                    }
                })
                .show(fragmentManager);
    }

    @Override
    public void setOnExitGameCallbacks(OnExitGameCallbacks callback) {
        CoreDispatcher.with().register(callback);
    }

    @Override
    public void exit() {
        // Exit is done by ApplicationWrapper with the stored activity.
        ApplicationWrapper.exit(getActivity());
    }

    @Override
    public void onStartTask() {
        // 发送请求开始任务
        if (iReportTaskProvider != null) {
            // Each provider is checked for null, so before register the online report and notice
            // fetch are skipped, and showFloatWindow only logs.
            iReportTaskProvider.send(ReportTaskService.PLAYER_ONLINE);
        }
        // 获取通知消息内容
        if (iNoticeApiProvider != null) {
            iNoticeApiProvider.getNoticeContent(getActivity());
        }
        // 展示悬浮球
        showFloatWindow(true);
    }
}
