/*
 * Runs real-name verification through three screens: a prompt alert, the editor dialog and a
 * failure alert. Buttons on each alert lead back into the editor, and a failed edit leads to the
 * failure alert. isVisitors picks the texts and decides whether continuing as a visitor is
 * offered. isOnlineTimeOut is only passed through to the cancel callback. Both flags are read when
 * an alert is built and again when its buttons are pressed. The setters return this so they can be
 * chained before a show call.
 */
package com.ixtalor.sdk.ui.realname;

import android.app.Activity;
import android.content.Context;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.addiction.AntiAddictionAlertDialog;

public class RealNameAuthProvider implements IRealNameAuthProvider {

    /**
     * When true, the alerts offer a visitor option and use the visitor wording.
     */
    private boolean isVisitors;
    private boolean isOnlineTimeOut;

    private OnRealNameAuthResultCallback onRealNameAuthCallback;

    public RealNameAuthProvider() {
    }

    @Override
    public IRealNameAuthProvider setVisitors(boolean visitors) {
        isVisitors = visitors;
        return this;
    }

    @Override
    public IRealNameAuthProvider setOnlineTimeOut(boolean onlineTimeOut) {
        isOnlineTimeOut = onlineTimeOut;
        return this;
    }

    @Override
    public void setOnRealNameAuthResultCallback(OnRealNameAuthResultCallback callback) {
        onRealNameAuthCallback = callback;
    }

    @Override
    public void showRealNameAuthAlertDialog(Context context) {
        LogHelper.d("弹出实名认证警告弹框");
        // The prompt text comes from one of two string resources chosen by isVisitors.
        String content = ResHelper.getString(context,isVisitors ? "xt_string_auth_hint_info" : "xt_string_mandatory_auth");
        new AntiAddictionAlertDialog.Builder()
                .setTitle("实名认证")
                .setContent(content)
                .setCancelButtonEnable(isVisitors)
                .setCancelButton("游客", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity result) {
                        LogHelper.d("实名认证警告弹框——>以游客身份进入");
                        result.finish();
                        if(onRealNameAuthCallback != null) {
                            onRealNameAuthCallback.onRealNameAuthCancel(true, isVisitors, isOnlineTimeOut);
                        }
                    }
                })
                .setConfirmButtonEnable(true)
                .setConfirmButton("实名认证", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity result) {
                        LogHelper.d("实名认证警告弹框——>开始认证");
                        // Passes true, so the activity is finished once verification completes.
                        showRealNameAuthDialog(result,true);
                    }
                }).show();
    }

    @Override
    public void showRealNameAuthDialog(final Activity activity, final boolean isFinishCurrentActivity) {
        LogHelper.d("弹出实名认证信息编辑弹框");
        String tag = RealNameAddictionEditorDialog.class.getSimpleName();
        final RealNameAddictionEditorDialog dialog  = new RealNameAddictionEditorDialog();
        // The result callback is attached straight after showing. The editor null-checks it, so
        // any event before this assignment would be dropped.
        dialog.showDialog(activity.getFragmentManager(),tag);
        dialog.setOnRealNameAuthResultCallback(new RealNameAddictionEditorDialog.OnRealNameAuthResultCallback() {
            @Override
            public void onAuthSuccess(int realState, String pi, String realName, String idCard) {
                LogHelper.d("实名认证编辑弹框——>认证完成");
                dialog.dismissAllowingStateLoss();
                // Both calls in this class pass true, so a successful verification finishes the
                // activity that opened the editor.
                if(isFinishCurrentActivity) {
                    activity.finish();
                }
                if(onRealNameAuthCallback != null) {
                    onRealNameAuthCallback.onRealNameAuthCompleted(realState,pi,realName,idCard);
                }
            }

            @Override
            public void showAntiAddictionAlertDialog() {
                LogHelper.d("实名认证编辑弹框——>玩家不满足条件，弹出防沉迷弹框");
                if (onRealNameAuthCallback != null) {
                    onRealNameAuthCallback.showAntiAddictionAlertDialog();
                }
            }

            @Override
            public void onAuthFailure() {
                LogHelper.d("实名认证编辑弹框——>认证失败");
                // The failure alert opens on the same activity; the editor has already dismissed
                // itself by the time this runs.
                showRealNameAuthFailureDialog(activity);
            }
        });
    }

    @Override
    public void showRealNameAuthFailureDialog(Context context) {
        LogHelper.d("弹出防沉迷警告弹框");
        String title;
        if(isVisitors) {
            title = "认证失败,未实名玩家可选择游客模式进行试玩";
        } else {
            title = "认证失败";
        }
        String content = ResHelper.getString(context,isVisitors ? "xt_string_auth_failure_content" : "xt_string_auth_failure_content_1");
        new AntiAddictionAlertDialog.Builder()
                .setTitle(title)
                .setContent(content)
                .setCancelButtonEnable(isVisitors)
                .setCancelButton("返回", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity result) {
                        LogHelper.d("防沉迷警告弹框——>返回实名认证");
                        showRealNameAuthDialog(result,true);
                    }
                }).setConfirmButtonEnable(true)
                .setConfirmButton(isVisitors ? "游客" : "实名认证", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity result) {
                        if(isVisitors) {
                            LogHelper.d("防沉迷警告弹框——>进入游客模式");
                            result.finish();
                            if (onRealNameAuthCallback != null) {
                                // Passes false as the first argument, where the prompt's visitor
                                // button passes true, and passes true for visitors because this
                                // branch is only reached when isVisitors is set.
                                onRealNameAuthCallback.onRealNameAuthCancel(false,true,isOnlineTimeOut);
                            }
                        } else {
                            LogHelper.d("防沉迷警告弹框——>实名认证");
                            showRealNameAuthDialog(result,true);
                        }
                    }
                }).show();
    }
}
