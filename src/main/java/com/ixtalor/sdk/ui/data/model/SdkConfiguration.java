package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名配置 {pi, id_card, real_name, is_report, id_card_status}
 */
public class SdkConfiguration {
    private String pi;
    private String idCard;
    private String realName;
    private int isReport;
    private int idCardStatus;

    public static ResultBody<SdkConfiguration> format(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        int code = obj.optInt("code");
        String msg = obj.optString("msg");
        JSONObject data = obj.optJSONObject("data");
        if (data == null) {
            return ResultBody.create(code, msg);
        }
        SdkConfiguration c = new SdkConfiguration();
        c.pi = data.optString("pi");
        c.idCard = data.optString("id_card");
        c.realName = data.optString("real_name");
        c.isReport = data.optInt("is_report");
        c.idCardStatus = data.optInt("id_card_status");
        return ResultBody.create(c, code, msg);
    }

    public String getPi() {
        return pi;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getRealName() {
        return realName;
    }

    public int getIsReport() {
        return isReport;
    }

    public int getIdCardStatus() {
        return idCardStatus;
    }
}
