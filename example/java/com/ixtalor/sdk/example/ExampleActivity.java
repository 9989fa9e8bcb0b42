/*
 * Builds its whole screen in code: a log TextView on top, then one button for each SDK call. Each
 * button goes through addButton to a Runnable that calls XTSDKApi.with() and reports the outcome
 * through log. register runs once at the end of onCreate and can be run again from its button. It
 * passes the initialization callback, then sets the listeners for logout, account switch,
 * real-name result, anti-addiction state and exit. onActivityResult hands every result to the SDK
 * after the framework call.
 */
package com.ixtalor.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.open.XTSDKApi;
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
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.open.data.RoleBody;
import com.ixtalor.sdk.ui.goods.RechargeEditDialog;

import java.io.File;

/**
 * Example game: registers the SDK with its asset "xtsdk_option.json", forwards onActivityResult,
 * and has one button for each public XTSDKApi call. Results are written to the log line on top.
 */
public class ExampleActivity extends Activity {

    /**
     * Single status line: log overwrites it, so only the latest result is visible.
     */
    private TextView logView;
    /**
     * Vertical container inside the ScrollView. It holds logView first, then the buttons in the
     * order addButton is called, which is their order on screen.
     */
    private LinearLayout buttons;
    /**
     * Local copy of the flag last sent to setAfterSwitchAccountAutoLogin. It starts false, so the
     * first tap of the toggle sends true.
     */
    private boolean afterSwitchAutoLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A ScrollView takes a single direct child, so every view goes into the LinearLayout
        // instead.
        ScrollView scrollView = new ScrollView(this);
        buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(buttons);
        logView = new TextView(this);
        logView.setPadding(24, 24, 24, 24);
        // Added before any button, so the log stays at the top of the column.
        buttons.addView(logView);
        setContentView(scrollView);

        // Calls register again, which passes new listener objects to every setter, not only the
        // init callback.
        addButton("register（初始化）", new Runnable() {
            @Override
            public void run() {
                register();
            }
        });
        addButton("getVersion", new Runnable() {
            @Override
            public void run() {
                log("SDK 版本 " + XTSDKApi.with().getVersion());
            }
        });
        addButton("showPrivacyAgreementDialog", new Runnable() {
            @Override
            public void run() {
                XTSDKApi.with().showPrivacyAgreementDialog(ExampleActivity.this, new OnAuthorizeCallbacks() {
                    @Override
                    public void onGranted() {
                        log("已同意隐私协议");
                    }

                    @Override
                    public void onDenied() {
                        log("拒绝了隐私协议");
                    }
                });
            }
        });
        // login reports one of three outcomes; declining the privacy agreement arrives in its own
        // method, not as a failure message.
        addButton("login", new Runnable() {
            @Override
            public void run() {
                XTSDKApi.with().login(new OnAuthCallbacks() {
                    @Override
                    public void onLoginSuccess(AuthResult result) {
                        log("登录成功 " + result);
                    }

                    @Override
                    public void onLoginFailure(String msg) {
                        log("登录失败 " + msg);
                    }

                    @Override
                    public void onDeclinePrivacyAgreement() {
                        log("拒绝了隐私协议，未登录");
                    }
                });
            }
        });
        addButton("startAutoLogin", new Runnable() {
            @Override
            public void run() {
                XTSDKApi.with().startAutoLogin();
            }
        });
        addButton("setAfterSwitchAccountAutoLogin（切换）", new Runnable() {
            @Override
            public void run() {
                // Flip first, then send, so the logged value is the one passed to the SDK.
                afterSwitchAutoLogin = !afterSwitchAutoLogin;
                XTSDKApi.with().setAfterSwitchAccountAutoLogin(afterSwitchAutoLogin);
                log("切换小号后自动登录：" + afterSwitchAutoLogin);
            }
        });
        addButton("showMenu", new Runnable() {
            @Override
            public void run() {
                XTSDKApi.with().showMenu(true);
            }
        });
        addButton("showFloatWindow（切换）", new Runnable() {
            @Override
            public void run() {
                // Reads the current state and passes its negation, so each tap hides a shown float
                // window or shows a hidden one.
                XTSDKApi.with().showFloatWindow(!XTSDKApi.with().isShowingFloatWindow());
            }
        });
        addButton("isShowingFloatWindow", new Runnable() {
            @Override
            public void run() {
                log("悬浮球显示中：" + XTSDKApi.with().isShowingFloatWindow());
            }
        });
        addButton("setUserPlayerCharacters", new Runnable() {
            @Override
            public void run() {
                // Fixed sample role. Every field is passed as a string, including numeric ones
                // such as level, gold and combat.
                RoleBody role = new RoleBody().setServerId("1").setServerName("一区").setRoleId("10001")
                        .setRoleName("勇者").setRoleLevel("10").setRoleVipLevel("1").setRoleGold("100")
                        .setRoleDiamond("10").setRoleProfession("战士").setReincarnationLevel("0")
                        .setCombat("1000").setExtend("");
                XTSDKApi.with().setUserPlayerCharacters(role, new OnUserPlayerCharactersCallbacks() {
                    @Override
                    public void onSuccess() {
                        log("角色上报成功");
                    }

                    @Override
                    public void onFailure(String msg) {
                        log("角色上报失败 " + msg);
                    }
                });
            }
        });
        addButton("recharge", new Runnable() {
            @Override
            public void run() {
                // show may return null; then no pay callback is attached and the tap does nothing
                // more.
                RechargeEditDialog dialog = RechargeEditDialog.show(ExampleActivity.this);
                if (dialog != null) {
                    // recharge runs only when the dialog calls back with an OrderBody. The integer
                    // result code is then logged as is.
                    dialog.setOnPayCallback(new Callback.Callable<OrderBody>() {
                        @Override
                        public void call(OrderBody orderBody) {
                            XTSDKApi.with().recharge(orderBody, new OnRechargeResultCallbacks() {
                                @Override
                                public void onResult(int code) {
                                    log("充值结果 " + code);
                                }
                            });
                        }
                    });
                }
            }
        });
        addButton("showPicture", new Runnable() {
            @Override
            public void run() {
                XTSDKApi.with().showPicture(new OnPictureSelectedCallbacks() {
                    @Override
                    public void onResult(File file) {
                        log("图片 " + file);
                    }
                });
            }
        });
        addButton("showExitGameAlertDialog", new Runnable() {
            @Override
            public void run() {
                XTSDKApi.with().showExitGameAlertDialog();
            }
        });
        addButton("logout", new Runnable() {
            @Override
            public void run() {
                XTSDKApi.with().logout();
            }
        });
        addButton("exit", new Runnable() {
            @Override
            public void run() {
                XTSDKApi.with().exit();
            }
        });
        // Runs on every onCreate, including recreation after a configuration change, because
        // savedInstanceState is not checked.
        register();
    }

    private void register() {
        // Options are read from the asset named here. The outcome arrives in either onInitSuccess
        // or onInitFailure.
        XTSDKApi.with().register(this, "xtsdk_option.json", new OnInitCallbacks() {
            @Override
            public void onInitSuccess() {
                log("初始化成功");
            }

            @Override
            public void onInitFailure(String msg) {
                log("初始化失败 " + msg);
            }
        });
        // Listeners of the game; the SDK keeps them until the activity is destroyed.
        XTSDKApi.with().setOnLogoutCallbacks(new OnLogoutCallbacks() {
            @Override
            public void onCallback(int resultCode) {
                log("已注销 " + resultCode);
            }
        });
        XTSDKApi.with().setOnSecondAccountSwitchCallbacks(new OnSecondAccountSwitchCallbacks() {
            @Override
            public void onCallback(AuthResult result) {
                log("切换小号 " + result);
            }
        });
        XTSDKApi.with().setOnRealNameAuthCallbacks(new OnRealNameAuthCallbacks() {
            @Override
            public void onCallback(AuthResult result) {
                log("实名结果 " + result);
            }
        });
        XTSDKApi.with().setOnAntiAddictionCallbacks(new OnAntiAddictionCallbacks() {
            @Override
            public void onCallback(int code) {
                log("防沉迷状态 " + code);
            }
        });
        // The exit listener ends the game with the same exit call the exit button makes.
        XTSDKApi.with().setOnExitGameCallbacks(new OnExitGameCallbacks() {
            @Override
            public void onCallback() {
                XTSDKApi.with().exit();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super with every request code, because the activity handles none of them
        // itself.
        XTSDKApi.with().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * The label is shown as given: setAllCaps(false) keeps mixed case. Each new button goes below
     * the previous views, and a click runs action on the main thread.
     */
    private void addButton(String text, final Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
        buttons.addView(button);
    }

    /**
     * setText replaces the whole text and touches the view directly, so this must be called on the
     * main thread.
     */
    private void log(String line) {
        logView.setText(line);
    }
}
