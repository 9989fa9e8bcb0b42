/*
 * A process-wide singleton that passes SDK events to registered listeners and runs the post-login
 * real-name and anti-addiction flow. Each listener type has its own copy-on-write set. Nulls and
 * duplicates are therefore ignored, and a set may change while a notification loop is running
 * without affecting that loop. Login success and a successful account switch both fire onStartTask
 * on every core listener. Logout clears the secondary account and stops anti-addiction. Both
 * providers are created lazily and dropped on logout or onDestroy, and a delayed start checks that
 * its provider is still the current one.
 */
package com.ixtalor.sdk.open.api.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.open.api.OnAntiAddictionCallbacks;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;
import com.ixtalor.sdk.open.api.OnLogoutCallbacks;
import com.ixtalor.sdk.open.api.OnRealNameAuthCallbacks;
import com.ixtalor.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.ui.addiction.AntiAddictionProvider;
import com.ixtalor.sdk.ui.addiction.IAntiAddictionProvider;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SdkConfiguration;
import com.ixtalor.sdk.ui.realname.IRealNameAuthProvider;
import com.ixtalor.sdk.ui.realname.OnRealNameAuthResultCallback;
import com.ixtalor.sdk.ui.realname.RealNameAuthProvider;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * SDK 事件分发器：每种回调可注册多个，通知时逐个调用
 */
public class CoreDispatcher {

    private static final CoreDispatcher INSTANCE = new CoreDispatcher();

    /**
     * Unlike the other sets, this one is not cleared by onDestroy.
     */
    private final Set<OnCoreCallbacks> coreCallbacks = new CopyOnWriteArraySet<>();
    private final Set<OnAuthCallbacks> authCallbacks = new CopyOnWriteArraySet<>();
    private final Set<OnLogoutCallbacks> logoutCallbacks = new CopyOnWriteArraySet<>();
    private final Set<OnSecondAccountSwitchCallbacks> switchCallbacks = new CopyOnWriteArraySet<>();
    private final Set<OnAntiAddictionCallbacks> antiAddictionCallbacks = new CopyOnWriteArraySet<>();
    private final Set<OnRealNameAuthCallbacks> realNameCallbacks = new CopyOnWriteArraySet<>();
    private final Set<OnExitGameCallbacks> exitGameCallbacks = new CopyOnWriteArraySet<>();

    // 登录后的实名与防沉迷，登录时创建，注销时销毁
    private IRealNameAuthProvider realNameAuthProvider;
    /**
     * volatile so that the delayed runnable on the main thread sees a null written by a logout on
     * another thread.
     */
    private volatile IAntiAddictionProvider antiAddictionProvider;
    /**
     * Only stored and returned here; nothing in this class reads it itself.
     */
    private volatile boolean afterSwitchAccountAutoLogin;

    private CoreDispatcher() {
    }

    public static CoreDispatcher with() {
        return INSTANCE;
    }

    public void register(OnCoreCallbacks callbacks) {
        add(coreCallbacks, callbacks);
    }

    public void register(OnAuthCallbacks callbacks) {
        add(authCallbacks, callbacks);
    }

    public void register(OnLogoutCallbacks callbacks) {
        add(logoutCallbacks, callbacks);
    }

    public void register(OnSecondAccountSwitchCallbacks callbacks) {
        add(switchCallbacks, callbacks);
    }

    public void register(OnAntiAddictionCallbacks callbacks) {
        add(antiAddictionCallbacks, callbacks);
    }

    public void register(OnRealNameAuthCallbacks callbacks) {
        add(realNameCallbacks, callbacks);
    }

    public void register(OnExitGameCallbacks callbacks) {
        add(exitGameCallbacks, callbacks);
    }

    /**
     * Null registrations are dropped. Adding the same instance twice leaves a single entry, so it
     * is notified only once.
     */
    private static <T> void add(Set<T> set, T callbacks) {
        if (callbacks != null) {
            set.add(callbacks);
        }
    }

    public void notifyLoginSuccess(AuthResult result) {
        for (OnAuthCallbacks c : authCallbacks) {
            c.onLoginSuccess(result);
        }
        // Game tasks start only after every login listener has returned.
        startTask();
    }

    public void notifyLoginFailure(String msg) {
        for (OnAuthCallbacks c : authCallbacks) {
            c.onLoginFailure(msg);
        }
    }

    public void notifyDeclinePrivacyAgreement() {
        for (OnAuthCallbacks c : authCallbacks) {
            c.onDeclinePrivacyAgreement();
        }
    }

    public void notifyOnSecondAccountSwitchCallbacks(AuthResult result) {
        for (OnSecondAccountSwitchCallbacks c : switchCallbacks) {
            c.onCallback(result);
        }
        // 切换成功(code 2)后重新开始游戏任务，切换时隐藏的悬浮球由此再显示
        if (result != null && result.getCode() == 2) {
            startTask();
        }
    }

    private void startTask() {
        for (OnCoreCallbacks c : coreCallbacks) {
            c.onStartTask();
        }
    }

    /**
     * 注销：先通知监听者，再清掉小号会话并停止防沉迷轮询。
     * 主账号(含 token)保留，下次启动仍可自动登录；activity 销毁时也会走注销。
     */
    public void notifyOnLogoutCallbacks(int resultCode, String token) {
        LogHelper.d("注销通知：" + resultCode);
        for (OnLogoutCallbacks c : logoutCallbacks) {
            c.onCallback(resultCode);
        }
        // Runs after every logout listener has returned, so the listeners run while the secondary
        // account is still stored.
        AccountManager.with().clearSecondaryAccount();
        stopAntiAddiction();
    }

    public void notifyOnExitGameCallbacks() {
        for (OnExitGameCallbacks c : exitGameCallbacks) {
            c.onCallback();
        }
    }

    public void notifyOnlineTimeState(int code) {
        for (OnAntiAddictionCallbacks c : antiAddictionCallbacks) {
            c.onCallback(code);
        }
    }

    public void setRealNameAuthResult(AuthResult result) {
        for (OnRealNameAuthCallbacks c : realNameCallbacks) {
            c.onCallback(result);
        }
    }

    /**
     * 登录成功后按配置检查实名：id_card_status 为 0 不要求实名；1 要求实名但可游客试玩；其它值强制实名。
     * 未实名时弹实名提示，实名完成或以游客进入后开始防沉迷轮询；已实名或不要求时直接开始轮询。
     */
    public void checkRealNameAuthStatus(final Activity activity, final AuthResult result,
                                        SdkConfiguration configuration) {
        // A null configuration counts as status 0, meaning no real-name check. Status 1 for an
        // unverified player opens the prompt with the visitor option. Status 2 opens it without
        // that option.
        final int status = configuration == null ? 0 : configuration.getIdCardStatus();
        if (status == 0 || AccountManager.with().isRealNameAuth()) {
            // The identity flag passed on is whether the player is already verified, so a status-0
            // player who is not verified is timed as unverified.
            startAntiAddiction(AccountManager.with().isRealNameAuth());
            return;
        }
        // 先绑定防沉迷服务，玩家做出选择时服务已连接
        getAntiAddictionProvider();
        IRealNameAuthProvider provider = getRealNameAuthProvider();
        provider.setOnRealNameAuthResultCallback(new OnRealNameAuthResultCallback() {
            @Override
            public void onRealNameAuthCompleted(int authState, String pi, String realName, String idCard) {
                // The AuthResult passed in is changed in place, so any other holder of the same
                // object also sees code 1 and the identity fields.
                result.setCode(1);
                result.setRealName(realName);
                result.setIdCard(idCard);
                setRealNameAuthResult(result);
                startAntiAddiction(true);
            }

            @Override
            public void showAntiAddictionAlertDialog() {
                // The second argument is whether an ID number is stored; the third is always true
                // on this path.
                getAntiAddictionProvider().showAntiAddictionAlertDialog(ApplicationWrapper.context(),
                        !AccountManager.with().getIdCard().isEmpty(), true);
            }

            @Override
            public void onRealNameAuthCancel(boolean type, boolean isVisitors, boolean isOnlineTimeOut) {
                // 以游客身份继续：实名结果为失败，按未实名玩家计时
                setRealNameAuthResult(AuthResult.buildRealNameAuthResult(-1));
                getAntiAddictionProvider().setVisitors(true);
                startAntiAddiction(false);
            }
        });
        // Visitor mode is allowed only for status 1, and the online-timeout flag is off for this
        // first prompt.
        provider.setVisitors(status == 1).setOnlineTimeOut(false).showRealNameAuthAlertDialog(activity);
    }

    /**
     * 防沉迷弹框里的"实名认证"：openEditor 为 false 时原弹框已关闭，重新弹实名提示；为 true 时在该弹框上直接打开编辑框
     */
    public void showRealNameAlertDialog(Activity activity, boolean visitors, boolean onlineTimeOut, boolean openEditor) {
        // Reuses the provider created for the login prompt if it still exists; otherwise a new one
        // is created.
        IRealNameAuthProvider provider = getRealNameAuthProvider();
        provider.setVisitors(visitors).setOnlineTimeOut(onlineTimeOut);
        if (openEditor) {
            provider.showRealNameAuthDialog(activity, true);
        } else {
            provider.showRealNameAuthAlertDialog(activity);
        }
    }

    public void setAfterSwitchAccountAutoLogin(boolean enable) {
        afterSwitchAccountAutoLogin = enable;
    }

    public boolean isAfterSwitchAccountAutoLogin() {
        return afterSwitchAccountAutoLogin;
    }

    /**
     * 释放一切引用，XTSDKApi 自身的注册(构造时只注册一次)保留
     */
    public void onDestroy() {
        // Listeners are cleared first, then anti-addiction is stopped. The real-name provider is
        // then dropped, so the next check creates a new one.
        authCallbacks.clear();
        logoutCallbacks.clear();
        switchCallbacks.clear();
        antiAddictionCallbacks.clear();
        realNameCallbacks.clear();
        exitGameCallbacks.clear();
        stopAntiAddiction();
        realNameAuthProvider = null;
    }

    /**
     * Synchronized lazy creation, so two threads calling this at the same time cannot each create
     * a provider.
     */
    private synchronized IRealNameAuthProvider getRealNameAuthProvider() {
        if (realNameAuthProvider == null) {
            realNameAuthProvider = new RealNameAuthProvider();
        }
        return realNameAuthProvider;
    }

    private synchronized IAntiAddictionProvider getAntiAddictionProvider() {
        if (antiAddictionProvider == null) {
            antiAddictionProvider = new AntiAddictionProvider();
        }
        return antiAddictionProvider;
    }

    /**
     * 防沉迷服务在 provider 创建时绑定，连接之前的 startTask 会被丢弃，所以稍后在主线程开始；其间注销则不再开始
     */
    private void startAntiAddiction(final boolean identity) {
        final IAntiAddictionProvider provider = getAntiAddictionProvider();
        // Always runs on the main looper after 1000 ms, whichever thread calls this method.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Compares by identity. If the provider was stopped or replaced within that
                // second, the old provider is not started. For example, a start at 0 ms followed
                // by a logout at 500 ms finds the field null and skips the start.
                if (provider == antiAddictionProvider) {
                    provider.startTask(identity);
                }
            }
        }, 1000);
    }

    private synchronized void stopAntiAddiction() {
        if (antiAddictionProvider != null) {
            // The provider is shut down before the field is cleared, under the same lock as lazy
            // creation.
            antiAddictionProvider.onDestroy();
            antiAddictionProvider = null;
        }
    }
}
