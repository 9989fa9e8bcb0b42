package com.ixtalor.sdk.ui.data.db;

import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.KeyValue;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

import org.json.JSONObject;

/**
 * 账号存储：主账号（含 token）和当前小号的登录结果都以 JSON 保存在 PreferencesHelper，重启后仍在。
 */
public class AccountManager {
    private static final String KEY_ACCOUNT = "xt_account";
    private static final String KEY_SECONDARY_ACCOUNT = "xt_secondary_account";
    private static final String KEY_PI_REPORT = "xt_pi_report";
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager with() {
        return INSTANCE;
    }

    /**
     * 保存主账号（登录 / 注册成功后）
     */
    public void saveAccount(Account account) {
        if (account == null) {
            clearAccount();
        } else {
            PreferencesHelper.getDefault().put(KEY_ACCOUNT, account.toJson().toString());
        }
    }

    /**
     * 主账号，未登录时为 null
     */
    public Account getAccount() {
        JSONObject json = read(KEY_ACCOUNT);
        return json != null ? Account.parse(json) : null;
    }

    /**
     * 主账号 token，没有时为 ""
     */
    public String getToken() {
        Account account = getAccount();
        return account != null ? account.getToken() : "";
    }

    public boolean isAuthToken() {
        return !getToken().isEmpty();
    }

    public void clearAccount() {
        PreferencesHelper.getDefault().remove(KEY_ACCOUNT);
    }

    /**
     * 按 JSON 键改写主账号的字段（pi、id_card、real_name、is_report、id_card_status）
     */
    public void modifyAccount(KeyValue... values) {
        JSONObject json = read(KEY_ACCOUNT);
        if (json == null) return;
        try {
            for (KeyValue value : values) {
                json.put(value.getKey(), value.getValue());
            }
        } catch (Exception e) {
            LogHelper.e(e.getMessage());
        }
        PreferencesHelper.getDefault().put(KEY_ACCOUNT, json.toString());
    }

    public String getUsername() {
        Account account = getAccount();
        return account != null ? account.getUsername() : "";
    }

    public boolean hasMobile() {
        Account account = getAccount();
        return account != null && account.hasMobile();
    }

    public boolean hasSecurityCode() {
        Account account = getAccount();
        return account != null && account.hasSecurityCode();
    }

    public boolean isRealNameAuth() {
        Account account = getAccount();
        return account != null && account.isRealNameAuth();
    }

    /**
     * 身份证号，不为 null
     */
    public String getIdCard() {
        Account account = getAccount();
        return account != null ? account.getIdCard() : "";
    }

    /**
     * 上报开关：登录时以 is_report == 0 写入
     */
    public void setPiReport(boolean report) {
        PreferencesHelper.getDefault().put(KEY_PI_REPORT, report);
    }

    public boolean isReport() {
        return PreferencesHelper.getDefault().getBoolean(KEY_PI_REPORT, false);
    }

    public void saveSecondaryAccount(SecondaryAccountLoginResult result) {
        saveSecondaryAccount(result, null);
    }

    /**
     * 保存当前小号，保存后回调 onSaved
     */
    public void saveSecondaryAccount(SecondaryAccountLoginResult result,
                                     OnConsumer<SecondaryAccountLoginResult> onSaved) {
        if (result == null) {
            clearSecondaryAccount();
        } else {
            try {
                PreferencesHelper.getDefault().put(KEY_SECONDARY_ACCOUNT, result.toJson().toString());
            } catch (Exception e) {
                LogHelper.e(e.getMessage());
            }
        }
        if (onSaved != null) {
            onSaved.accept(result);
        }
    }

    /**
     * 当前小号，没有时为 null
     */
    public SecondaryAccountLoginResult getSecondaryAccount() {
        JSONObject json = read(KEY_SECONDARY_ACCOUNT);
        return json != null ? SecondaryAccountLoginResult.parse(json) : null;
    }

    public void clearSecondaryAccount() {
        PreferencesHelper.getDefault().remove(KEY_SECONDARY_ACCOUNT);
    }

    /**
     * 当前小号 uid，没有时为 ""
     */
    public String getUid() {
        SecondaryAccountLoginResult result = getSecondaryAccount();
        return result != null ? result.getUid() : "";
    }

    /**
     * 当前小号的 user_play_token，没有时为 ""
     */
    public String getUserPlayToken() {
        SecondaryAccountLoginResult result = getSecondaryAccount();
        return result != null ? result.getUserPlayToken() : "";
    }

    public String getSecondaryAccountNickname() {
        SecondaryAccountLoginResult result = getSecondaryAccount();
        return result != null ? result.getNickname() : "";
    }

    private JSONObject read(String key) {
        String value = PreferencesHelper.getDefault().getString(key, "");
        if (value == null || value.isEmpty()) return null;
        try {
            return new JSONObject(value);
        } catch (Exception e) {
            return null;
        }
    }
}
