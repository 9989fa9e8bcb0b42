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
        return DataBody.object(json, new DataBody.Item<SdkConfiguration>() {
            @Override
            public SdkConfiguration parse(JSONObject data) {
                SdkConfiguration c = new SdkConfiguration();
                c.pi = data.optString("pi");
                c.idCard = data.optString("id_card");
                c.realName = data.optString("real_name");
                c.isReport = data.optInt("is_report");
                c.idCardStatus = data.optInt("id_card_status");
                return c;
            }
        });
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
