package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包信息 {money（余额）, welfare（福利币）}
 */
public class WalletDetail {
    private String money;
    private String welfare;

    public static ResultBody<WalletDetail> format(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        JSONObject data = obj.optJSONObject("data");
        if (data == null) {
            return ResultBody.create(obj.optInt("code"), obj.optString("msg"));
        }
        WalletDetail d = new WalletDetail();
        d.money = data.optString("money", "0.00");
        d.welfare = data.optString("welfare", "0.00");
        return ResultBody.create(d, obj.optInt("code"), obj.optString("msg"));
    }

    public String getMoney() {
        return money;
    }

    public String getWelfare() {
        return welfare;
    }
}
