package com.ixtalor.sdk.ui.auth.callback;

/**
 * 小号列表弹框的操作
 */
public interface OnSecondaryAccountListCallback {

    void onSwitcherAccount();

    void onAddSecondaryAccount();

    /**
     * uid comes from the tapped list entry.
     */
    void onLoginSecondaryAccount(String uid);
}
