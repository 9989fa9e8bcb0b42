package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小号登录结果 {uid, nickname, user_play_token, first_time}；code 2（未开服）时也带 first_time。
 */
public class SecondaryAccountLoginResult {
    private String uid;
    private String nickname;
    private String userPlayToken;
    private String firstTime;

    public static SecondaryAccountLoginResult parse(JSONObject json) {
        SecondaryAccountLoginResult r = new SecondaryAccountLoginResult();
        r.uid = json.optString("uid");
        r.nickname = json.optString("nickname");
        r.userPlayToken = json.optString("user_play_token");
        // 秒级时间戳，必须是纯数字
        String time = json.optString("first_time").trim();
        r.firstTime = time.matches("\\d+") ? time : "0";
        return r;
    }

    public static ResultBody<SecondaryAccountLoginResult> format(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        JSONObject data = obj.optJSONObject("data");
        return data != null ? ResultBody.create(parse(data), obj.optInt("code"), obj.optString("msg"))
                : ResultBody.<SecondaryAccountLoginResult>create(obj.optInt("code"), obj.optString("msg"));
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("uid", uid).put("nickname", nickname)
                .put("user_play_token", userPlayToken).put("first_time", firstTime);
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserPlayToken() {
        return userPlayToken;
    }

    public String getFirstTime() {
        return firstTime;
    }

    @Override
    public String toString() {
        return "SecondaryAccountLoginResult{uid='" + uid + "', nickname='" + nickname
                + "', userPlayToken='" + userPlayToken + "', firstTime='" + firstTime + "'}";
    }
}
