/*
 * A changeable result object handed to the game for login, real-name and account-switch outcomes.
 * code decides what the result means, and the other fields are filled only as far as that outcome
 * needs. Both factory methods share one name. The SecondaryAccountLoginResult version copies uid,
 * nickname and play token with code 1, and still returns code 1 with empty fields when given null.
 * The int version carries only a code.
 */
package com.ixtalor.sdk.open.data;

import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

/**
 * 交给游戏的登录 / 实名 / 切换小号结果。
 * code：1 成功，2 切换小号成功，-2 切换小号失败，-1 实名认证失败。
 */
public class AuthResult {
    /**
     * The no-argument constructor leaves code at 0, which is not one of the listed codes.
     */
    private int code;
    private String uid;
    private String nickname;
    private String token;
    private String idCard;
    private String realName;

    public AuthResult() {
    }

    public AuthResult(int code) {
        this.code = code;
    }

    /**
     * 小号登录成功的结果：uid、昵称、token（小号的 user_play_token），code 为 1
     */
    public static AuthResult buildRealNameAuthResult(SecondaryAccountLoginResult r) {
        AuthResult result = new AuthResult(1);
        // A null login result still produces code 1, with uid, nickname and token all null.
        if (r != null) {
            result.uid = r.getUid();
            result.nickname = r.getNickname();
            result.token = r.getUserPlayToken();
        }
        return result;
    }

    public static AuthResult buildRealNameAuthResult(int code) {
        return new AuthResult(code);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    @Override
    public String toString() {
        return "AuthResult{code=" + code + ", uid='" + uid + "', nickname='" + nickname
                + "', token='" + token + "', idCard='" + idCard + "', realName='" + realName + "'}";
    }
}
