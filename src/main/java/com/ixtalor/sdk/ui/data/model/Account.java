package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主账号。以服务端的 JSON 原样保存（AccountManager.modifyAccount 按 JSON 键改写字段）。
 */
public class Account {
    private final JSONObject json;

    private Account(JSONObject json) {
        this.json = json;
    }

    /**
     * 解析账号对象（getUserInfo、userLogin、userRegister 的 data）
     */
    public static Account parse(JSONObject json) {
        return new Account(json != null ? json : new JSONObject());
    }

    public static ResultBody<Account> format(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        JSONObject data = obj.optJSONObject("data");
        return data != null ? ResultBody.create(parse(data), obj.optInt("code"), obj.optString("msg"))
                : ResultBody.<Account>create(obj.optInt("code"), obj.optString("msg"));
    }

    /** 保存用的 JSON */
    public JSONObject toJson() {
        return json;
    }

    public int getId() {
        return json.optInt("id");
    }

    public String getToken() {
        return json.optString("token");
    }

    public String getUsername() {
        return json.optString("username");
    }

    public String getNickname() {
        return json.optString("nickname");
    }

    public String getPortrait() {
        return json.optString("portrait");
    }

    public String getMobile() {
        return json.optString("mobile");
    }

    public boolean hasMobile() {
        return !getMobile().isEmpty();
    }

    /** 安全（支付）密码：非空且不为 "0" 即已设置 */
    public boolean hasSecurityCode() {
        String code = json.optString("security_code");
        return !code.isEmpty() && !"0".equals(code);
    }

    public boolean isRealNameAuth() {
        return !getRealName().isEmpty() && !getIdCard().isEmpty();
    }

    public int getIdCardStatus() {
        return json.optInt("id_card_status");
    }

    public int getIsReport() {
        return json.optInt("is_report");
    }

    public String getRealName() {
        return json.optString("real_name");
    }

    public String getIdCard() {
        return json.optString("id_card");
    }

    public String getPi() {
        return json.optString("pi");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
