/*
 * Contract for user features: it starts login with auth callbacks, shows the auth dialog, reports
 * a role with its own callbacks, logs out with a token and releases resources.
 */
package com.ixtalor.sdk.ui.auth;

import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.data.RoleBody;

/**
 * 用户相关功能：登录、角色上报、注销
 */
public interface IUserApiProvider {

    void login(OnAuthCallbacks authCallbacks);

    void showAuthDialog();

    void setUserPlayerCharacters(RoleBody body, OnUserPlayerCharactersCallbacks callbacks);

    void logout(String token);

    void onDestroy();
}
