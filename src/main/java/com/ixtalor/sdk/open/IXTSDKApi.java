/*
 * Declares the calls a game makes into the SDK: initialization from an asset name or an Option,
 * with or without an init listener, and forwarding of activity results. It also covers floating
 * window and menu control, the privacy dialog, login, logout and account switching, role
 * reporting, real-name and anti-addiction listeners, recharge, picture selection, the exit flow
 * and the onStartTask hook. Each listener type used here is declared in the api package.
 */
package com.ixtalor.sdk.open;

import android.app.Activity;
import android.content.Intent;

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
import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.open.data.RoleBody;

/**
 * 游戏调用的 SDK 接口，由 XTSDKApi 实现
 */
public interface IXTSDKApi {

    String getVersion();

    /**
     * The assetName overloads take the name of a JSON file in assets; Option.getOption reads that
     * format.
     */
    void register(Activity activity, String assetName);

    void register(Activity activity, String assetName, OnInitCallbacks callbacks);

    void register(Activity activity, Option option);

    void register(Activity activity, Option option, OnInitCallbacks callbacks);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void showFloatWindow(boolean isShowing);

    boolean isShowingFloatWindow();

    void showMenu(boolean isOpen);

    void showPrivacyAgreementDialog(Activity activity, OnAuthorizeCallbacks callbacks);

    void login(OnAuthCallbacks callbacks);

    void logout();

    void setOnLogoutCallbacks(OnLogoutCallbacks callbacks);

    void setAfterSwitchAccountAutoLogin(boolean enable);

    void startAutoLogin();

    void setUserPlayerCharacters(RoleBody roleBody, OnUserPlayerCharactersCallbacks callbacks);

    void setOnSecondAccountSwitchCallbacks(OnSecondAccountSwitchCallbacks callbacks);

    void setOnAntiAddictionCallbacks(OnAntiAddictionCallbacks callbacks);

    void setOnRealNameAuthCallbacks(OnRealNameAuthCallbacks callbacks);

    void recharge(OrderBody orderBody, OnRechargeResultCallbacks callback);

    void showPicture(OnPictureSelectedCallbacks callbacks);

    void showExitGameAlertDialog();

    void setOnExitGameCallbacks(OnExitGameCallbacks callback);

    void exit();

    /**
     * Has the same name and signature as OnCoreCallbacks.onStartTask, which CoreDispatcher fires
     * after login and after a switch with code 2.
     */
    void onStartTask();
}
