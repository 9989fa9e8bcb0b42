/*
 * Runs the anti-addiction check by binding AntiAddictionTaskService through one cached
 * AntiAddictionTaskConnection and choosing which alert to show. The constructor binds the service
 * and installs a worker callback that forwards online-time codes to CoreDispatcher and opens the
 * alert when the service reports a limit. startTask passes through the connection to the service.
 * The three show methods build AntiAddictionAlertDialog variants whose callables log out, finish
 * the alert or open the real-name dialog. The visitors, onlineTimeOut and timeOutType flags those
 * callables set are read by showNonRealNamePlayerTimeOutOnlineDialog.
 */
package com.ixtalor.sdk.ui.addiction;

import android.app.Activity;
import android.content.Context;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.ServiceHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 防沉迷提供者
 */
public class AntiAddictionProvider implements IAntiAddictionProvider {

    /**
     * Holds the same connection object as taskConnection; it is stored when the constructor binds,
     * and finishTask unbinds through it.
     */
    private final AtomicReference<AntiAddictionTaskConnection> aaServiceConnectionRegister;
    private AntiAddictionTaskConnection taskConnection;
    private boolean visitors;
    private boolean onlineTimeOut;
    private boolean timeOutType;

    public AntiAddictionProvider() {
        this.aaServiceConnectionRegister = new AtomicReference<>(null);
        Context context = ApplicationWrapper.context();
        // getAntiAddictionService creates and caches the connection, so this is the same instance
        // that startTask and onDestroy use later.
        AntiAddictionTaskConnection aaServiceConnection = getAntiAddictionService();
        aaServiceConnectionRegister.set(aaServiceConnection);
        ServiceHelper.bindService(AntiAddictionTaskService.class, aaServiceConnection, Context.BIND_AUTO_CREATE);
        // The connection passes this callback on to the service in onServiceConnected.
        aaServiceConnection.setTaskServiceCallback(new OnAntiAddictionWorkerCallback() {
            @Override
            public void onlineTimeState(int code) {
                CoreDispatcher.with().notifyOnlineTimeState(code);
            }

            @Override
            public void onAntiAddiction(boolean identity) {
                LogHelper.e("弹出防沉迷警告弹框");
                // The application context captured above is used here, and this path always passes
                // false for the type argument.
                showAntiAddictionAlertDialog(context, identity, false);
            }
        });
    }

    @Override
    public IAntiAddictionProvider setVisitors(boolean visitors) {
        this.visitors = visitors;
        return this;
    }

    @Override
    public IAntiAddictionProvider setOnlineTimeOut(boolean onlineTimeOut) {
        this.onlineTimeOut = onlineTimeOut;
        return this;
    }

    @Override
    public IAntiAddictionProvider setTimeOutType(boolean timeOutType) {
        this.timeOutType = timeOutType;
        return this;
    }

    @Override
    public void startTask(boolean identity) {
        // Defaults to a delayed start, so the first poll waits for the service's random delay.
        startTask(identity, true);
    }

    @Override
    public void startTask(boolean identity, boolean isDelay) {
        // The connection ignores this until the service is bound, so a call made before
        // onServiceConnected starts nothing.
        getAntiAddictionService().startTask(identity, isDelay);
    }

    private AntiAddictionTaskConnection getAntiAddictionService() {
        if(taskConnection == null) {
            taskConnection = new AntiAddictionTaskConnection();
        }
        return taskConnection;
    }

    @Override
    public void finishTask(Context context) {
        // 关闭防沉迷服务
        if(aaServiceConnectionRegister.get() != null && context != null){
            ServiceHelper.unbindService(aaServiceConnectionRegister.get());
        }
    }

    /**
     * 显示防沉迷弹框
     * @param context 上下文
     * @param identity 是否实名认证，为true时弹框禁止取消按钮
     * @param type 弹框类型，当前未使用
     */
    @Override
    public void showAntiAddictionAlertDialog(Context context, boolean identity, boolean type) {
        LogHelper.d("防沉迷警告弹框，玩家在线时长触发防沉迷限制");
        // identity chooses everything here. True gives the description as HTML, no cancel button
        // and a close label; false gives the time-out text as plain text, with the real-name
        // cancel button shown.
        String content = ResHelper.getString(context, identity ?
                "xt_string_anti_addiction_description" : "xt_string_online_time_out");
        new AntiAddictionAlertDialog.Builder()
                .setTitle(identity ? "防沉迷保护提示" : "操作提示")
                .setContent(content, identity)
                .setCancelButtonEnable(!identity)
                .setCancelButton("实名认证", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity result) {
                        // 关闭弹框并打开实名认证
                        result.finish();
                        // These flags, set before the real-name dialog opens, are the values a
                        // later showNonRealNamePlayerTimeOutOnlineDialog reads.
                        setVisitors(true);
                        setOnlineTimeOut(false);
                        setTimeOutType(false);
                        CoreDispatcher.with().showRealNameAlertDialog(result, true, false, false);
                    }
                })
                .setConfirmButtonEnable(true)
                .setConfirmButton(identity ? "关闭" : "我知道了", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity result) {
                        // Logout runs before the alert activity is finished.
                        XTSDKApi.with().logout();
                        result.finish();
                    }
                })
                .show();
    }

    /**
     * 游客在线时长超时后防沉迷警告弹框
     *
     * @param context 当前上下文
     */
    @Override
    public void showNonRealNamePlayerTimeOutOnlineDialog(Context context) {
        LogHelper.d("已实名玩家在线超时，触发防沉迷警告，弹出防沉迷警告弹框");
        new AntiAddictionAlertDialog.Builder()
                .setTitle("防沉迷保护提示")
                .setContent(ResHelper.getString(context, timeOutType ?
                        "xt_string_online_time_out" : "xt_string_anti_addiction_text"))
                .setCancelButtonEnable(false)
                .setConfirmButtonEnable(true)
                .setConfirmButton(timeOutType ? "实名认证" : "关闭", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity result) {
                        if (timeOutType) {
                            // In this branch the alert is not finished; the real-name dialog opens
                            // with the current visitors and onlineTimeOut values.
                            setTimeOutType(true);
                            CoreDispatcher.with().showRealNameAlertDialog(result, visitors, onlineTimeOut, true);
                        } else {
                            XTSDKApi.with().logout();
                            result.finish();
                        }
                    }
                }).show();
    }

    @Override
    public void showRealNamePlayerOnlineTimeOutDialog(Context context) {
        LogHelper.d("已实名玩家在线超时，触发防沉迷警告，弹出防沉迷警告弹框");
        new AntiAddictionAlertDialog.Builder()
                .setTitle("防沉迷保护提示")
                .setContent(ResHelper.getString(context, "xt_string_anti_addiction_description"), true)
                .setShowTips(true)
                .setCancelButtonEnable(false)
                .setConfirmButtonEnable(true)
                .setConfirmButton("关闭", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity result) {
                        // 点击关闭按钮后退出登录并关闭弹框
                        LogHelper.d("已实名玩家在线超时，触发防沉迷警告，点击关闭按钮");
                        XTSDKApi.with().logout();
                        result.finish();
                    }
                }).show();
    }

    /**
     * 销毁服务
     */
    @Override
    public void onDestroy() {
        // getAntiAddictionService never returns null, since it creates a connection when none
        // exists, so whether this unbinds depends only on whether the service is running.
        if(getAntiAddictionService() != null && ServiceHelper.isServiceRunning(AntiAddictionTaskService.class)) {
            ServiceHelper.unbindService(getAntiAddictionService());
        }
    }
}
